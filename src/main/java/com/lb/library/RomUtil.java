/*
 * Reads system properties by reflection on the hidden SystemProperties class, and uses one
 * property to detect a vendor ROM.
 */
package com.lb.library;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/** Vendor ROM checks. */
public final class RomUtil {

    private RomUtil() {
    }

    /** A system property, or null when it can't be read. */
    public static String getProperty(String key) {
        try {
            // SystemProperties is not public API, so it is looked up by name. Its get method is
            // static, hence the null target.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            // Any reflection failure yields null, which isMiui treats the same as an empty value.
            return null;
        }
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProperty("ro.miui.ui.version.name"));
    }

    public static boolean isRestricted() {
        // True only when the vendor property is present and the device runs Android 10 (Q) or
        // newer.
        return isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
