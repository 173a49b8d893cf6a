/*
 * Sets a song as the default phone ringtone, getting the system write-settings permission first on
 * Android M and later. setAsRingtone either opens the permission screen and keeps the song in a
 * static field, or goes straight to setRingtone. handleRingtoneRequest applies the kept song once
 * the permission is granted, so it has to be called after the permission screen returns.
 * setRingtone clears the kept song, marks the MediaStore row as a ringtone and sets it through
 * RingtoneManager on a ThreadPool thread, reporting the outcome by toast.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.ToastUtils;
import com.lb.library.SdkUtil;
import com.lb.library.thread.ThreadPool;

import free.download.mp3.audio.music.R;

public class RingtoneHelper {

    /**
     * Holds only one pending song at a time, and null means nothing is pending.
     */
    private static Music pendingRingtone;

    @SuppressLint("NewApi")
    public static void setAsRingtone(Activity activity, Music music) {
        // Below M no runtime grant is checked, so the song is set at once.
        if (SdkUtil.isAtLeastM()) {
            if (!Settings.System.canWrite(activity)) {
                try {
                    // remember the song until the write-settings permission comes back
                    pendingRingtone = music;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 19263 marks this request in the activity's result callback.
                    activity.startActivityForResult(intent, 19263);
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                    // Clearing the song keeps a later handleRingtoneRequest from acting on a
                    // request that never started.
                    pendingRingtone = null;
                    ToastUtils.show(activity, R.string.dlg_ringtone_failed);
                }
                // Nothing is set now; the song is applied later, through handleRingtoneRequest.
                return;
            }
        }
        setRingtone(music);
    }

    @SuppressLint("NewApi")
    public static void handleRingtoneRequest() {
        if (Logger.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Context context = AppHolder.getInstance().getApplication();
        // Does nothing unless a song is pending and the grant exists. If the grant is still
        // missing, the song stays pending.
        if (pendingRingtone != null && SdkUtil.isAtLeastM() &&
                context != null && Settings.System.canWrite(context)) {
            // setRingtone clears pendingRingtone, so a second handleRingtoneRequest call does
            // nothing.
            setRingtone(pendingRingtone);
        }

    }


    private static void setRingtone(final Music music) {
        // Cleared before the context check, so even when no application is available the pending
        // song is dropped.
        pendingRingtone = null;
        final Context context = AppHolder.getInstance().getApplication();
        if (context == null) {
            return;
        }
        // The MediaStore query, insert and update run on a pool thread, away from the caller's
        // thread.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A song of the folder walk has no MediaStore id of its own: its file's row is
                    // found or made by its path.
                    long id = music.isInMediaStore() ? music.getId() : getMediaStoreId(context, music.getPath());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    // An id of -1 from getMediaStoreId fails before any update, and an update that
                    // changes zero rows also counts as failure.
                    if (id < 0 || context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + "=?",
                            new String[]{String.valueOf(id)}) == 0) {
                        ToastUtils.show(context, R.string.dlg_ringtone_failed);
                        return;
                    }
                    // The ringtone URI is the audio content URI with the id added as its last
                    // segment.
                    Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    ToastUtils.show(context, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                    ToastUtils.show(context, R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    /**
     * The MediaStore id of the file's row, inserted when there is none; -1 when none can be had.
     */
    private static long getMediaStoreId(Context context, String path) {
        // Matches on the DATA column equal to the path; when several rows match, the first row's
        // id is used.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        // A null cursor skips the lookup and goes straight to the insert.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                // The finally block closes the cursor on every path, including the early return of
                // a found id.
                cursor.close();
            }
        }
        // With no matching row, a row holding only the path is inserted; a null insert result
        // gives -1, which setRingtone reports as a failure.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }
}
