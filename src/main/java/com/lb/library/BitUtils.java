package com.lb.library;

/** Bit-flag helpers. */
public final class BitUtils {

    private BitUtils() {
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int addFlag(int flags, int flag) {
        return flags | flag;
    }

    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }

    /** Sets the flag when on is not 0, else clears it. */
    public static int replaceFlag(int flags, int flag, int on) {
        return on != 0 ? addFlag(flags, flag) : removeFlag(flags, flag);
    }
}
