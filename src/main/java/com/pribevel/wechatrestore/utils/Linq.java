/*
 * A small fluent wrapper over a List: of wraps an array or a list without copying, all and first
 * scan it, flatMap builds a new wrapper, and join turns it into text.
 */
package com.pribevel.wechatrestore.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Linq<T> {
    private List<T> list;

    public interface Predicate<T> {
        boolean test(T item);
    }

    public interface Func<T, R> {
        R run(T item);
    }

    private Linq(List<T> list) {
        this.list = list;
    }

    public static <T> Linq<T> of(T[] array) {
        // Arrays.asList gives a fixed-size view, so later writes to the array show through.
        return new Linq<>(Arrays.asList(array));
    }

    public static <T> Linq<T> of(List<T> list) {
        return new Linq<>(list);
    }

    /**
     * An empty list gives true.
     */
    public boolean all(Predicate<T> predicate) {
        for (T item : list) {
            if (!predicate.test(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when nothing matches, which can't be told apart from a matching null item.
     */
    public T first(Predicate<T> predicate) {
        for (T item : list) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Applies func to each item in order and collects exactly one result per item; nothing is
     * flattened.
     */
    public <R> Linq<R> flatMap(Func<T, R> func) {
        List<R> result = new ArrayList<>();
        for (T item : list) {
            result.add(func.run(item));
        }
        return new Linq<>(result);
    }

    public String join(String separator) {
        // TextUtils.join uses each item's toString; an empty list gives an empty string.
        return TextUtils.join(separator, list);
    }
}
