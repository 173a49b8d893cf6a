/*
 * Runs three whole screens against real library state: drive mode playing scanned songs, the
 * widget list and its how-to dialog, and MainActivity's first start and its restored tab. Songs
 * are written into a TemporaryFolder and indexed with MusicManager.scanMusic, after which
 * AudioController, MusicPreference and MusicManager singletons carry state between the steps of
 * one test. setUp resets the app and the headset and play service singletons so no test sees
 * another's player. Async work is finished either by idling the main looper or through settle
 * before each assertion.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.HeadsetPlugController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.appwidget.AppWidgetManager;

import app.data.db.MusicManager;
import app.dialog.SkinDialog;
import app.dialog.WidgetDialog;
import app.util.MusicPreference;
import ext.app.music.audio.core.service.PlayServiceHelper;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.Collections;

/**
 * Drive mode; the widgets screen and its tips; first start, kept tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    /**
     * Gives each test a new empty folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        LibraryFixture.freshApp();
        // Passes the static field name "instance" so LibraryFixture.reset acts on each class's
        // singleton.
        LibraryFixture.reset(HeadsetPlugController.class, "instance");
        LibraryFixture.reset(PlayServiceHelper.class, "instance");
    }

    private static void settle() throws InterruptedException {
        LibraryFixture.settle();
    }

    /**
     * Writes a song file named after the title plus ".mp3", with fixed artist "Ann" and album
     * "North"; the first start test deletes "Alpha.mp3" by that name.
     */
    private static void song(File dir, String title) throws Exception {
        LibraryFixture.song(dir, title, "Ann", "North", 1);
    }

    @Test
    public void driveModePlaysWithLargeControlsAfterAOneTimeWarning() throws Exception {
        File dir = folder.newFolder("Music");
        song(dir, "Alpha");
        song(dir, "Bravo");
        // Indexes the folder so the library holds the two songs before the screen opens.
        MusicManager.getInstance().scanMusic(Collections.singletonList(dir.getPath()));
        ActivityDriveMode activity = Robolectric.buildActivity(ActivityDriveMode.class).setup().get();
        // On the first open the drive warning is the latest dialog shown.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.drive_warning),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Ticks the dialog's first CheckBox to ask not to be warned again; the positive click and
        // the looper idle then clear the saved flag.
        SettingActivityTest.find(warning.getWindow().getDecorView(), CheckBox.class, null).setChecked(true);
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPreference.getInstance().isDriveWarning());
        TextView title = (TextView) activity.findViewById(R.id.drive_title);
        // Before anything plays, the title shows the no-music text.
        assertEquals(activity.getString(R.string.no_music_playing), title.getText().toString());

        activity.findViewById(R.id.drive_play_pause).performClick();
        settle();
        // Play with no current song starts playback and the title follows the controller's current
        // song.
        assertTrue(AudioController.getInstance().isPlaying());
        String first = AudioController.getInstance().getCurrentMusic().getTitle();
        assertEquals(first, title.getText().toString());
        assertEquals(200000, ((ProgressBar) activity.findViewById(R.id.drive_progress)).getMax());
        activity.findViewById(R.id.drive_next).performClick();
        settle();
        // Next must change the shown title and keep it equal to the controller's new song.
        assertNotEquals(first, title.getText().toString());
        assertEquals(AudioController.getInstance().getCurrentMusic().getTitle(), title.getText().toString());
        activity.findViewById(R.id.drive_play_pause).performClick();
        settle();
        assertFalse(AudioController.getInstance().isPlaying());

        // Not warned again.
        Robolectric.buildActivity(ActivityDriveMode.class).setup();
        // Opening drive mode again shows no new dialog, so the latest one is still the first
        // warning.
        assertTrue(ShadowDialog.getLatestDialog() == warning);
    }

    @Test
    public void widgetsScreenPinsOrTellsHowToAdd() {
        ActivityWidget activity = Robolectric.buildActivity(ActivityWidget.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Six widget rows are listed.
        assertEquals(6, list.getCount());
        // With pinning reported unsupported, tapping a row must open the how-to dialog instead of
        // a pin request.
        shadowOf(AppWidgetManager.getInstance(activity)).setRequestPinAppWidgetSupported(false);
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        WidgetDialog dialog = (WidgetDialog) activity.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.dialog_widget_pager);
        // The how-to pager has four pages.
        assertEquals(4, pager.getAdapter().getCount());
        // Left on the first page keeps it at page 0.
        dialog.getView().findViewById(R.id.dialog_widget_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Five right taps are one more than needed, showing the pager stops at index 3 and the
        // right button is then disabled.
        for (int i = 0; i < 5; i++) {
            dialog.getView().findViewById(R.id.dialog_widget_right).performClick();
        }
        assertEquals(3, pager.getCurrentItem());
        assertFalse(dialog.getView().findViewById(R.id.dialog_widget_right).isEnabled());
    }

    /**
     * Returns true as soon as any attached fragment is a SkinDialog.
     */
    private static boolean skinsOffered(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SkinDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartOffersTheSkinsOnceAndScansAndTheLibraryKeepsItsTab() throws Exception {
        MusicPreference pref = MusicPreference.getInstance();
        // The first start offers the skins and scans the library once the songs may be read;
        // a queued song whose file is gone leaves the queue.
        File dir = folder.newFolder("Music");
        song(dir, "Alpha");
        song(dir, "Bravo");
        MusicManager.getInstance().scanMusic(Collections.singletonList(dir.getPath()));
        // Queues the scanned songs from index 0 so there is a queue for the first start to check.
        AudioController.getInstance().setQueue(MusicManager.getInstance().getMusics(new MusicSet(-1)), 0);
        settle();
        // With Alpha's file gone, the first start must drop it and leave only Bravo queued.
        assertTrue(new File(dir, "Alpha.mp3").delete());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Settles up to 100 times until the first-start flag clears, so a stuck start fails the
        // asserts instead of hanging.
        for (int i = 0; i < 100 && pref.isFirstStart(); i++) {
            settle();
        }
        assertTrue(skinsOffered(main));
        assertFalse(pref.isFirstSelectTheme());
        assertFalse(pref.isFirstStart());
        assertEquals(Collections.singletonList("Bravo"), LibraryFixture.queue());
        // The tab shown when the app is left is shown again.
        ((ViewPager2) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        // The first screen goes through pause, stop and destroy before the second is built, as
        // when the app is left.
        screen.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The second start neither offers the skins again nor loses tab 2.
        assertFalse(skinsOffered(main));
        assertEquals(2, ((ViewPager2) main.findViewById(R.id.pager)).getCurrentItem());
    }
}
