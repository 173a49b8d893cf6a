package com.lb.library;

import android.app.PendingIntent;
import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory hand-off store for objects passed between screens and dialogs (lost with the
 * process), and the PendingIntent flags.
 */
public final class PreferenceUtils {

    private static final Map<String, Object> DATA = Collections.synchronizedMap(new HashMap<String, Object>());

    private PreferenceUtils() {
    }

    public static void put(String key, Object value) {
        DATA.put(key, value);
    }

    /** Returns the value under key, removing it when remove is true. */
    public static Object get(String key, boolean remove) {
        return remove ? DATA.remove(key) : DATA.get(key);
    }

    public static int getPendingIntentFlags() {
        return addPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static int addPendingIntentFlags(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
