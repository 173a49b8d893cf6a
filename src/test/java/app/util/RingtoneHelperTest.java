/*
 * Drives the set-as-ringtone flow through ActivitySearch: search for a title, long-click its row,
 * choose the ringtone item in MusicMenuDialog and confirm in CommonDialog. MediaTable is
 * registered under the media authority, so the app's MediaStore queries, inserts and updates land
 * in an in-memory SQLite table. The write-settings grant is switched through the shadow
 * AppOpsManager. The rock folder, settle, resetClick, rowOf, clickText and shown come from
 * LibraryFixture.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.LibraryFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog;

import free.download.mp3.audio.music.R;

import java.io.File;

/**
 * Setting a ringtone from a song's menu asks for the write-settings grant first, finishes once
 * the user comes back with it, and the result toast raised on the background worker reaches the
 * main thread. A song of the folder walk is given its MediaStore row by its path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RingtoneHelperTest extends LibraryFixture {

    /** MediaStore's audio table: it makes a row only for a file that exists. */
    public static class MediaTable extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so the table lives only as long
         * as this provider instance.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, is_ringtone INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A path with no file gives null, which makes the Bravo attempt fail after its file is
            // deleted; otherwise the new row id is appended to the uri.
            return new File(values.getAsString("_data")).exists() ? ContentUris.withAppendedId(uri, db.insert("audio", null, values)) : null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("audio", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void asksGrantThenSetsTheSongsMediaStoreRowAndToastsFromWorker() throws Exception {
        // "media" is the authority of MediaStore's content uris, so EXTERNAL_CONTENT_URI calls
        // from the app reach this provider.
        Robolectric.buildContentProvider(MediaTable.class).create("media");
        ActivityController<ActivitySearch> screen = Robolectric.buildActivity(ActivitySearch.class, new Intent()).setup();
        ActivitySearch activity = screen.get();
        // Starts with the grant refused, so the first attempt has to ask for it and must not toast
        // yet.
        setWriteSettingsAllowed(activity, false);

        setAsRingtone(activity, "Alpha");
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        assertEquals(0, ShadowToast.shownToastCount());

        setWriteSettingsAllowed(activity, true);
        // Walks the activity back to resumed, as on return from the settings screen; with the
        // grant now on, the pending song is expected to be set.
        screen.pause().stop().restart().start().resume();
        // The result toast is raised from a background worker, so the test polls for it instead of
        // idling once.
        waitForToast(1);
        assertEquals(activity.getString(R.string.dlg_ringtone_success), ShadowToast.getTextOfLatestToast());
        // The new default ringtone uri ends in the MediaTable row id; querying that id must give
        // Alpha.mp3's path.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"},
                "_id=?", new String[]{ringtone.getLastPathSegment()}, null);
        row.moveToFirst();
        assertEquals(new File(rock, "Alpha.mp3").getPath(), row.getString(0));

        // The pending song was cleared, so a second grant callback sets nothing again.
        screen.pause().stop().restart().start().resume();
        // A short wait and an idle give any repeated ringtone work time to toast before the count
        // is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // A file gone from the storage gets no row: the user is told, and the ringtone stays.
        new File(rock, "Bravo.mp3").delete();
        setAsRingtone(activity, "Bravo");
        waitForToast(2);
        assertEquals(activity.getString(R.string.dlg_ringtone_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    /** Search, the song's menu, "Set as ringtone", OK. */
    private static void setAsRingtone(ActivitySearch activity, String title) throws Exception {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(title);
        settle();
        resetClick();
        rowOf((RecyclerView) activity.findViewById(R.id.recyclerview), title).performLongClick();
        settle();
        clickText(shown(MusicMenuDialog.class, activity.getSupportFragmentManager()).getDialog().getWindow().getDecorView(),
                activity.getString(R.string.dlg_ringtone_2));
        settle();
        shown(CommonDialog.class, activity.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
    }

    /**
     * Polls for up to 5 s, idling the main looper every 10 ms, until the given number of toasts
     * has been shown. On timeout it returns quietly and leaves the assert that follows to fail.
     */
    private static void waitForToast(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.shownToastCount() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sets the write-settings app op for this app's uid and package through the shadow
     * AppOpsManager.
     */
    private static void setWriteSettingsAllowed(Activity activity, boolean allowed) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}
