/*
 * Contract a notification builder reads to fill one notification: track text, play, favourite and
 * compact state, icon resources, the palette, and the PendingIntents attached to each button and
 * to a tap on the notification body.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;

import com.prisario.music.model.image.palette.PaletteColors;

public interface NotificationInfo {

    PendingIntent getNextIntent(Context context);

    boolean isPlaying();

    PendingIntent getPreviousIntent(Context context);

    boolean isCompact();

    int getSmallIcon();

    int getAlbumIcon(int size,boolean rounded);

    String getArtist();

    String getTitle();

    PendingIntent getFavouriteIntent(Context context);

    PendingIntent getPlayPauseIntent(Context context);

    String getAlbum();

    PendingIntent getContentIntent(Context context);

    PendingIntent getLockIntent(Context context);

    boolean isFavourite();

    PaletteColors getPalette(int draw);

    PendingIntent getStopIntent(Context context);
}
