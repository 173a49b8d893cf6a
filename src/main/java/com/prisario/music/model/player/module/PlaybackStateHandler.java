/*
 * Reacts to activity lifecycle changes reported by AppHolder, counting live activities plus a
 * running MusicPlayService. When that count first becomes one, it registers media buttons, headset
 * and remote-control listeners, widgets and the play-service helper. When the count drops to zero,
 * it releases them along with audio focus, the equalizer and the player. On every event it also
 * updates desk-lyric and visualizer visibility.
 */
package com.prisario.music.model.player.module;

import com.prisario.music.model.lrc.desk.DeskLyricManager;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.AppHolder;

import ext.app.music.audio.core.service.PlayServiceHelper;
import audio.effects.EqualizerManager;
import audio.effects.VisualizerController;
import app.util.MusicPreference;

public class PlaybackStateHandler implements AppHolder.ActivityStateListener {
    /**
     * Count from the previous event; only a step from exactly 0 to exactly 1 sets things up, and
     * only a step from exactly 1 to exactly 0 tears them down.
     */
    private int activeCount;

    @Override
    public void onStateChanged(AppHolder.ActivityState state) {
        int runningCount = state.getAliveCount() + (MusicPlayService.isRunning() ? 1 : 0);
        switch (state.getEvent()) {
            case 1:
            case 6:
            case 7:
            case 8:
                // Register when the first component comes up, release when the last one goes away
                if (activeCount == 0 && runningCount == 1) {
                    AudioHelper.getInstance().registerMediaButton();
                    RemoteControlManager.getInstance().setEnabled(MusicPreference.getInstance().isShakeChangeMusic());
                    HeadsetPlugController.getInstance().register();
                    WidgetManager.getInstance().refresh();
                    PlayServiceHelper.getInstance().register(AppHolder.getInstance().getApplication());
                } else if (activeCount == 1 && runningCount == 0) {
                    RemoteControlManager.getInstance().setEnabled(false);
                    HeadsetPlugController.getInstance().unregister();
                    AudioHelper.getInstance().unregisterMediaButton();
                    AudioHelper.getInstance().abandonAudioFocus();
                    PlayServiceHelper.getInstance().unregister(AppHolder.getInstance().getApplication());
                    EqualizerManager.getInstance().release();
                    PlayerModule.getInstance().release();
                }
                activeCount = runningCount;
            // Cases 1, 6, 7 and 8 fall through to here and then into the default branch, so they
            // also refresh visibility below.
            case 5:
                if (state.getEvent() == 5) {
                    // Only event 5 itself schedules the resync, and only when no screen is
                    // visible.
                    if (state.getVisibleCount() == 0) AudioController.getInstance().scheduleResync();
                }
            case 2:
            case 3:
            case 4:
            default:
                // Desk lyrics show only while every created screen is hidden, that is, while the
                // app is alive but in the background.
                DeskLyricManager.getInstance().setLyricVisible(state.getVisibleCount() < 1 && state.getCreatedCount() > 0);
                // The visualizer captures only while a screen of the app is visible.
                VisualizerController.setVisible(state.getVisibleCount() > 0);
        }
    }
}
