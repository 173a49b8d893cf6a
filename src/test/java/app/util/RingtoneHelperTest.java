package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lb.library.AppHolder;
import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting a ringtone asks for the write-settings grant first, finishes once it is given, and the
 * result toast raised on the background worker reaches the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneHelperTest {

    @Test
    public void asksGrantThenSetsRingtoneAndToastsFromWorker() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setWriteSettingsAllowed(activity, false);

        RingtoneHelper.setAsRingtone(activity, new Music(42));
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        assertEquals(0, ShadowToast.shownToastCount());

        setWriteSettingsAllowed(activity, true);
        RingtoneHelper.handleRingtoneRequest();
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(free.download.mp3.audio.music.R.string.dlg_ringtone_success),
                ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/42",
                String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)));

        // The pending song was cleared, so a second grant callback sets nothing again.
        RingtoneHelper.handleRingtoneRequest();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static void setWriteSettingsAllowed(Activity activity, boolean allowed) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}
