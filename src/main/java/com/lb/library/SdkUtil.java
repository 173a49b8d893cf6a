/*
 * Answers Android API-level questions by comparing Build.VERSION.SDK_INT against a version code.
 * Several differently named checks share the same threshold. needsDarkNotification and
 * needsReregister return false on every device.
 */
package com.lb.library;

import android.os.Build;

/** Android version checks. */
public final class SdkUtil {

    private SdkUtil() {
    }

    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isNewApi() {
        // Lollipop is API 21; useNewNotification uses the same cutoff.
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean useNewNotification() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastM() {
        // M is API 23; supportsBatteryOptimization uses the same cutoff.
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean supportsBatteryOptimization() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isModernSystem() {
        // N is API 24.
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isAtLeastO() {
        // O is API 26; isNewerSystem uses the same cutoff.
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isNewerSystem() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /** Scoped storage and the lock-screen default (off from here on). */
    public static boolean isScopedStorage() {
        // Q is API 29; isNewerSdk uses the same cutoff.
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isNewerSdk() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean requiresBluetoothConnectPermission() {
        // S is API 31.
        return atLeast(Build.VERSION_CODES.S);
    }

    public static boolean isNewestSystem() {
        // TIRAMISU is API 33.
        return atLeast(Build.VERSION_CODES.TIRAMISU);
    }

    public static boolean needsDarkNotification() {
        // Returns false on every device and every API level.
        return false;
    }

    /** A device quirk of the media-button receiver; no device needs it here. */
    public static boolean needsReregister() {
        return false;
    }
}
