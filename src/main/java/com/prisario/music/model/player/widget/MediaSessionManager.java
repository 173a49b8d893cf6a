/*
 * Single process-wide media session that exposes the player to media controllers. Transport
 * commands from the session go to AudioController through the callback, and the player pushes
 * state back through setMusic, setPlaying and setPosition. While a car is connected and lyrics are
 * on, the title field shows the current lyric line instead: setMusic starts a lyric search,
 * onLyricLoaded stores the result, and each position or play-state update picks the line. The
 * session is created lazily by ensureSession and built again after release.
 */
package com.prisario.music.model.player.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.Lyric;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.service.MediaButtonReceiver;
import com.lb.library.AppHolder;
import com.lb.library.PreferenceUtils;
import com.lb.library.Logger;

import app.module.lyric.LrcSearchManager;
import app.module.lyric.LrcSearchRequest;
import app.module.lyric.LrcSearchListener;
import app.music.core.model.player.artwork.ArtworkConfig;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.lang.ref.SoftReference;

public class MediaSessionManager implements LrcSearchListener {
    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            if (Logger.DEBUG) {
                Logger.e("MediaSessionCompat", "onPlay :");
            }
            AudioController.getInstance().play();
        }

        @Override
        public void onPause() {
            AudioController.getInstance().pause();
        }

        @Override
        public void onSkipToNext() {
            AudioController.getInstance().playNext();
        }

        @Override
        public void onSkipToPrevious() {
            AudioController.getInstance().playPrevious();
        }

        @Override
        public void onSeekTo(long pos) {
            AudioController.getInstance().seek((int) pos, false);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Returning true marks every media button event as handled, so the session's default
            // key handling does not run; if the application is not yet known the event is dropped.
            Application app = AppHolder.getInstance().getApplication();
            if (app != null) {
                MediaButtonReceiver.handleMediaButton(app, mediaButtonEvent);
            }
            return true;
        }

    };

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile MediaSessionManager instance;

    private MediaSessionCompat mediaSession;
    /**
     * Kept across calls so a title-only update in updateTitle still carries the artist, album,
     * duration and art set by setMusic.
     */
    private final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    /**
     * Supported actions are fixed once in the constructor; later code only changes state, position
     * and time.
     */
    private final PlaybackStateCompat.Builder stateBuilder;

    /**
     * Soft reference lets the default cover be reclaimed under memory pressure; getDefaultArt
     * decodes it again when it is cleared or recycled.
     */
    private SoftReference<Bitmap> defaultArt;

    /**
     * Lyric for lyricRequest, or null until onLyricLoaded delivers it; its current index records
     * the line last shown.
     */
    private Lyric lyric;
    private LrcSearchRequest lyricRequest;
    /**
     * PlaybackStateCompat state, 0 (STATE_NONE) until setPlaying first runs.
     */
    private int playbackState;
    private long position;
    /**
     * 0 means no session yet or released, 1 ready, 2 creation threw; only 0 lets ensureSession try
     * again, and release acts only from 1, so a failure stays.
     */
    private int sessionState;
    private boolean lyricEnabled;
    private boolean carConnected = false;
    /**
     * elapsedRealtime of the last connect call, 0 after a disconnect; read by acceptsPlayKey.
     */
    private long carConnectedTime;

    private MediaSessionManager() {
        stateBuilder = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SEEK_TO);

        // Initial value only; setLyricEnabled changes it in memory without writing the preference
        // back.
        lyricEnabled = MusicPreference.getInstance().getBoolean("bluetooth_lyric", true);
    }

    private Bitmap getDefaultArt() {
        Bitmap bitmap = defaultArt == null ? null : defaultArt.get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory
                    .decodeResource(AppHolder.getInstance().getApplication().getResources(), R.drawable.notify_default_album);
            defaultArt = new SoftReference<>(bitmap);
        }
        return bitmap;
    }

    /**
     * Double-checked on sessionState under the class lock; a null application returns early and
     * leaves state 0 so a later call retries.
     */
    private void ensureSession() {
        if (sessionState == 0) {
            synchronized (MediaSessionManager.class) {
                if (sessionState == 0) {
                    try {
                        Application application = AppHolder.getInstance().getApplication();
                        if (application == null) {
                            return;
                        }
                        ComponentName componentName = new ComponentName(application, MediaButtonReceiver.class);
                        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        mediaButtonIntent.setComponent(componentName);
                        PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(application, 0,
                                mediaButtonIntent, PreferenceUtils.getPendingIntentFlags());
                        mediaSession = new MediaSessionCompat(application,
                                application.getPackageName() + ".MUSIC",
                                componentName, mediaButtonPendingIntent);
                        mediaSession.setCallback(callback);
                        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                        sessionState = 1;
                    } catch (Exception e) {
                        sessionState = 2;
                    }
                }
            }
        }
    }

    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    private boolean updatePlaybackState(int pos, int state, boolean force) {
        if (lyricEnabled && carConnected && sessionState == 1 && lyric != null &&
                lyricRequest != null) {
            int positionIndex = lyric.findIndex(pos);
            if (force || lyric.getCurrentIndex() != positionIndex) {
                lyric.setCurrentIndex(positionIndex);
                // Lyric text shows only while playing and inside a line (index not -1); when
                // paused or before the first line, the song title from the request comes back.
                updateTitle(lyricEnabled && carConnected && (positionIndex != -1) && (state == PlaybackStateCompat.STATE_PLAYING) ?
                        lyric.get(positionIndex).getText() :
                        lyricRequest.getTitle());
                return true;
            }
        }
        return false;
    }

    private void updateTitle(String title) {
        try {
            if (sessionState == 1) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                mediaSession.setMetadata(metadataBuilder.build());
                // Speed 0 means controllers do not advance the position by themselves; it changes
                // only when setPosition pushes a new one.
                stateBuilder.setState(playbackState, position, 0, System.currentTimeMillis());
                mediaSession.setPlaybackState(stateBuilder.build());
            }
        } catch (Exception e) {
            Logger.logException(MediaSessionManager.class.getSimpleName(), e);
        }
    }

    /**
     * Position-only push, used when updatePlaybackState sent nothing.
     */
    private void updatePlaybackPosition() {
        try {
            if (sessionState == 1) {
                stateBuilder.setState(playbackState, position, 0, System.currentTimeMillis());
                mediaSession.setPlaybackState(stateBuilder.build());
            }
        } catch (Exception e) {
            Logger.logException(MediaSessionManager.class.getSimpleName(), e);
        }
    }

    public MediaSessionCompat getMediaSession() {
        ensureSession();
        return mediaSession;
    }

    /**
     * When auto-start is off, play keys are ignored for 2 s after a car connects. For example,
     * connecting at 10000 ms elapsed gives false at 11500 and true at 12001.
     */
    public boolean acceptsPlayKey() {
        if (MusicPreference.getInstance().isBluetoothAutoStart()) {
            return true;
        }
        return !carConnected || SystemClock.elapsedRealtime() - carConnectedTime > 2000;
    }

    public boolean isActive() {
        return sessionState == 1;
    }

    @Override
    public boolean canLoadLyric(LrcSearchRequest request) {
        // True only for the current song's request, compared by equals.
        return request.equals(lyricRequest);
    }

    public void setCarBluetoothConnected(boolean connected) {
        Logger.e("MediaSessionManager", "setCarBluetoothConnected:" + connected);
        // The time is refreshed on every call, even when the state is unchanged, so a repeated
        // connect restarts the 2 s window of acceptsPlayKey.
        carConnectedTime = connected ? SystemClock.elapsedRealtime() : 0;
        if (carConnected == connected) {
            return;
        }
        this.carConnected = connected;
        // A new connection with lyrics on starts a search for the current song; a disconnect, or a
        // connect with lyrics off, restores the plain song title.
        if (lyricEnabled && connected) {
            if (lyricRequest != null) {
                LrcSearchManager.search(lyricRequest, this);
            }
        } else {
            if (lyricRequest != null) {
                updateTitle(lyricRequest.getTitle());
            }
        }
    }

    public void setLyricEnabled(boolean enabled) {
        this.lyricEnabled = enabled;

        if (lyricEnabled && carConnected) {
            if (lyricRequest != null) {
                LrcSearchManager.search(lyricRequest, this);
            }
        } else {
            if (lyricRequest != null) {
                updateTitle(lyricRequest.getTitle());
            }
        }
    }

    public void setMusic(Music music, Bitmap bitmap) {
        ensureSession();
        // Without a session nothing is set, not even lyricRequest.
        if (sessionState == 1) {
            try {
                if (bitmap == null) {
                    bitmap = getDefaultArt();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    int imageSize = ArtworkConfig.maxSize;
                    // Art larger than ArtworkConfig.maxSize on either side is dropped, not scaled:
                    // if maxSize were 512, a 600x400 bitmap would be sent as null art.
                    if (bitmap.getWidth() > imageSize || bitmap.getHeight() > imageSize) {
                        bitmap = null;
                    }
                }
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getTitle());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.getArtist());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, music.getAlbum());
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, music.getDuration());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, music.getGenre());
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                mediaSession.setMetadata(metadataBuilder.build());
                if (Logger.DEBUG) {
                    Log.e("MediaSessionManager", "setRemote");
                }
            } catch (Exception e) {
                Logger.logException(MediaSessionManager.class.getName(), e);
            }
            // Outside the try, so the lyric request moves on even if writing metadata threw. An
            // equal request keeps the loaded lyric; a new song clears it and searches only while a
            // car is connected and lyrics are on.
            LrcSearchRequest request = new LrcSearchRequest(music);
            if (!request.equals(lyricRequest)) {
                this.lyricRequest = request;
                this.lyric = null;
                if (carConnected && lyricEnabled) {
                    LrcSearchManager.search(request, this);
                }
            }
        }
    }

    public void setPosition(long position) {
        this.position = position;
        // Not forced, so the title is rewritten only when the lyric line changes; otherwise just
        // the position goes out.
        if (!updatePlaybackState((int) position, playbackState, false)) {
            updatePlaybackPosition();
        }
    }

    public void setPlaying(boolean playing) {
        // Forced so the title flips between lyric line and song title on play or pause even when
        // the line has not changed.
        playbackState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        ensureSession();
        if (!updatePlaybackState((int) position, playbackState, true)) {
            updatePlaybackPosition();
        }
    }

    public void play() {
        ensureSession();
        if (sessionState == 1) {
            try {
                mediaSession.setActive(true); // make sure the media session is active
            } catch (Exception e) {
                Logger.logException(MediaSessionManager.class.getName(), e);
            }
        }
    }

    public void release() {
        if (sessionState == 1) {
            try {
                mediaSession.setActive(false);
                mediaSession.release();
            } catch (Exception e) {
                Logger.logException(getClass().getName(), e);
            } finally {
                // Reset in finally so the next ensureSession builds a fresh session even if
                // releasing threw.
                sessionState = 0;
            }
        }
    }

    @Override
    public void onLyricLoaded(LrcSearchRequest request, Lyric lyric) {
        // Results for an earlier song are ignored; a match is shown at once by a forced update.
        if (request.equals(lyricRequest)) {
            this.lyric = lyric;
            updatePlaybackState((int) position, playbackState, true);
        }
    }

    @Override
    public void onLyricFailed(LrcSearchRequest request) {

    }
}
