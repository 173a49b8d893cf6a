/*
 * A dialog fragment that gives its window a RadiusDrawable in the current skin's background
 * colour, skins its content view, and listens to both the skin and the player while that view
 * exists. onViewCreated registers with ThemeHelper and AudioController and applies the current
 * skin at once; onDestroyView removes both registrations before the view goes. onThemeChanged
 * re-skins the view and calls onBackgroundChanged only when the skin flips between light and dark.
 * Loading hands work to a worker thread and posts the result back to the main thread, dropping it
 * once the dialog is no longer added.
 */
package com.prisario.music.activity.base;

import com.prisario.music.model.player.module.AudioController;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lb.library.MainHandler;
import com.lb.library.thread.ThreadPool;
import com.prisario.base.activity.BaseDialogFragment;

import app.core.theme.skin.RadiusDrawable;
import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.theme.skin.ThemeHelper;

/**
 * Base of the dialogs with a skinned rounded background. The content comes from
 * onCreateContentView; a background load runs through startLoad / onLoadData / onDataLoaded.
 */
public abstract class BaseDialog extends BaseDialogFragment<BaseActivity> implements ActivityReference, SkinAwareListener {

    /**
     * Null until onCreateDialog runs.
     */
    protected RadiusDrawable background;
    /**
     * The darkness of the last skin seen. It is set in onCreateDialog, so the first onThemeChanged
     * from onViewCreated, with the same skin, does not fire onBackgroundChanged.
     */
    private boolean darkBackground;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        darkBackground = SkinManager.getInstance().getCurrentSkin().isDark();
        // Kept, so subclasses can shape it (SkinDialog rounds its top corners).
        background = (RadiusDrawable) createBackground();
        dialog.getWindow().setBackgroundDrawable(background);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeHelper.register(this);
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
        // The player's events (song, tempo, settings) reach the dialog while its view exists.
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        // The reverse of onViewCreated, done before super.onDestroyView so that no player or skin
        // callback reaches a view that is being torn down.
        AudioController.getInstance().removeListener(this);
        ThemeHelper.unregister(this);
        super.onDestroyView();
    }

    /**
     * onCreateDialog casts this result to RadiusDrawable, so an override must return one or the
     * cast throws ClassCastException.
     */
    @Override
    protected Drawable createBackground() {
        return new RadiusDrawable(SkinManager.getInstance().getCurrentSkin().getBackgroundColor());
    }

    /**
     * Does nothing while there is no dialog or window. It changes only the window and leaves the
     * background field unchanged.
     */
    protected void setBackgroundDrawable(Drawable drawable) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onThemeChanged(SkinConfig skin) {
        SkinManager.getInstance().applySkin(getView(), skin, this);
        // Example: light skin at creation (false), then the user picks a dark skin: true differs
        // from false, so the field becomes true and onBackgroundChanged(true) runs once. A later
        // switch to another dark skin only re-skins the view.
        if (skin.isDark() != darkBackground) {
            darkBackground = skin.isDark();
            onBackgroundChanged(darkBackground);
        }
    }

    /**
     * The skin switched between a light and a dark background.
     */
    public void onBackgroundChanged(boolean isDark) {
    }

    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        return false;
    }

    /**
     * A no-op before onCreateDialog has produced a dialog with a window.
     */
    protected void setDimEnabled(boolean enabled) {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        if (enabled) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * The content shows it is loading; the load starts.
     */
    protected void showLoadingState() {
        // The tag is null, so onLoadData and onDataLoaded both receive null.
        startLoad(null);
    }

    /**
     * Runs onLoadData(tag) on a worker thread, then onDataLoaded(tag, result) on the main thread
     * while the dialog is added.
     */
    protected void startLoad(final Object tag) {
        // The worker is never cancelled: onLoadData runs to the end even if the dialog is
        // dismissed. Only the delivery is skipped when isAdded is false.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = onLoadData(tag);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            onDataLoaded(tag, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a worker thread, so it must not touch views.
     */
    protected Object onLoadData(Object tag) {
        return null;
    }

    protected void onDataLoaded(Object tag, Object result) {
    }
}
