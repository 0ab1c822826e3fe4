/*
 * Single-method test that FilterableList.filter uses to decide which elements stay.
 */
package com.naver.gfpsdk.internal;

public interface Predicate<T> {
    boolean test(T t);
}
