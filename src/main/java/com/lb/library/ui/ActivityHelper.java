package com.lb.library.ui;

import android.app.Activity;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** Nothing is held per activity, so there is nothing to release. */
    public static void release(Activity activity) {
    }
}
