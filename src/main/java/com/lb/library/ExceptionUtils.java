package com.lb.library;

import android.util.Log;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** The throwable with its stack trace. */
    public static String describe(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
