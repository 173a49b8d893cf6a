package com.prisario.music.activity.base;

import android.app.Application;

import com.lb.library.AppHolder;
import com.prisario.music.model.player.module.PlaybackStateHandler;
import com.prisario.music.service.MusicPlayService;

import app.core.music.model.theme.ThemeSkinStore;
import app.core.theme.skin.SkinManager;
import app.util.AdManager;

/**
 * The application: it sets up the activity tracking, the playback components that follow it,
 * the saved skin and the ads.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.getInstance().init(this);
        AppHolder.getInstance().addActivityStateListener(new PlaybackStateHandler());
        SkinManager.getInstance().init(new ThemeSkinStore(this));
        AdManager.initAds(this);
    }

    /**
     * True while a screen of the app is alive or the play service runs.
     */
    public static boolean isActive() {
        return AppHolder.getInstance().getActivityCount() > 0 || MusicPlayService.isRunning();
    }
}
