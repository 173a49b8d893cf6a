/*
 * Turns media-button broadcasts into playback calls on the AudioController singleton. onReceive
 * hands each intent to handleMediaButton. That method drops anything that is not the first
 * key-down of an ACTION_MEDIA_BUTTON intent, then dispatches on the key code. Headset-hook presses
 * share the static clickCount with clickRunnable: each press raises the count and re-arms a
 * delayed run on the main handler. The runnable fires once the presses stop, reads and clears the
 * count, and picks an action. Because the count and the runnable are static, all callers share one
 * click sequence.
 */
package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.lb.library.MainHandler;

import app.util.MusicPreference;

/**
 * Media keys from headsets, Bluetooth and the media session. The headset button counts its
 * presses: one toggles play/pause, two skip to the next song, three go to the previous one.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Presses closer together than this count as one click sequence.
     */
    private static final long CLICK_DELAY = 500;

    /**
     * Presses in the current headset sequence; only clickRunnable reads it back and resets it to
     * zero.
     */
    private static int clickCount;

    private static final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is cleared before acting, so a press that arrives during the action starts
            // a new sequence; any count above two, not only three, plays the previous song.
            int count = clickCount;
            clickCount = 0;
            if (count == 1) {
                togglePlayPause();
            } else if (count == 2) {
                AudioController.getInstance().playNext();
            } else {
                AudioController.getInstance().playPrevious();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        handleMediaButton(context, intent);
    }

    public static void togglePlayPause() {
        AudioController.getInstance().playOrPause();
    }

    /**
     * Acts on key down only; a held key's repeats are ignored.
     */
    public static void handleMediaButton(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (MusicPreference.getInstance().isHeadsetControlAllowed()) {
                    clickCount++;
                    // Cancelling the pending run before re-posting restarts the wait on every
                    // press: two presses 300 ms apart fire once, 500 ms after the second, with
                    // count 2, which plays the next song.
                    MainHandler.getInstance().removeCallbacks(clickRunnable);
                    // A third press acts at once instead of waiting, since no longer sequence has
                    // an action of its own.
                    if (clickCount >= 3) {
                        clickRunnable.run();
                    } else {
                        MainHandler.getInstance().postDelayed(clickRunnable, CLICK_DELAY);
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // A car that has just connected may send play on its own.
                if (MediaSessionManager.getInstance().acceptsPlayKey()) {
                    AudioController.getInstance().play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().playPrevious();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // The stored step is scaled by 1000, so the default 15 passes 15000 to seekBy.
                AudioController.getInstance().seekBy(MusicPreference.getInstance().getInt("time_forward_backward", 15) * 1000, false);
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // The same step negated for rewind; the default gives -15000.
                AudioController.getInstance().seekBy(-MusicPreference.getInstance().getInt("time_forward_backward", 15) * 1000, false);
                break;
        }
    }
}
