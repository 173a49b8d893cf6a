/*
 * Fills the control panel from AudioController once in initView, then keeps it current through the
 * song, play-state, position and queue callbacks. The seek bar uses the song duration as its
 * maximum and the play position as its progress. The tracking flag stops position updates from
 * moving the thumb while the user drags, and the seek happens on release. While resumed, the
 * activity registers as a visualizer requester and listener and passes FFT data to
 * PlayContentFragment. onTransportClick and showPlayState are static so LockScreenActivity uses
 * the same behaviour.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.PlayContentFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;

import app.dialog.PlayQueueDialog;
import app.dialog.TempoDialog;
import app.menu.MusicItemMenu;
import app.model.effect.EffectItem;
import app.playmode.DefaultQueueListener;
import app.playmode.PlayQueueListener;
import app.util.EffectProvider;
import app.util.MusicPreference;
import audio.effects.VisualizerController;

import free.download.mp3.audio.music.R;

import java.util.List;

/**
 * The full player: the artwork/lyric content of PlayContentFragment above the control panel
 * (favourite, speed, visualizer, seek bar, play mode, previous, play/pause, next, queue).
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        VisualizerController.VisualizerListener {
    private TextView titleView;
    private TextView artistView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView pauseButton;
    private ImageView modeButton;
    private ImageView favoriteButton;
    private ImageView effectView;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; onPositionChanged skips its
     * updates while it is set.
     */
    private boolean tracking;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.music_play_title);
        artistView = rootView.findViewById(R.id.music_play_artist);
        currentTimeView = rootView.findViewById(R.id.music_play_curr_time);
        totalTimeView = rootView.findViewById(R.id.music_play_total_time);
        seekBar = rootView.findViewById(R.id.music_play_progress);
        seekBar.setOnSeekBarChangeListener(this);
        pauseButton = rootView.findViewById(R.id.music_play_pause);
        modeButton = rootView.findViewById(R.id.music_play_mode);
        favoriteButton = rootView.findViewById(R.id.music_play_favorite);
        effectView = rootView.findViewById(R.id.music_play_effect);
        int[] buttons = {R.id.music_play_back, R.id.music_play_more, R.id.music_play_favorite, R.id.music_play_tempo,
                R.id.music_play_visualizer, R.id.music_play_mode, R.id.music_play_previous, R.id.music_play_pause,
                R.id.music_play_next, R.id.music_play_queue};
        for (int id : buttons) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // The content fragment is added only on a fresh create; after a recreate the restored one
        // stays. onFftData finds it by container id, not by this tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.music_play_content, new PlayContentFragment(), PlayContentFragment.class.getSimpleName())
                    .commit();
        }
        // Draws the current state once; later changes arrive through the overridden callbacks.
        AudioController controller = AudioController.getInstance();
        onMusicChanged(controller.getCurrentMusic());
        onPlayStateChanged(controller.isPlaying());
        onPositionChanged(controller.getPosition());
        onQueueChanged();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Returns while the views are not yet found, so a call before initView draws nothing.
        if (titleView == null) {
            return;
        }
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());
        // A negative duration gives a maximum of 0. Progress uses the same unit as the position,
        // so with a duration of 200000 a position of 50000 puts the thumb a quarter of the way
        // along.
        seekBar.setMax(Math.max(0, music.getDuration()));
        totalTimeView.setText(DurationFormatter.format(music.getDuration()));
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        showPlayState(pauseButton, playing);
    }

    @Override
    public void onPositionChanged(int position) {
        // seekBar is null before initView. While the user drags, the thumb and the time text show
        // the drag, not playback.
        if (seekBar != null && !tracking) {
            seekBar.setProgress(position);
            currentTimeView.setText(DurationFormatter.format(position));
        }
    }

    /**
     * The play mode lives in the queue, so a mode change arrives as a queue change.
     */
    @Override
    public void onQueueChanged() {
        if (modeButton != null) {
            // A random mode shows its random icon; every other mode shows its loop icon.
            PlayQueueListener mode = AudioController.getInstance().getAudioMode();
            modeButton.setImageResource(mode.isRandom() ? DefaultQueueListener.getRandomIcon(mode)
                    : DefaultQueueListener.getLoopIcon(mode));
        }
    }

    /**
     * Shows the sound effect chosen in JYEffectActivity behind the player, or hides it when the
     * effect is off.
     */
    public void enterEffectMode() {
        List<EffectItem> effects = EffectProvider.getEffects();
        int type = MusicPreference.getInstance().getEffectType();
        // The range check covers a stored type outside the current list. For example, type 5 with
        // three effects hides the view instead of failing in get.
        if (MusicPreference.getInstance().isEffectEnabled() && type >= 0 && type < effects.size()) {
            EffectItem effect = effects.get(type);
            effectView.setImageResource(effect.blurIconRes);
            effectView.setBackgroundColor(ContextCompat.getColor(this, effect.colorRes));
            effectView.setVisibility(View.VISIBLE);
        } else {
            effectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        switch (v.getId()) {
            case R.id.music_play_back:
                onBackPressed();
                break;
            case R.id.music_play_more:
                new MusicItemMenu(this, music).show(v);
                break;
            case R.id.music_play_favorite:
                // The button is updated only when toggleFavorite returns true, and the new state
                // is read from the Music object.
                if (controller.toggleFavorite(music)) {
                    favoriteButton.setSelected(music.isFavorite());
                }
                break;
            case R.id.music_play_tempo:
                TempoDialog.newInstance().show(getSupportFragmentManager(), null);
                break;
            case R.id.music_play_visualizer:
                ActivityVisualizerFull.start(this);
                break;
            case R.id.music_play_mode:
                controller.setAudioMode(DefaultQueueListener.nextMode());
                break;
            case R.id.music_play_queue:
                PlayQueueDialog.newInstance().show(getSupportFragmentManager(), null);
                break;
            default:
                // Previous, play/pause and next go to the shared helper; any other id does
                // nothing.
                onTransportClick(v);
        }
    }

    /**
     * Previous, play/pause and next, which the lock screen shares; false for any other view.
     */
    static boolean onTransportClick(View v) {
        AudioController controller = AudioController.getInstance();
        switch (v.getId()) {
            case R.id.music_play_previous:
                controller.playPrevious();
                return true;
            case R.id.music_play_pause:
                controller.playOrPause();
                return true;
            case R.id.music_play_next:
                controller.playNext();
                return true;
        }
        return false;
    }

    /**
     * Does nothing on a null button, so callers can use it before their views exist.
     */
    static void showPlayState(ImageView pauseButton, boolean playing) {
        if (pauseButton != null) {
            pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time text here; programmatic progress from onPositionChanged
        // sets the text itself.
        if (fromUser) {
            currentTimeView.setText(DurationFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // Playback moves only once, to the thumb's final value, after the flag is cleared.
        AudioController.getInstance().seek(seekBar.getProgress(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        enterEffectMode();
        // The same requester key is released in onPause, which undoes these two steps in reverse
        // order.
        VisualizerController.setRequester("MusicPlayActivity", true);
        VisualizerController.addListener(this);
    }

    @Override
    protected void onPause() {
        VisualizerController.removeListener(this);
        VisualizerController.setRequester("MusicPlayActivity", false);
        super.onPause();
    }

    @Override
    public void onWaveformData(byte[] data) {
    }

    @Override
    public void onFftData(byte[] data) {
        // The fragment is looked up on each call; if none is attached yet, the data is dropped.
        PlayContentFragment fragment = (PlayContentFragment) getSupportFragmentManager()
                .findFragmentById(R.id.music_play_content);
        if (fragment != null) {
            fragment.onFftData(data);
        }
    }

    @Override
    public void onActiveChanged(boolean active) {
    }
}
