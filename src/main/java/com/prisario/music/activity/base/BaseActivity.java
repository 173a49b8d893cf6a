package com.prisario.music.activity.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.LayoutUtil;
import com.lb.library.MainHandler;
import com.lb.library.StatusBarUtil;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.WaitingDialog;
import com.lb.library.thread.ThreadPool;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.theme.skin.ThemeHelper;
import app.event.MusicListChangedEvent;

import free.download.mp3.audio.music.R;

/**
 * Base of the app's screens: the skin is applied once the views exist, a background load runs
 * through loadData / doInBackground / onLoadFinished, and turning the screen re-inflates the
 * layout instead of recreating the activity.
 */
public abstract class BaseActivity extends BMusicActivity {

    protected boolean isLandscape;
    /** 600dp or more across. */
    protected boolean isTablet;
    private Bundle recreateState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isLandscape = LayoutUtil.isLandscape(getResources().getConfiguration());
        isTablet = getResources().getConfiguration().screenWidthDp >= 600;
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            refreshSkin();
        }
    }

    @Override
    protected void onCreateTheme(Bundle savedInstanceState) {
        super.onCreateTheme(savedInstanceState);
        int style = getThemeStyle(SkinManager.getInstance().getCurrentSkin());
        if (style != 0) {
            setTheme(style);
        }
    }

    protected int getThemeStyle(SkinConfig skinConfig) {
        return 0;
    }

    /**
     * Registers for skin changes and applies the current skin.
     */
    protected void refreshSkin() {
        if (rootView == null) {
            return;
        }
        ThemeHelper.register(this);
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean tablet = newConfig.screenWidthDp >= 600;
        if (tablet != isTablet) {
            isTablet = tablet;
            onScreenModeChanged(tablet);
        }
        boolean landscape = LayoutUtil.isLandscape(newConfig);
        if (landscape != isLandscape && rootView != null) {
            isLandscape = landscape;
            // The layout is inflated again in place; the fields keep their values and initView
            // gets the state onRecreate set.
            onRecreate(true);
            rootView = getLayoutInflater().inflate(getLayoutId(), null);
            setContentView(rootView);
            initView(rootView, recreateState);
            recreateState = null;
        }
        // BMusicActivity drops the skin listener on every configuration change.
        refreshSkin();
    }

    protected void onScreenModeChanged(boolean tablet) {
    }

    /**
     * Called before the layout is inflated again; subclasses keep view state with
     * setRecreateState.
     */
    protected void onRecreate(boolean load) {
    }

    protected void setRecreateState(Bundle state) {
        recreateState = state;
    }

    /**
     * Runs doInBackground(tag) on a worker thread, then onLoadFinished(tag, result) on the main
     * thread unless the activity is gone.
     */
    protected void loadData(final Object tag) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(tag);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            onLoadFinished(tag, result);
                        }
                    }
                });
            }
        });
    }

    protected Object doInBackground(Object tag) {
        return null;
    }

    protected void onLoadFinished(Object tag, Object result) {
    }

    @Override
    public void reloadData() {
        loadData(null);
    }

    protected void startLoading() {
        WaitingDialog.show(this, null);
    }

    protected void stopLoading() {
        DialogUtils.dismissFor(this);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof MusicListChangedEvent) {
            onMusicListChanged();
        }
    }

    /**
     * The library's songs changed.
     */
    public void onMusicListChanged() {
    }

    /**
     * The visible page or fragment changed.
     */
    public void onFragmentChanged() {
    }

    /**
     * A list screen's bar: the status bar space, the title (none for 0) and a back arrow.
     */
    protected Toolbar setupToolbar(int title) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (title != 0) {
            toolbar.setTitle(title);
        }
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        return toolbar;
    }
}
