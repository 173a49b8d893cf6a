package com.lb.library;

import android.content.Context;
import android.content.Intent;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    public static void start(Context context, Class<?> cls) {
        startActivity(context, new Intent(context, cls));
    }

    /** Starts the activity; false when none can handle the intent or it may not be started. */
    public static boolean startActivity(Context context, Intent intent) {
        try {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Logger.logException("AndroidUtil", e);
            return false;
        }
    }

    /** A copy of the intent, extras included. */
    public static Intent copyIntent(Intent intent) {
        return new Intent(intent);
    }
}
