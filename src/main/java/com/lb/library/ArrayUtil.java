/*
 * Int array helpers that treat a null array as empty: length gives 0, and indexOf gives -1, as it
 * does for no match.
 */
package com.lb.library;

public final class ArrayUtil {

    private ArrayUtil() {
    }

    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int length(int[] array) {
        return array == null ? 0 : array.length;
    }
}
