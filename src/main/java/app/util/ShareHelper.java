/*
 * Wraps the system share sheet for songs and the app's store page, and holds small stateless
 * helpers for search highlighting, a bold ringtone tip, playlist display names, service pending
 * intents, the call state and the launch intent. shareMusic puts one song into a list for
 * shareMusics. shareMusics maps each song to a content uri, then picks a single or a multiple send
 * by how many uris it collected. None of the methods keep state between calls.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.FileProvider;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import free.download.mp3.audio.music.R;

/**
 * Sharing through the system share sheet, plus small text, intent and telephony helpers.
 * Songs are shared by their MediaStore uri; files outside MediaStore by the app's FileProvider uri.
 */
public class ShareHelper {

    public static void shareMusic(Activity activity, Music music) {
        List<Music> musics = new ArrayList<>(1);
        musics.add(music);
        shareMusics(activity, musics);
    }

    public static void shareMusics(Activity activity, List<Music> musics) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Music music : musics) {
            // MediaStore songs are shared as EXTERNAL_CONTENT_URI plus their id. Any other song
            // goes through FileProvider with the authority package name plus ".fileprovider".
            // FileProvider throws IllegalArgumentException when the path lies outside its
            // configured roots.
            if (music.isInMediaStore()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
            } else {
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(music.getPath())));
            }
        }
        // The list is empty only when musics is empty, and then no share sheet opens.
        if (uris.isEmpty()) {
            return;
        }
        Intent intent;
        // For example, one song sends a single EXTRA_STREAM uri, while three songs send
        // ACTION_SEND_MULTIPLE with all three uris in one list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("audio/*");
        // Without the read grant, the receiving app could not open the content uris, which matters
        // most for FileProvider ones.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /** Shares the app's store page. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /** The text with every case-insensitive match of query in the given colour. */
    public static CharSequence highlight(String text, String query, int color) {
        // A null text gives an empty string. A null or empty query returns the text unchanged,
        // which also keeps the loop below from never advancing on an empty key.
        if (text == null) {
            return "";
        }
        if (query == null || query.isEmpty()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lower = text.toLowerCase(Locale.getDefault());
        String key = query.toLowerCase(Locale.getDefault());
        int start = lower.indexOf(key);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of the last match, so matches never overlap; for
            // example, "Aaaa" with query "aa" gets spans at 0 to 2 and 2 to 4.
            start = lower.indexOf(key, start + key.length());
        }
        return spannable;
    }

    /**
     * The tip with the quoted title in bold. The playing song's title is not part of the text.
     */
    public static CharSequence buildRingtoneTip(String tip, String quotedTitle, String currentTitle) {
        SpannableString spannable = new SpannableString(tip);
        // Only the first occurrence of quotedTitle is bolded; if the tip lacks it, the tip is
        // returned without styling.
        int start = tip.indexOf(quotedTitle);
        if (start >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + quotedTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Favourites get their display name; other playlists their own (possibly empty) name. */
    public static String getPlaylistName(Context context, MusicSet musicSet) {
        // Set id 1 is favourites, whose display name comes from a string resource rather than the
        // stored name.
        if (musicSet.getId() == 1) {
            return context.getString(R.string.my_favorite);
        }
        return musicSet.getName();
    }

    public static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    /** The phone's call state; idle when it may not be read. */
    public static int getCallState(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or a SecurityException both report CALL_STATE_IDLE, so
            // callers treat an unreadable state as no call.
            return manager == null ? TelephonyManager.CALL_STATE_IDLE : manager.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    /** Opens the app's main screen. */
    public static Intent createHomeIntent(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so
        // callers may receive null.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
