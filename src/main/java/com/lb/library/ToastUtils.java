/*
 * Shows toasts from a string or a resource id, short by default or with a chosen length. Every
 * public overload funnels into one private method that decides which thread shows the toast.
 */
package com.lb.library;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/** Plain toasts; callable from any thread (posts to the main looper when off it). */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        // The resource is resolved on the calling thread before any hand-off to the main thread.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    private static void show(Context context, final CharSequence text, final int duration) {
        // Uses the application context so the queued Runnable holds no Activity.
        final Context app = context.getApplicationContext();
        // On the main thread the toast shows at once. On any other thread it is posted to
        // MainHandler, because a Toast needs a Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // text, duration and app are final so the anonymous Runnable can capture them.
                    Toast.makeText(app, text, duration).show();
                }
            });
        }
    }
}
