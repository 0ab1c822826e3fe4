package com.naver.gfpsdk.internal;

/**
 * Converts an item of a FilterableList; a null result drops the item.
 */
public interface Converter<E, T> {
    T convert(E item);
}
