package app.util;

import android.view.View;

/** A short pop (scale up and back) on a button that has just toggled. */
public class RippleHelper {

    private static final RippleHelper INSTANCE = new RippleHelper();

    public static RippleHelper getInstance() {
        return INSTANCE;
    }

    public void play(final View view) {
        view.animate().cancel();
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(120);
            }
        });
    }
}
