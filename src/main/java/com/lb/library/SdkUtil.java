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
        return atLeast(21);
    }

    public static boolean useNewNotification() {
        return atLeast(21);
    }

    public static boolean isAtLeastM() {
        return atLeast(23);
    }

    public static boolean supportsBatteryOptimization() {
        return atLeast(23);
    }

    public static boolean isModernSystem() {
        return atLeast(24);
    }

    public static boolean isAtLeastO() {
        return atLeast(26);
    }

    public static boolean isNewerSystem() {
        return atLeast(26);
    }

    /** Scoped storage and the lock-screen default (off from here on). */
    public static boolean isScopedStorage() {
        return atLeast(29);
    }

    public static boolean isNewerSdk() {
        return atLeast(29);
    }

    public static boolean requiresBluetoothConnectPermission() {
        return atLeast(31);
    }

    public static boolean isNewestSystem() {
        return atLeast(33);
    }

    public static boolean needsDarkNotification() {
        return false;
    }

    /** A device quirk of the media-button receiver; no device needs it here. */
    public static boolean needsReregister() {
        return false;
    }
}
