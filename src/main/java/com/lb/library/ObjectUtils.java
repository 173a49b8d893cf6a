/*
 * Null-safe equality: two nulls are equal, null and non-null are not, and otherwise the result is
 * a.equals(b).
 */
package com.lb.library;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
