/*
 * Builds the playback notification as a system media-style notification tied to the media session,
 * taking everything it shows from a NotificationInfo. build sets the text, the intents and the
 * large icon, adds five actions, tints the notification from the cover palette when it gives a
 * colour, and attaches the session token when a session exists. getLayoutRes returns 0, and build
 * inflates no layout of its own.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.prisario.music.service.MusicPlayService;

import free.download.mp3.audio.music.R;

/**
 * The system media style over the media session. The compact view shows previous, play/pause and
 * next; the first action is favourite, or the desk-lyric unlock while the notification is compact.
 */
public class MediaNotificationBuilder extends NotificationBuilder {

    public MediaNotificationBuilder(Context context, boolean colored) {
        super(context, colored);
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public Notification build(NotificationInfo info) {
        // The palette may be null or have no bitmap; the large icon then falls back to the album
        // icon resource.
        PaletteColors palette = info.getPalette(0);
        // Ongoing is tied to isPlaying, so a paused notification can be swiped away, and the swipe
        // fires the stop intent set as the delete intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MusicPlayService.CHANNEL_ID)
                .setSmallIcon(info.getSmallIcon())
                .setContentTitle(info.getTitle())
                .setContentText(info.getArtist())
                .setSubText(info.getAlbum())
                .setContentIntent(info.getContentIntent(context))
                .setDeleteIntent(info.getStopIntent(context))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setOngoing(info.isPlaying())
                .setLargeIcon(palette != null && palette.hasBitmap() ? palette.getBitmap()
                        : BitmapFactory.decodeResource(context.getResources(), info.getAlbumIcon(0, colored)));
        // Exactly one first action is added either way, so the actions always sit at index 0 (lock
        // or favourite), 1 previous, 2 play/pause, 3 next and 4 close.
        if (info.isCompact()) {
            builder.addAction(android.R.drawable.ic_lock_lock, context.getString(R.string.notification_action_lock), info.getLockIntent(context));
        } else {
            builder.addAction(info.isFavourite() ? R.drawable.widget_favourite_selected : R.drawable.widget_favourite,
                    context.getString(R.string.notification_action_favourite), info.getFavouriteIntent(context));
        }
        // setShowActionsInCompactView(1, 2, 3) picks actions by index, so adding or removing an
        // action above these three would shift the compact buttons.
        builder.addAction(android.R.drawable.ic_media_previous, context.getString(R.string.notification_action_previous), info.getPreviousIntent(context))
                .addAction(info.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        context.getString(R.string.notification_action_play_pause), info.getPlayPauseIntent(context))
                .addAction(android.R.drawable.ic_media_next, context.getString(R.string.notification_action_next), info.getNextIntent(context))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.notification_action_close), info.getStopIntent(context));
        // A background of 0 means no colour, and the notification keeps the system's default look
        // without colorizing.
        int background = getBackgroundColor(palette);
        if (background != 0) {
            builder.setColor(background).setColorized(true);
        }
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(1, 2, 3);
        // No session when creating it failed; the buttons still work through their intents.
        MediaSessionCompat session = MediaSessionManager.getInstance().getMediaSession();
        if (session != null) {
            style.setMediaSession(session.getSessionToken());
        }
        builder.setStyle(style);
        return builder.build();
    }
}
