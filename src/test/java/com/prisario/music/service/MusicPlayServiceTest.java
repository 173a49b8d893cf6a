/*
 * Starts MusicPlayService through its own sendAction and builds it with Robolectric. The tests
 * then inspect its foreground notification and feed each action's saved intent back into
 * onStartCommand. They check the results on AudioController, MusicPreference and
 * MediaSessionManager. The player and preferences are process-wide singletons, so fresh must run
 * before a queue is set, and tearDown destroys any service still running. The static helpers
 * queue, idle and fresh are shared with MediaButtonReceiverTest.
 */
package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.model.player.widget.MediaSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.lib.music.module.player.task.TaskExecutor;
import app.util.MusicPreference;
import ext.app.music.audio.core.service.PlayServiceHelper;
import free.download.mp3.audio.music.R;

/**
 * The playback notification shows the current song and its buttons reach AudioController
 * through the service; the media session follows the play state.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

    private Application app;
    private List<Music> songs;
    private ServiceController<MusicPlayService> controller;

    /**
     * Song ids run from 1 to n in title order, and each path is built from its title. The returned
     * list is what tests compare getCurrentMusic against.
     */
    public static List<Music> queue(String... titles) {
        List<Music> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Music music = new Music(i + 1);
            music.setTitle(titles[i]);
            music.setArtist("Artist " + (i + 1));
            music.setAlbum("Album");
            music.setPath("/sdcard/Music/" + titles[i] + ".mp3");
            list.add(music);
        }
        return list;
    }

    /** Runs the main looper, then the player's own thread, then what it posted back. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The private fields "player" and "executor" are reached by reflection, so renaming either
        // breaks every test that idles. The main looper runs first so work it queued reaches the
        // player thread. The player looper runs next, and the main looper runs again for the
        // callbacks posted back.
        Object player = ReflectionHelpers.getField(AudioController.getInstance(), "player");
        TaskExecutor executor = ReflectionHelpers.getField(player, "executor");
        shadowOf(executor.getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        fresh();
        songs = queue("One", "Two", "Three");
        AudioController.getInstance().setQueue(songs, 0);
        idle();
    }

    /** Player singletons left on an earlier test's application (receivers, play mode) start afresh. */
    public static void fresh() {
        // Clearing each static "instance" makes the next getInstance build a new object bound to
        // the current test's application.
        for (Class<?> type : new Class<?>[]{HeadsetPlugController.class, PlayServiceHelper.class, AudioController.class, MusicPreference.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    /** A service left running would keep the player singletons registered on this application for later tests. */
    @After
    public void tearDown() {
        // A test that has already stopped and destroyed the service skips this, which avoids
        // destroying it twice.
        if (MusicPlayService.isRunning()) {
            controller.destroy();
        }
    }

    /**
     * Started services are cleared first, so getNextStartedService returns the intent that
     * sendAction just produced. The service is built from that same intent and started with
     * startId 1. The controller is kept for tearDown.
     */
    private ServiceController<MusicPlayService> start(String action) {
        shadowOf(app).clearStartedServices();
        MusicPlayService.sendAction(app, action);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(action, started.getAction());
        controller = Robolectric.buildService(MusicPlayService.class, started).create().startCommand(0, 1);
        return controller;
    }

    /**
     * The match uses the localized button title; contentEquals is needed because action.title is a
     * CharSequence. A missing button throws AssertionError, so calling this alone works as an
     * assertion.
     */
    private static Notification.Action action(Notification notification, int titleRes) {
        String title = RuntimeEnvironment.getApplication().getString(titleRes);
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                return action;
            }
        }
        throw new AssertionError("no action " + title);
    }

    @Test
    public void mediaNotificationShowsSongAndButtonsAct() {
        // The queue starts on index 0, so the first notification shows "One".
        ServiceController<MusicPlayService> controller = start("ACTION_UPDATE_NOTIFICATION");
        MusicPlayService service = controller.get();
        assertTrue(MusicPlayService.isRunning());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("One", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MusicPlayService.CHANNEL_ID, notification.getChannelId());
        // A tap opens the app without its launch ad.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("hideEnterAd", false));

        Intent next = shadowOf(action(notification, R.string.notification_action_next).actionIntent).getSavedIntent();
        // Each tapped action is delivered with a higher startId (2, 3, 4, 5), as the system would
        // number them.
        service.onStartCommand(next, 0, 2);
        idle();
        assertEquals(songs.get(1), AudioController.getInstance().getCurrentMusic());
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Two", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent favourite = shadowOf(action(notification, R.string.notification_action_favourite).actionIntent).getSavedIntent();
        service.onStartCommand(favourite, 0, 3);
        idle();
        // Favourite applies to the song now current, "Two".
        assertTrue(AudioController.getInstance().getCurrentMusic().isFavorite());

        Intent previous = shadowOf(action(notification, R.string.notification_action_previous).actionIntent).getSavedIntent();
        service.onStartCommand(previous, 0, 4);
        idle();
        assertEquals(songs.get(0), AudioController.getInstance().getCurrentMusic());

        // The exit action string is used exactly as the service defines it. The service stops
        // itself, and only destroy makes isRunning false.
        service.onStartCommand(new Intent(app, MusicPlayService.class).setAction("opraton_action_exit"), 0, 5);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(MusicPlayService.isRunning());
    }

    @Test
    public void deskLyricLockMakesItCompactAndTheLockActionUnlocks() {
        MusicPreference.getInstance().setShowDesktopLyrics(true);
        MusicPreference.getInstance().setDeskLrcLock(true);
        MusicPlayService service = start("ACTION_UPDATE_NOTIFICATION").get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // With desktop lyrics shown and locked, the notification offers a lock action. Delivering
        // it clears the lock preference.
        Intent lock = shadowOf(action(notification, R.string.notification_action_lock).actionIntent).getSavedIntent();
        service.onStartCommand(lock, 0, 2);
        assertFalse(MusicPreference.getInstance().isDeskLrcLock());
        notification = shadowOf(service).getLastForegroundNotification();
        // Once unlocked, the rebuilt notification must carry a favourite action; the lookup throws
        // if it is absent.
        action(notification, R.string.notification_action_favourite);
    }

    @Test
    public void oldStyleUsesTheColourLayout() {
        MusicPreference.getInstance().setBoolean("old_notification", true);
        MusicPlayService service = start("ACTION_NOTIFICATION_STYLE").get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The old-style remote view is inflated into a FrameLayout so its title and favourite
        // views can be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("One", ((TextView) view.findViewById(R.id.notify_title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.notify_favourite).getVisibility());
    }

    @Test
    public void sessionStateFollowsTheService() {
        MusicPlayService service = start("ACTION_UPDATE_NOTIFICATION").get();
        PlaybackStateCompat state = MediaSessionManager.getInstance().getMediaSession().getController().getPlaybackState();
        // The expected session state is derived from isPlaying, so the test does not depend on
        // whether setQueue started playback.
        assertEquals(AudioController.getInstance().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, state.getState());
        // Calling onDestroy directly is enough to make the media session inactive.
        service.onDestroy();
        assertFalse(MediaSessionManager.getInstance().isActive());
    }

    @Test
    public void closeStopsThePlayerWhichEndsTheService() throws Exception {
        MusicPlayService service = start("ACTION_UPDATE_NOTIFICATION").get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent close = shadowOf(action(notification, R.string.notification_action_close).actionIntent).getSavedIntent();
        // Clearing started services makes the loop see only the exit intent the service sends once
        // the player stops.
        shadowOf(app).clearStartedServices();
        service.onStartCommand(close, 0, 2);
        Intent exit = null;
        // Up to 200 polls of 10 ms each give the player thread time to stop. If none arrives, exit
        // stays null and the next line fails.
        for (int i = 0; i < 200 && exit == null; i++) {
            Thread.sleep(10);
            idle();
            exit = shadowOf(app).getNextStartedService();
        }
        assertEquals("opraton_action_exit", exit.getAction());
        assertFalse(AudioController.getInstance().isPlaying());
    }
}
