/*
 * Drives the app's media-button handling through real broadcasts under Robolectric, then reads the
 * shared AudioController singleton to see what each key did. Before each test the player
 * singletons are reset and a three-song queue is set on the middle song, so a skip forward lands
 * on index 2 and a skip back on index 0. The helper press sends key down/up pairs and moves the
 * main looper's virtual clock forward, and the MusicPlayServiceTest helpers drain the player's
 * threads. Beyond click counting, the tests cover the headset-control preference, the seek-step
 * preference and the hold on play after a car connects.
 */
package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.widget.MediaSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import app.util.MusicPreference;

/**
 * Headset-button clicks: one toggles play/pause, two skip forward, three skip back.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {

    private Application app;
    private List<Music> songs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MusicPlayServiceTest.fresh();
        songs = MusicPlayServiceTest.queue("One", "Two", "Three");
        // Starting on index 1 leaves a neighbour on both sides, so skipping in either direction
        // has somewhere to go.
        AudioController.getInstance().setQueue(songs, 1);
        MusicPlayServiceTest.idle();
    }

    /**
     * The 100 ms gap between presses keeps them in one click sequence. The final 600 ms of virtual
     * time lets a pending grouped-click decision fire before the caller asserts.
     */
    private void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            // The manifest receiver gets the key.
            app.sendBroadcast(intent.setPackage(app.getPackageName()));
            Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
            up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            app.sendBroadcast(up.setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void doubleClickSkipsForward() {
        press(KeyEvent.KEYCODE_HEADSETHOOK, 2);
        assertEquals(songs.get(2), AudioController.getInstance().getCurrentMusic());
    }

    @Test
    public void tripleClickSkipsBack() {
        press(KeyEvent.KEYCODE_HEADSETHOOK, 3);
        assertEquals(songs.get(0), AudioController.getInstance().getCurrentMusic());
    }

    @Test
    public void singleClickTogglesPlayPause() {
        // The state is read before the press rather than assumed, so the test holds whether or not
        // setQueue started playback.
        boolean playing = AudioController.getInstance().isPlaying();
        press(KeyEvent.KEYCODE_HEADSETHOOK, 1);
        assertEquals(songs.get(1), AudioController.getInstance().getCurrentMusic());
        assertEquals(!playing, AudioController.getInstance().isPlaying());
    }

    @Test
    public void headsetButtonIgnoredWhenNotAllowedMediaKeysStillAct() {
        MusicPreference.getInstance().setBoolean("preference_headset_control_allow", false);
        // Every source reports a duration of 200000 ms with no preparation delay, which leaves
        // room for several 30 s seeks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // With headset control switched off, a double click on the hook key must leave the song on
        // index 1.
        press(KeyEvent.KEYCODE_HEADSETHOOK, 2);
        assertEquals(songs.get(1), AudioController.getInstance().getCurrentMusic());
        press(KeyEvent.KEYCODE_MEDIA_NEXT, 1);
        assertEquals(songs.get(2), AudioController.getInstance().getCurrentMusic());
        // Fast-forward and rewind step by the chosen 30 s from where the song is, rewind
        // stopping at the start. Each step is read from the position just before its key, as the
        // song plays on while the keys are handled.
        MusicPreference.getInstance().setInt("time_forward_backward", 30);
        int[][] steps = {{KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 30000}, {KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 30000},
                {KeyEvent.KEYCODE_MEDIA_REWIND, -30000}, {KeyEvent.KEYCODE_MEDIA_REWIND, -30000}, {KeyEvent.KEYCODE_MEDIA_REWIND, -30000}};
        MusicPlayServiceTest.idle();
        for (int[] step : steps) {
            // The position is read just before each key. Traced from about 0 ms: forward gives
            // 30000, forward 60000, rewind 30000, rewind 0, and the last rewind gives max(0,
            // -30000) = 0.
            int before = AudioController.getInstance().getPosition();
            press(step[0], 1);
            MusicPlayServiceTest.idle();
            // The 1000 ms tolerance covers the playback that happens between reading the position
            // and handling the key.
            assertEquals(Math.max(0, before + step[1]), AudioController.getInstance().getPosition(), 1000);
        }
        // Rewinding into the start clamps the position but leaves the player playing.
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void playKeyIsHeldBackForTwoSecondsAfterACarConnects() throws InterruptedException {
        MusicPlayServiceTest.idle();
        AudioController.getInstance().pause();
        // 1200 ms of virtual time lets the pause take effect before the car flag is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(AudioController.getInstance().isPlaying());
        // The first press runs 700 ms of virtual time (one 100 ms gap plus 600 ms). With the next
        // 1500 ms, the second press comes 2200 ms after connecting, past the 2 s hold.
        MediaSessionManager.getInstance().setCarBluetoothConnected(true);
        try {
            press(KeyEvent.KEYCODE_MEDIA_PLAY, 1);
            assertFalse(AudioController.getInstance().isPlaying());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            press(KeyEvent.KEYCODE_MEDIA_PLAY, 1);
            // The player starts on its own thread.
            for (int i = 0; i < 100 && !AudioController.getInstance().isPlaying(); i++) {
                Thread.sleep(20);
                MusicPlayServiceTest.idle();
            }
            assertTrue(AudioController.getInstance().isPlaying());
        } finally {
            // The car flag lives on a singleton, so it is cleared even if an assertion fails.
            MediaSessionManager.getInstance().setCarBluetoothConnected(false);
        }
    }
}
