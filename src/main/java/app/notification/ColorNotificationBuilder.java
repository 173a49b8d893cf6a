/*
 * Builds the player notification from a NotificationInfo into a RemoteViews custom view, then
 * wraps that view in a NotificationCompat builder on the play service's channel. The layout comes
 * from getLayoutRes and the background from getLayoutBackground, and subclasses can override both.
 * Each button gets its own PendingIntent from the info, and the ongoing flag follows the play
 * state.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.service.MusicPlayService;

import free.download.mp3.audio.music.R;

/**
 * A custom layout tinted with the cover's colours: the dominant colour as background (unless the
 * device needs a fixed dark one) and white text. The lock button replaces favourite while the
 * notification is compact.
 */
public class ColorNotificationBuilder extends NotificationBuilder {

    public ColorNotificationBuilder(Context context, boolean colored) {
        super(context, colored);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.notification_color;
    }

    /**
     * The layout background, or 0 to keep the layout's own.
     */
    protected int getLayoutBackground(PaletteColors palette) {
        // The base builder's getBackgroundColor comes first. Only when it gives 0 is the cover's
        // dominant colour used, and without a cover bitmap the method returns 0.
        int background = getBackgroundColor(palette);
        if (background == 0 && palette != null && palette.hasBitmap()) {
            background = palette.getDominantColor();
        }
        return background;
    }

    @Override
    public Notification build(NotificationInfo info) {
        PaletteColors palette = info.getPalette(0);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutRes());
        views.setTextViewText(R.id.notify_title, info.getTitle());
        views.setTextViewText(R.id.notify_artist, info.getArtist());
        // Without a cover bitmap, the info picks an album icon resource according to whether the
        // notification is coloured.
        if (palette != null && palette.hasBitmap()) {
            views.setImageViewBitmap(R.id.notify_album, palette.getBitmap());
        } else {
            views.setImageViewResource(R.id.notify_album, info.getAlbumIcon(0, colored));
        }
        int background = getLayoutBackground(palette);
        if (background != 0) {
            views.setInt(R.id.notify_layout, "setBackgroundColor", background);
        }
        views.setImageViewResource(R.id.notify_play, info.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        views.setImageViewResource(R.id.notify_favourite, info.isFavourite() ? R.drawable.widget_favourite_selected : R.drawable.widget_favourite);
        // Exactly one of the two buttons is visible in any state.
        views.setViewVisibility(R.id.notify_favourite, info.isCompact() ? android.view.View.GONE : android.view.View.VISIBLE);
        views.setViewVisibility(R.id.notify_lock, info.isCompact() ? android.view.View.VISIBLE : android.view.View.GONE);
        views.setOnClickPendingIntent(R.id.notify_play, info.getPlayPauseIntent(context));
        views.setOnClickPendingIntent(R.id.notify_previous, info.getPreviousIntent(context));
        views.setOnClickPendingIntent(R.id.notify_next, info.getNextIntent(context));
        views.setOnClickPendingIntent(R.id.notify_favourite, info.getFavouriteIntent(context));
        views.setOnClickPendingIntent(R.id.notify_lock, info.getLockIntent(context));
        // The close button sends the same stop intent that is set below as the delete intent, so
        // closing and swiping away end the same way.
        views.setOnClickPendingIntent(R.id.notify_close, info.getStopIntent(context));
        // The notification is ongoing only while playing, so a paused one can be swiped away,
        // which sends the stop intent. Public visibility shows the full content on the lock
        // screen.
        return new NotificationCompat.Builder(context, MusicPlayService.CHANNEL_ID)
                .setSmallIcon(info.getSmallIcon())
                .setContentTitle(info.getTitle())
                .setContentText(info.getArtist())
                .setContentIntent(info.getContentIntent(context))
                .setDeleteIntent(info.getStopIntent(context))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setOngoing(info.isPlaying())
                .setCustomContentView(views)
                .build();
    }
}
