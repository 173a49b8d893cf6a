package com.lb.library;

import android.util.Log;

/** Debug logging behind one flag. */
public final class Logger {

    /** The debug flag; off in the shipped build. */
    public static boolean DEBUG = false;

    private Logger() {
    }

    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** Logs a caught exception. */
    public static void logException(String tag, Throwable t) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(t), t);
        }
    }
}
