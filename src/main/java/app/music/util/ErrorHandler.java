/*
 * Shows the download-failed message as a toast over the given activity.
 */
package app.music.util;

import android.app.Activity;

import com.lb.library.ToastUtils;

import free.download.mp3.audio.music.R;

/** User-facing reports of failed operations. */
public class ErrorHandler {

    public static void handleDownloadError(Activity activity) {
        ToastUtils.show(activity, R.string.download_failed);
    }
}
