/*
 * Null-tolerant string helpers for emptiness, length, lenient integer parsing, and a non-negative
 * hash.
 */
package com.lb.library;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    public static int parseInt(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Input such as "4.2", or a value
            // outside the int range, falls back to def.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A stable non-negative hash; 0 for null. */
    public static int getHash(String text) {
        // Masking off the sign bit keeps the result non-negative; for example, a hash of -1
        // becomes Integer.MAX_VALUE.
        return text == null ? 0 : text.hashCode() & Integer.MAX_VALUE;
    }
}
