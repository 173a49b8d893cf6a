/*
 * Builds the settings screen from a fixed list of preference handlers and relays the activity's
 * lifecycle calls, events and skin changes to each handler in list order. initView fills the list
 * after the toolbar is set up, and onStart, onResume, onStop, onEventReceived and onThemeChanged
 * then loop over it. A granted permission request with code 11 makes the player dispatch a
 * Bluetooth auto-start event.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;
import com.prisario.music.model.player.module.AudioController;

import app.core.theme.skin.SkinConfig;
import app.event.BluetoothAutoStartEvent;
import app.ui.preference.AboutPreference;
import app.ui.preference.DeskLrcPreferences;
import app.ui.preference.EqualizerPreferences;
import app.ui.preference.FolderPreferences;
import app.ui.preference.InterfacePreferences;
import app.ui.preference.LockScreenPreference;
import app.ui.preference.NotificationPreference;
import app.ui.preference.PlaybackPreferences;
import app.ui.preference.PlaylistPreference;
import app.ui.preference.PreferenceHandler;
import app.ui.preference.ReplayGainPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings: each group of rows is run by its PreferenceHandler, which gets the events, the
 * skin and the lifecycle calls.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Filled only in initView. BaseActivity calls initView again when the orientation changes, and
     * the clear there stops those calls from doubling the handlers.
     */
    private final List<PreferenceHandler> handlers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        // These are the same steps as BaseActivity.setupToolbar with the settings title, done by
        // hand here.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The handlers find their rows in the layout, so they are made after it is set.
        handlers.clear();
        handlers.add(new PlaybackPreferences(this));
        handlers.add(new InterfacePreferences(this));
        handlers.add(new FolderPreferences(this));
        handlers.add(new EqualizerPreferences(this));
        handlers.add(new DeskLrcPreferences(this));
        handlers.add(new LockScreenPreference(this));
        handlers.add(new NotificationPreference(this));
        handlers.add(new PlaylistPreference(this));
        handlers.add(new ReplayGainPreference(this));
        handlers.add(new AboutPreference(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (PreferenceHandler handler : handlers) {
            handler.onStart();
        }
    }

    @Override
    protected void onStop() {
        // Handlers stop before super.onStop, the reverse of onStart and onResume, where super runs
        // first.
        for (PreferenceHandler handler : handlers) {
            handler.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PreferenceHandler handler : handlers) {
            handler.onResume();
        }
    }

    @Override
    public void onEventReceived(Object event) {
        // Super runs first, so BaseActivity's own handling, such as calling onMusicListChanged,
        // happens before any handler sees the event. Every event goes to every handler.
        super.onEventReceived(event);
        for (PreferenceHandler handler : handlers) {
            handler.onEvent(event);
        }
    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        for (PreferenceHandler handler : handlers) {
            // Each handler gets the new skin through onSettingChanged, after super has handled it.
            handler.onSettingChanged(skinConfig);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only request code 11 leads to the event. Sending it through AudioController reaches the
        // player's listeners, not just this screen. Other grants go to the base class alone.
        if (requestCode == 11) {
            AudioController.getInstance().dispatchEvent(new BluetoothAutoStartEvent());
        }
    }
}
