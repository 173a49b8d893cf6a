/*
 * Runs playback as an Android service that owns the playback notification and feeds the play state
 * to the media session. sendAction starts the service with an action string. onStartCommand maps
 * that action to an AudioController call or a preference change, then updateNotification rebuilds
 * and posts the notification. The static running flag is set in onCreate and cleared in onDestroy;
 * sendAction reads it to choose a foreground or plain start. Cover colours load asynchronously in
 * loadCover, and when they arrive for the song still held in coverMusic, the notification is
 * rebuilt with them.
 */
package com.prisario.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.lb.library.AppHolder;
import com.lb.library.Logger;

import app.notification.MusicNotificationInfo;
import app.notification.NotificationBuilder;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

/**
 * Foreground media-playback service that owns the playback notification. Every start carries one
 * action; the notification is rebuilt after each of them except the exit action.
 */
public class MusicPlayService extends Service {

    public static final String CHANNEL_ID = "music_playback";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Static so that sendAction, which has no instance, can read it; it also stops late cover
     * callbacks from reposting after onDestroy.
     */
    private static boolean running;

    /**
     * Created lazily and reused between updates; setting it to null forces the next update to
     * build a new one with the current colour setting.
     */
    private NotificationBuilder builder;
    /**
     * The song whose cover colours are in palette; a new song starts a new cover load.
     */
    private Music coverMusic;
    /**
     * Empty colours until the current song's cover load delivers its palette.
     */
    private PaletteColors palette = PaletteColors.empty();

    public static boolean isRunning() {
        return running;
    }

    /**
     * Starts the service with this action; while it is not running yet it is started as a
     * foreground service on API 26 and later.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        try {
            // A foreground start obliges the service to call startForeground soon after;
            // onStartCommand goes on to updateNotification, which does so for every action except
            // exit.
            if (!running && Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Logger.logException("MusicPlayService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before a notification is posted to it on API 26 and later;
        // creating it again on each onCreate with the same id is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        running = true;
        AppHolder.getInstance().notifyServiceStateChanged(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action matches no branch below, so only the notification is refreshed.
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        // Exit returns before updateNotification, so the notification is removed rather than
        // posted again.
        if ("opraton_action_exit".equals(action)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else if ("music_action_play_pause".equals(action)) {
            controller.playOrPause();
        } else if ("music_action_next".equals(action)) {
            controller.playNext();
        } else if ("music_action_previous".equals(action)) {
            controller.playPrevious();
        } else if ("music_action_stop".equals(action)) {
            controller.stop();
        } else if ("opraton_action_change_favourite".equals(action)) {
            controller.toggleFavorite(controller.getCurrentMusic());
        } else if ("ACTION_DESK_LRC_LOCK".equals(action)) {
            MusicPreference.getInstance().setDeskLrcLock(!MusicPreference.getInstance().isDeskLrcLock());
        } else if ("ACTION_NOTIFICATION_STYLE".equals(action)) {
            // Dropping the builder makes updateNotification create a new one that reads the
            // current "color_notification" value.
            builder = null;
        }
        updateNotification();
        return START_NOT_STICKY;
    }

    /**
     * Publishes the play state to the media session and shows the notification. It stays in the
     * foreground only while playing, so a paused notification can be swiped away.
     */
    private void updateNotification() {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        MediaSessionManager.getInstance().setPlaying(playing);
        if (playing) {
            MediaSessionManager.getInstance().play();
        }
        // The current song must be non-null here, since equals is called on it. On a song change
        // the old palette is cleared at once, so the new song's first notification uses empty
        // colours until its cover arrives.
        if (!music.equals(coverMusic)) {
            coverMusic = music;
            palette = PaletteColors.empty();
            loadCover(music);
        }
        if (builder == null) {
            builder = NotificationBuilder.create(this, MusicPreference.getInstance().getBoolean("color_notification", true));
        }
        try {
            Notification notification = builder.build(new MusicNotificationInfo(music, playing, palette));
            // startForeground is called even when paused, so a start made with
            // startForegroundService is satisfied before the service is demoted.
            startForeground(NOTIFICATION_ID, notification);
            if (!playing) {
                stopForeground(false);
            }
        } catch (Exception e) {
            Logger.logException("MusicPlayService", e);
        }
    }

    private void loadCover(final Music music) {
        AlbumArtUtils.loadMusicBitmap(this, music, new CustomTarget<PaletteColors>() {
            @Override
            public void onResourceReady(PaletteColors resource, Transition<? super PaletteColors> transition) {
                // A late cover of an earlier song is dropped.
                if (running && music.equals(coverMusic)) {
                    palette = resource;
                    // This re-enters updateNotification, but coverMusic already equals music, so
                    // no new cover load starts and the update does not loop.
                    updateNotification();
                }
            }

            // The target keeps nothing but the palette field, so there is nothing to drop when
            // Glide clears it.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cleared first so that a cover load finishing after this point does not repost the
        // notification.
        running = false;
        MediaSessionManager.getInstance().release();
        AppHolder.getInstance().notifyServiceStateChanged(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; returning null makes bindService calls fail.
        return null;
    }
}
