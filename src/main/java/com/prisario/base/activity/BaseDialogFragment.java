/*
 * Runs through the fragment lifecycle: onAttach stores the context as the typed activity, onCreate
 * drops the title, onCreateDialog sets the window background, and onStart applies width, height,
 * dim and keep-screen-on. Each of these values comes from an overridable hook, so a subclass
 * changes size or look without touching the lifecycle methods.
 */
package com.prisario.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.lb.library.LayoutUtil;

/**
 * Base of the app's dialogs. It keeps the host activity, backs the dialog window with
 * createBackground, and sizes and dims it each time the dialog starts.
 */
public abstract class BaseDialogFragment<T extends Activity> extends DialogFragment {

    public T activity;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // At runtime the cast checks only for Activity; a host of another Activity subclass fails
        // later, where activity is used as T.
        activity = (T) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title area, and theme 0 leaves the theme choice to DialogFragment.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The default ColorDrawable(0) is fully transparent, so the layout's own background shows
        // instead of the platform frame.
        dialog.getWindow().setBackgroundDrawable(createBackground());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // There is no window when the dialog is missing, for example when showsDialog is off, so
        // sizing is skipped.
        if (window == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        // Applied again on every onStart, after the dialog window exists.
        window.setLayout(getDialogWidth(configuration), calcHeight(configuration));
        window.setDimAmount(getDimAmount());
        if (keepScreenOn()) {
            // Only added, never cleared here, so it stays for the life of the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected Drawable createBackground() {
        return new ColorDrawable(0);
    }

    /**
     * A share of the screen's shorter side in portrait, of its width in landscape.
     */
    protected int getDialogWidth(Configuration configuration) {
        // With ratio 0.85, a portrait width of 1080 gives 918; in landscape on a 2340 x 1080
        // screen the shorter 1080 is used, also giving 918.
        int width = LayoutUtil.getScreenWidth(activity);
        if (!LayoutUtil.isLandscape(configuration)) {
            return (int) (width * getWidthRatio());
        }
        return (int) (Math.min(width, LayoutUtil.getScreenHeight(activity)) * getWidthRatio());
    }

    protected float getWidthRatio() {
        return 0.85f;
    }

    /**
     * The content's own height unless a height ratio is given.
     */
    protected int calcHeight(Configuration configuration) {
        float ratio = getHeightRatio();
        // A ratio of 0 or below means WRAP_CONTENT; a ratio of 0.6 on a screen 2000 px tall gives
        // 1200.
        return ratio > 0 ? (int) (LayoutUtil.getScreenHeight(activity) * ratio) : WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected float getHeightRatio() {
        return 0;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected boolean keepScreenOn() {
        return false;
    }
}
