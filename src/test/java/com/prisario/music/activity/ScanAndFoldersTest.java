package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioHelper;
import com.prisario.music.view.recycle.MoveableAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import com.lb.library.AppHolder;

import app.core.music.model.exit.AppExitHelper;
import app.data.db.MusicManager;
import app.dialog.CommonDialog;
import app.util.ClickThrottle;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The folder browser, hidden folders and the scan screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanAndFoldersTest {

    private File rock;

    private static void reset(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        reset(MusicManager.class, "instance");
        reset(MusicPreference.class, "instance");
        reset(AudioController.class, "instance");
        reset(AudioHelper.class, "INSTANCE");
        Field registered = AppExitHelper.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.setBoolean(null, false);
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // The screens open inside a started app, as if the launcher had run first.
        AppHolder.getInstance().setInitialized(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        rock = new File(music, "Rock");
        rock.mkdirs();
        File jazz = new File(music, "Jazz");
        jazz.mkdirs();
        song(rock, "Alpha", "Ann", "North");
        song(rock, "Bravo", "Ann", "North");
        song(jazz, "Charlie", "Ben", "South");
        MusicManager.getInstance().scanMusic(Collections.singletonList(music.getPath()));
    }

    private static void song(File dir, String title, String artist, String album) throws Exception {
        File file = new File(dir, title + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100 * 1024]);
        out.close();
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen the given activity asked to start. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static <T extends DialogFragment> T shown(Class<T> type, FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Music music : AudioController.getInstance().getMusicList(false)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private static void clickMenu(Toolbar toolbar, int title) {
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (toolbar.getMenu().getItem(i).getTitle().toString().equals(toolbar.getContext().getString(title))) {
                assertTrue(toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(i).getItemId(), 0));
                return;
            }
        }
        throw new AssertionError("no menu item " + toolbar.getContext().getString(title));
    }

    private static List<String> library() {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusics(new MusicSet(-1))) {
            titles.add(music.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private static List<String> folderNames() {
        List<String> names = new ArrayList<>();
        for (MusicSet set : MusicManager.getInstance().getMusicSets(-6)) {
            names.add(new File(set.getPath()).getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void theFolderBrowserWalksDownAndBackAndPlaysASong() throws Exception {
        ActivityMusicDirectory directory = open(ActivityMusicDirectory.class, new Intent());
        RecyclerView list = directory.findViewById(R.id.recyclerview);
        rowOf(list, directory.getString(R.string.internal_storage)).performClick();
        settle();
        rowOf(list, "Music").performClick();
        settle();
        assertNotNull(rowOf(list, "Jazz"));
        rowOf(list, "Rock").performClick();
        settle();
        assertNotNull(rowOf(list, "Bravo.mp3"));
        rowOf(list, "Bravo.mp3").performClick();
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals(Arrays.asList("Alpha", "Bravo"), queue());
        directory.onBackPressed();
        settle();
        assertNotNull(rowOf(list, "Jazz"));
        assertFalse(directory.isFinishing());
    }

    @Test
    public void aFolderHiddenLeavesTheListsUntilItIsUnhidden() throws Exception {
        ActivityHiddenFolders hidden = open(ActivityHiddenFolders.class, new Intent());
        RecyclerView hiddenList = hidden.findViewById(R.id.recyclerview);
        assertEquals(0, hiddenList.getAdapter().getItemCount());
        clickMenu((Toolbar) hidden.findViewById(R.id.toolbar), R.string.add_hidden_folders);
        ActivityHiddenFoldersAdd add = next(hidden, ActivityHiddenFoldersAdd.class);
        RecyclerView folders = add.findViewById(R.id.recyclerview);
        rowOf(folders, "Rock").performClick();
        settle();
        assertTrue(((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0));
        settle();
        assertTrue(add.isFinishing());
        assertEquals(Collections.singletonList("Charlie"), library());
        assertEquals(Collections.singletonList("Jazz"), folderNames());
        assertNotNull(rowOf(hiddenList, "Rock"));

        rowOf(hiddenList, "Rock").findViewById(R.id.music_item_menu).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), library());
        assertEquals(Arrays.asList("Jazz", "Rock"), folderNames());
        assertEquals(0, hiddenList.getAdapter().getItemCount());
    }

    @Test
    public void aScanOfAChosenFolderAddsItsSongs() throws Exception {
        File fresh = new File(Environment.getExternalStorageDirectory(), "New");
        new File(fresh, "Sub").mkdirs();
        song(fresh, "Delta", "Cid", "East");
        ScanMusicActivity scan = open(ScanMusicActivity.class, new Intent());
        scan.findViewById(R.id.scan_specified_folder).performClick();
        Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
        ScanSettingActivity setting = open(ScanSettingActivity.class, request);
        RecyclerView list = setting.findViewById(R.id.recyclerview);
        rowOf(list, setting.getString(R.string.internal_storage)).performClick();
        settle();
        rowOf(list, "New").findViewById(R.id.scan_setting_item_checkbox).performClick();
        setting.findViewById(R.id.scan_setting_path_start).performClick();
        assertTrue(setting.isFinishing());
        shadowOf(scan).receiveResult(request, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        for (int i = 0; i < 20 && !library().contains("Delta"); i++) {
            settle();
        }
        settle();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), library());
        assertEquals(scan.getString(R.string.scan_found, 1), ((TextView) scan.findViewById(R.id.scan_result)).getText().toString());
    }

    @Test
    public void backDuringAScanAsksAndStopsIt() throws Exception {
        ScanMusicActivity scan = open(ScanMusicActivity.class, new Intent());
        scan.findViewById(R.id.scan_start).performClick();
        scan.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog ask = shown(CommonDialog.class, scan.getSupportFragmentManager());
        assertNotNull(ask);
        ask.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }
}
