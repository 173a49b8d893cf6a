/*
 * A large-button player for driving that controls the shared AudioController and keeps the screen
 * on while it is shown. The song and position are read from the controller once at start, and
 * onMusicChanged and onPositionChanged update the title, artist and progress bar after that. A
 * safety dialog appears on a fresh start for as long as the drive warning preference is set.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.AndroidUtil;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

/**
 * A player for the car: large previous, play/pause and next, the song and its progress, the
 * screen kept on; a safety warning first, until it is turned off.
 */
public class ActivityDriveMode extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView artistView;
    private ProgressBar progressBar;

    public static void open(Context context) {
        AndroidUtil.start(context, ActivityDriveMode.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        // The flag belongs to this window, so it applies only while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.drive_mode);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        titleView = findViewById(R.id.drive_title);
        artistView = findViewById(R.id.drive_artist);
        progressBar = findViewById(R.id.drive_progress);
        findViewById(R.id.drive_previous).setOnClickListener(this);
        findViewById(R.id.drive_play_pause).setOnClickListener(this);
        findViewById(R.id.drive_next).setOnClickListener(this);
        // Reading the current state here keeps the screen from staying blank until the next
        // change.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPositionChanged(AudioController.getInstance().getPosition());
        // Checking savedInstanceState keeps the dialog from reappearing after a rotation.
        if (savedInstanceState == null && MusicPreference.getInstance().isDriveWarning()) {
            final CheckBox again = new CheckBox(this);
            again.setText(R.string.drive_warning_again);
            // Only OK writes the preference: a checked box stores false and turns the warning off,
            // while dismissing without OK changes nothing.
            new AlertDialog.Builder(this).setMessage(R.string.drive_warning).setView(again)
                    .setPositiveButton(R.string.ok, (d, w) -> MusicPreference.getInstance().setDriveWarning(!again.isChecked()))
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is the play/pause button.
        if (v.getId() == R.id.drive_previous) {
            AudioController.getInstance().playPrevious();
        } else if (v.getId() == R.id.drive_next) {
            AudioController.getInstance().playNext();
        } else {
            AudioController.getInstance().playOrPause();
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null && music.getId() == -1) {
            // The queue is empty.
            music = null;
        }
        titleView.setText(music == null ? getString(R.string.no_music_playing) : music.getTitle());
        artistView.setText(music == null ? "" : music.getArtist());
        // With no song the maximum is 0, so the bar shows empty; position is set against the same
        // scale as getDuration.
        progressBar.setMax(music == null ? 0 : music.getDuration());
    }

    @Override
    public void onPositionChanged(int position) {
        progressBar.setProgress(position);
    }
}
