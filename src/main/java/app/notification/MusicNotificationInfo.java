/*
 * Adapts one Music item plus a playing flag, a compact flag and a palette to the NotificationInfo
 * contract that notification builders read. Title, artist, album and favourite state are read from
 * the Music item on each call, while playing, compact and palette are fixed at construction, so a
 * changed state needs a new instance. Each button getter builds a fresh intent for
 * MusicPlayService carrying its own action string, and the content intent opens the launcher
 * activity instead.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.PreferenceUtils;

import base.module.music.model.helper.PlaylistOpener;
import app.util.MusicPreference;
import app.util.ShareHelper;

import free.download.mp3.audio.music.R;

public class MusicNotificationInfo implements NotificationInfo {

    private Music music;
    private boolean playing;
    private boolean compact;
    private PaletteColors mPalette;

    /**
     * Derives compact from preferences: it is true only when desktop lyrics are shown and the desk
     * lyric lock is on, and false if either is off.
     */
    public MusicNotificationInfo(Music music, boolean playing, PaletteColors paletteColors) {
        this(music, playing, MusicPreference.getInstance().isShowDesktopLyrics()
                && MusicPreference.getInstance().isDeskLrcLock(), paletteColors);
    }

    /**
     * Stores the references as given; music must be non-null before getArtist, getTitle, getAlbum
     * or isFavourite run, since each dereferences it.
     */
    public MusicNotificationInfo(Music music, boolean playing, boolean compact, PaletteColors paletteColors) {
        this.music = music;
        this.playing = playing;
        this.compact = compact;
        this.mPalette = paletteColors;
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        // Each service intent names MusicPlayService explicitly and is limited to this app's
        // package; across next, previous, favourite, play/pause, lock and stop only the action
        // string differs.
        Intent next = new Intent(context, MusicPlayService.class);
        next.setAction("music_action_next");
        next.setPackage(context.getPackageName());
        next.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code is System.currentTimeMillis() cast to int, so calls made in different
        // milliseconds get different codes and hence distinct PendingIntents rather than one
        // reused entry.
        return ShareHelper.getService(context, (int) System.currentTimeMillis(), next, PreferenceUtils.getPendingIntentFlags());

    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent prev = new Intent(context, MusicPlayService.class);
        prev.setAction("music_action_previous");
        prev.setPackage(context.getPackageName());
        prev.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return ShareHelper.getService(context, (int) System.currentTimeMillis(), prev, PreferenceUtils.getPendingIntentFlags());
    }

    @Override
    public boolean isCompact() {
        return compact;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.notify_icon;
    }

    @Override
    public int getAlbumIcon(int size,boolean rounded) {
        // Only rounded decides the drawable: true gives the night default artwork and false the
        // plain one, whatever the size.
        return rounded ? R.drawable.notify_default_album_night : R.drawable.notify_default_album;
    }

    @Override
    public String getArtist() {
        return music.getArtist();
    }

    @Override
    public String getTitle() {
        return music.getTitle();
    }

    @Override
    public PendingIntent getFavouriteIntent(Context context) {
        Intent favourite = new Intent(context, MusicPlayService.class);
        favourite.setAction("opraton_action_change_favourite");
        favourite.setPackage(context.getPackageName());
        favourite.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return ShareHelper.getService(context, (int) System.currentTimeMillis(), favourite, PreferenceUtils.getPendingIntentFlags());
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent play = new Intent(context, MusicPlayService.class);
        play.setAction("music_action_play_pause");
        play.setPackage(context.getPackageName());
        play.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return ShareHelper.getService(context, (int) System.currentTimeMillis(), play, PreferenceUtils.getPendingIntentFlags());
    }

    @Override
    public String getAlbum() {
        return music.getAlbum();
    }

    @Override
    public PendingIntent getContentIntent(Context context) {
        // Uses the MAIN action with the LAUNCHER category, plus hideEnterAd set to true, on the
        // activity PlaylistOpener names. NEW_TASK is needed because a PendingIntent activity
        // starts outside an existing activity, and RESET_TASK_IF_NEEDED with the launcher intent
        // lets a tap bring the app's task forward the way a launcher start would.
        Intent yesIntent = new Intent(Intent.ACTION_MAIN);
        yesIntent.putExtra("hideEnterAd",true);
        yesIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        yesIntent.setClass(context, PlaylistOpener.getLauncherActivity());
        yesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntent.getActivity(context, (int)System.currentTimeMillis(), yesIntent, PreferenceUtils.getPendingIntentFlags());

    }

    @Override
    public PendingIntent getLockIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("ACTION_DESK_LRC_LOCK");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return ShareHelper.getService(context, (int) System.currentTimeMillis(), intent, PreferenceUtils.getPendingIntentFlags());
    }

    @Override
    public boolean isFavourite() {
        return music.isFavorite();
    }

    @Override
    public PaletteColors getPalette(int draw) {
        return mPalette;
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent stop = new Intent(context, MusicPlayService.class);
        stop.setAction("music_action_stop");
        stop.setPackage(context.getPackageName());
        stop.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return ShareHelper.getService(context, (int) System.currentTimeMillis(), stop, PreferenceUtils.getPendingIntentFlags());
    }
}
