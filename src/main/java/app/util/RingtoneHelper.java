package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

/**
 * Makes a MediaStore audio entry the default ringtone. From M on, it first asks for the
 * write-settings grant.
 */
public class RingtoneHelper {

    /**
     * Holds only one pending song at a time, and 0 means nothing is pending.
     */
    private static int pendingRingtoneId;

    @SuppressLint("NewApi")
    public static void setAsRingtone(Activity activity, Music music) {
        // Only from M on does writing system settings need a separate user grant.
        if (SdkUtil.isAtLeastM()) {
            if (!Settings.System.canWrite(activity)) {
                try {
                    // remember the song until the write-settings permission comes back
                    pendingRingtoneId = music.getId();
                    Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    i.setData(Uri.parse("package:" + activity.getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(i, 19263);
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                    // Cleared so a later handleRingtoneRequest does not act on a request that
                    // never opened.
                    pendingRingtoneId = 0;
                    ToastUtils.show(activity, R.string.dlg_ringtone_failed);
                }
                return;
            }
        }
        setRingtone(music.getId());
    }

    @SuppressLint("NewApi")
    public static void handleRingtoneRequest() {
        if (Logger.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Context context = AppHolder.getInstance().getApplication();
        // Does nothing unless an id is pending and the grant exists. If the grant is still
        // missing, the id stays pending.
        if (pendingRingtoneId != 0 && SdkUtil.isAtLeastM() &&
                context != null && Settings.System.canWrite(context)) {
            setRingtone(pendingRingtoneId);
        }

    }


    private static void setRingtone(final int id) {
        // Cleared first so a repeated handleRingtoneRequest cannot set the same song twice.
        pendingRingtoneId = 0;
        final Context context = AppHolder.getInstance().getApplication();
        if (context == null) {
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    // Flags the entry as a ringtone, then points the default at a URI built from
                    // the same id. For example, 42 maps to EXTERNAL_CONTENT_URI + "/42".
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + "=?",
                            new String[]{String.valueOf(id)});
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

}
