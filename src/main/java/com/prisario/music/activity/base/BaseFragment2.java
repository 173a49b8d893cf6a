package com.prisario.music.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.LayoutUtil;
import com.lb.library.MainHandler;
import com.lb.library.thread.ThreadPool;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.theme.skin.ThemeHelper;

/**
 * Base of the page fragments. It inflates the layout, hands it to initViews, and follows the
 * player and the skin while its view exists.
 */
public abstract class BaseFragment2 extends Fragment implements ActivityReference, SkinAwareListener {

    protected BaseActivity activity;
    protected View rootView;
    protected boolean landscape;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        landscape = LayoutUtil.isLandscape(activity);
        initViews(view, getLayoutInflater(), savedInstanceState);
        AudioController.getInstance().addListener(this);
        ThemeHelper.register(this);
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        ThemeHelper.unregister(this);
        super.onDestroyView();
        rootView = null;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Runs loadData(tag) on a worker thread, then onDataLoaded(tag, result) on the main thread
     * while the view still exists.
     */
    public void refreshWith(final Object tag) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(tag);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rootView != null) {
                            onDataLoaded(tag, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object tag) {
        return null;
    }

    protected void onDataLoaded(Object tag, Object result) {
    }

    /**
     * Pushes the player's current song and state into this fragment's hooks.
     */
    protected void initPlayerState() {
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    /**
     * The queue, the library or a setting changed what the page shows: it reloads.
     */
    @Override
    public void onStateRefresh() {
        reloadQueue();
        reloadData();
    }

    public void onQueueModeChanged() {
    }

    public void onPageReset() {
    }

    /**
     * The host's shuffle button and location view; pages with a list attach them to it.
     */
    public void onFloatingButtonUpdate(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
    }

    @Override
    public void onThemeChanged(SkinConfig skin) {
        SkinManager.getInstance().applySkin(rootView, skin, this);
    }

    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        return false;
    }

    /**
     * Dialogs of a page are shown by the activity, so they outlive the page.
     */
    protected FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    protected void removeSelf() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
