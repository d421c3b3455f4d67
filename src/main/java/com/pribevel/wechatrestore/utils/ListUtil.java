/*
 * Linear search that returns the first index whose element equals item, or -1 when none does; each
 * element's equals is called, so elements must be non-null.
 */
package com.pribevel.wechatrestore.utils;

public class ListUtil {
    public static <T> int indexOf(T[] array, T item) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }
}
