/*
 * Runs ScanSettingActivity under Robolectric over a folder tree made on the emulated external
 * storage. The test opens internal storage and then Music, and checks which folders are listed. It
 * checks that a folder with no subfolders is refused with a toast, and that back presses climb
 * level by level until the activity finishes. The helpers find rows by title text and pump the
 * main looper between steps.
 */
package app.common.music.logic.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.prisario.music.activity.ScanSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder walk as the scan-folder chooser runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderScannerTest {

    /**
     * Fifteen idle passes with 20 ms sleeps, about 300 ms in all, give work posted from other
     * threads time to reach the main looper.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reads only the attached child views, so it sees the rows on screen, not every adapter item.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.scan_setting_item_title)).getText().toString());
        }
        return titles;
    }

    private static void open(RecyclerView list, String title) throws InterruptedException {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.scan_setting_item_title)).getText().toString())) {
                row.performClick();
                settle();
                return;
            }
        }
        // The failure lists the titles that were shown, to tell a wrong listing from a wrong name.
        throw new AssertionError(title + " not in " + rows(list));
    }

    @Test
    public void walksDownToFoldersOnlyRefusesOneWithoutSubfoldersAndClimbsBack() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppHolder.getInstance().setInitialized(true);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Zed has a subfolder, empty has none, .hidden starts with a dot and b.lrc is a plain
        // file.
        new File(music, "Zed/Inner").mkdirs();
        new File(music, "empty").mkdirs();
        new File(music, ".hidden").mkdirs();
        new File(music, "b.lrc").createNewFile();
        ScanSettingActivity activity = Robolectric.buildActivity(ScanSettingActivity.class,
                new Intent().putStringArrayListExtra("selectPaths", new ArrayList<String>())).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        open(list, activity.getString(R.string.internal_storage));
        open(list, "Music");
        assertEquals(music.getPath(), toolbar.getSubtitle().toString());
        // Only the two plain folders are expected. Listing empty before Zed matches a
        // case-insensitive sort; a plain String sort would put Zed first.
        assertEquals(Arrays.asList("empty", "Zed"), rows(list));

        open(list, "empty");
        // Refusal leaves the chooser where it was, so the subtitle still shows the Music path.
        assertEquals(activity.getString(R.string.no_subfolders), ShadowToast.getTextOfLatestToast());
        assertEquals(music.getPath(), toolbar.getSubtitle().toString());
        open(list, "Zed");
        assertEquals("Zed", toolbar.getTitle().toString());

        // The first back returns from Zed to Music. The next two climb the remaining levels opened
        // at the start without finishing, and only the fourth finishes.
        activity.onBackPressed();
        settle();
        assertEquals(music.getPath(), toolbar.getSubtitle().toString());
        activity.onBackPressed();
        settle();
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
