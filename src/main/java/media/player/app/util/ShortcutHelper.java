/*
 * Pins a launcher shortcut for a MusicSet. It builds the home-screen intent from ShareHelper,
 * marks it ACTION_MAIN and attaches the set as JSON. It then labels the shortcut with the set's
 * name and asks ShortcutManagerCompat to pin it.
 */
package media.player.app.util;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.entity.MusicSet;

import app.util.MusicSetUtil;
import app.util.ShareHelper;

import free.download.mp3.audio.music.R;

/**
 * Pins a launcher shortcut for a set. It starts the main screen with the set as JSON under
 * EXTRA_MUSIC_SET (MusicSetUtil.musicSetToJson).
 */
public class ShortcutHelper {

    /**
     * Extra key read back on launch to find which set the shortcut opens.
     */
    public static final String EXTRA_MUSIC_SET = "KEY_SHORTCUT_MUSIC_SET";

    public static void createShortcut(Activity activity, MusicSet musicSet) {
        Intent intent = ShareHelper.createHomeIntent(activity);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra(EXTRA_MUSIC_SET, MusicSetUtil.musicSetToJson(musicSet));
        // A null or empty set name falls back to the app name, both for the label and inside the
        // id.
        String name = musicSet.getName() == null || musicSet.getName().isEmpty() ? activity.getString(R.string.app_name) : musicSet.getName();
        // The id joins the set id and name: set 12 named Rock gives set_12_Rock. Pinning the same
        // set again reuses the id; after a rename it gets a new one.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, "set_" + musicSet.getId() + "_" + name)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(activity, R.drawable.notify_default_album))
                .setIntent(intent)
                .build();
        // No callback is passed, so this code is never told whether the user accepted the pin.
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }
}
