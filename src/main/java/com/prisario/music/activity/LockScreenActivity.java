/*
 * Shows a player over the keyguard, drawing the title, artist and background from
 * AudioController's current song and updating them through the song and play-state callbacks.
 * Previous, play/pause and next go through MusicPlayActivity's static onTransportClick, and the
 * play icon goes through its showPlayState, so both screens behave alike. Only the queue and
 * unlock buttons are handled here.
 */
package com.prisario.music.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;

import app.core.theme.skin.SkinManager;
import app.dialog.LockScreenQueueDialog;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

/**
 * The player shown over the lock screen while music plays: clock in the chosen format, the song
 * on the chosen background (theme colour or artwork), controls and the queue.
 */
public class LockScreenActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView artistView;
    private ImageView pauseButton;
    private ImageView backgroundView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // API 27 added setShowWhenLocked; older versions get the same effect from the window flag.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        titleView = rootView.findViewById(R.id.lock_screen_title);
        artistView = rootView.findViewById(R.id.lock_screen_artist);
        pauseButton = rootView.findViewById(R.id.music_play_pause);
        backgroundView = rootView.findViewById(R.id.lock_screen_background);
        // 0 is 12 h, 1 is 24 h, 2 follows the system.
        int format = MusicPreference.getInstance().getLockTimeFormat();
        // Any stored value other than 1 or 2 ends up as 12 h, because format == 1 is then false.
        boolean is24 = format == 2 ? DateFormat.is24HourFormat(this) : format == 1;
        TextClock clock = rootView.findViewById(R.id.lock_screen_time);
        // Both patterns get the same string, so the system's own 12/24 h setting cannot switch the
        // pattern. With is24 false, 13:05 shows as 1:05.
        clock.setFormat12Hour(is24 ? "HH:mm" : "h:mm");
        clock.setFormat24Hour(is24 ? "HH:mm" : "h:mm");
        int[] buttons = {R.id.music_play_previous, R.id.music_play_pause, R.id.music_play_next,
                R.id.lock_screen_queue, R.id.lock_screen_unlock};
        for (int id : buttons) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // These run after the view lookups, because onMusicChanged returns early while titleView
        // is still null. Later changes come through the callbacks.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (titleView == null) {
            return;
        }
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        // The setting defaults to 1 (artwork) when unset; any other value shows the theme colour
        // instead.
        if (MusicPreference.getInstance().getInt("lock_background", 1) == 1) {
            ImageLoader.loadArtwork(backgroundView, music);
        } else {
            // The drawable is cleared first so earlier artwork no longer covers the colour set on
            // the background.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundColor(SkinManager.getInstance().getCurrentSkin().getThemeColor());
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        MusicPlayActivity.showPlayState(pauseButton, playing);
    }

    @Override
    public void onClick(View v) {
        // Previous, play/pause and next are handled and consumed there, so only the queue and
        // unlock buttons reach the switch.
        if (MusicPlayActivity.onTransportClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.lock_screen_queue:
                LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
                break;
            case R.id.lock_screen_unlock:
                finish();
                break;
        }
    }
}
