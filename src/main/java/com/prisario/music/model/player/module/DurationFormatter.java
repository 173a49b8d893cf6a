package com.prisario.music.model.player.module;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.Logger;

import app.data.db.MusicManager;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for the player screens: time texts, song lookups in lists, the quality badge and
 * saving an image to the gallery.
 */
public class DurationFormatter {

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String format(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The sleep timer's remaining time: "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatCount(Context context, @StringRes int resId, int count) {
        return context.getString(resId, count);
    }

    /**
     * -1 when the list is null or lacks the music.
     */
    public static int indexOf(List<Music> musics, Music music) {
        return musics == null ? -1 : musics.indexOf(music);
    }

    public static boolean isSameMusic(Music a, Music b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The songs of every set, each song once, in set order. Runs on a worker thread.
     */
    public static List<Music> getMusics(List<MusicSet> sets, boolean includeHidden) {
        List<Music> musics = new ArrayList<>();
        for (MusicSet set : sets) {
            for (Music music : MusicManager.getInstance().getMusics(set)) {
                if (!musics.contains(music)) {
                    musics.add(music);
                }
            }
        }
        return musics;
    }

    /**
     * A hi-res badge from 88.2 kHz, a high-quality badge from 320 kbps, else 0. Unread values are
     * -1 and give 0.
     */
    @DrawableRes
    public static int getQualityIcon(Music music) {
        if (music.getSampleRate() >= 88200) {
            return R.drawable.quality_hr;
        }
        if (music.getBitRate() >= 320000) {
            return R.drawable.quality_hq;
        }
        return 0;
    }

    /**
     * Copies the image into the gallery (Pictures) and returns where it went, or null.
     */
    public static String saveToGallery(Context context, File file, boolean gif) {
        String name = "IMG_" + System.currentTimeMillis() + (gif ? ".gif" : ".jpg");
        String mimeType = gif ? "image/gif" : "image/jpeg";
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                copy(file, context.getContentResolver().openOutputStream(uri));
                return Environment.DIRECTORY_PICTURES + File.separator + name;
            }
            File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
            target.getParentFile().mkdirs();
            copy(file, new FileOutputStream(target));
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
            return target.getAbsolutePath();
        } catch (Exception e) {
            Logger.logException("DurationFormatter", e);
            return null;
        }
    }

    private static void copy(File file, OutputStream out) throws Exception {
        try (InputStream in = new FileInputStream(file); OutputStream os = out) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        }
    }
}
