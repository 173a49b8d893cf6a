/*
 * Gives small dialogs a window background with every corner rounded by 8dp in the current skin's
 * colour, skins their view once it exists, and follows skin changes until the view is destroyed.
 * nightMode is read in onCreate and compared in each onThemeChanged, so updateImageSquare fires
 * only on a real light/dark flip. In onStart the window's soft input mode is applied when
 * getSoftInputMode returns a non-zero value.
 */
package com.prisario.music.activity.base;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.lb.library.DimenUtil;
import com.prisario.base.activity.BaseDialogFragment;

import app.core.theme.skin.RadiusDrawable;
import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.theme.skin.ThemeHelper;

/**
 * Base of the small dialogs that build their own view in onCreateView. It skins the view and
 * follows skin changes while the view exists.
 */
public abstract class BaseFragment extends BaseDialogFragment<BaseActivity> implements SkinAwareListener {

    /** Whether the current skin has a dark background. */
    protected boolean nightMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onViewCreated's first onThemeChanged, so that call, with the same skin, does
        // not call updateImageSquare. Images for the starting mode must be set by the subclass
        // itself.
        nightMode = SkinManager.getInstance().getCurrentSkin().isDark();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeHelper.register(this);
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getSoftInputMode is called twice, so an override should return the same value each time.
        if (getSoftInputMode() != 0 && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(getSoftInputMode());
        }
    }

    @Override
    public void onDestroyView() {
        // Only the skin listener is dropped. Unlike BaseDialog, this class never registers with
        // the player.
        ThemeHelper.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onThemeChanged(SkinConfig skin) {
        SkinManager.getInstance().applySkin(getView(), skin, this);
        if (skin.isDark() != nightMode) {
            nightMode = skin.isDark();
            updateImageSquare(nightMode);
        }
    }

    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        return false;
    }

    @Override
    protected Drawable createBackground() {
        RadiusDrawable drawable = new RadiusDrawable(SkinManager.getInstance().getCurrentSkin().getBackgroundColor());
        float radius = DimenUtil.dpToPx(activity, 8);
        // Eight equal values, so all corners get the same radius. At a density of 2.0, 8dp becomes
        // 16px.
        drawable.setRadiusArray(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        return drawable;
    }

    /**
     * Called when night mode changes.
     */
    protected void updateImageSquare(boolean nightMode) {
    }

    /**
     * The dialog window's soft input mode; 0 keeps the default.
     */
    protected int getSoftInputMode() {
        return 0;
    }
}
