/*
 * Copies a collection into its own ArrayList, prunes that copy in place with filter, and projects
 * it into a new list with map. Both passes log and skip per-element exceptions instead of
 * propagating them, so one bad element does not abort the pass.
 */
package com.naver.gfpsdk.internal;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FilterableList<E, T> {

    public static final String TAG = "com.naver.gfpsdk.internal.l0";

    /**
     * Members
     */
    public ArrayList<E> items;

    /**
     * Constructors
     */
    public FilterableList(Collection<E> collection) {
        // Copying means filtering never touches the caller's collection; a null collection makes
        // addAll throw.
        items = new ArrayList<>();
        items.addAll(collection);
    }

    /**
     * Methods
     */
    public FilterableList<E, T> filter(Predicate<E> predicate) {
        Iterator<E> i = items.iterator();
        while (i.hasNext()) {
            try {
                E e = i.next();
                // Rejected elements are removed through the iterator, which avoids
                // ConcurrentModificationException; if test throws, the exception is logged and the
                // element is kept.
                if (Boolean.FALSE.equals(predicate.test(e))) {
                    i.remove();
                }
            } catch (Exception e) {
                Log.v(TAG, String.valueOf(e.getMessage()));
            }
        }
        // Returns this same mutated instance, so calls chain as filter(p).map(c).
        return this;
    }

    public List<T> map(Converter<E, T> converter) {
        List<T> result = new ArrayList<>();
        for (E e : items) {
            try {
                T t = converter.convert(e);
                // Null conversions are dropped, so the result can be shorter than items: three
                // items with one null conversion yield two results.
                if (t != null) {
                    result.add(t);
                }
            } catch (Exception e2) {
                Log.v(TAG, String.valueOf(e2.getMessage()));
            }
        }
        return result;
    }

    /**
     * Getters
     */
    public List<E> getItems() {
        // Returns the live list, not a copy, so changes made through it affect later filter and
        // map calls.
        return this.items;
    }
}
