/*
 * Drives the folder browser, the hidden-folder screens and the scan screens against
 * LibraryFixture's library, which the assertions show as Rock holding Alpha and Bravo and Jazz
 * holding Charlie. Each test opens its screen and clicks rows found by their text. After each step
 * it calls settle() so that results reach the lists before the next lookup. Results are checked
 * through two sorted views of MusicManager: library() for song titles and folderNames() for folder
 * names. Because both views are sorted, the checks do not depend on the order the manager returns.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.data.db.MusicManager;
import app.dialog.CommonDialog;
import app.dialog.DirectoryRestoreDialog;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The folder browser, hidden folders and the scan screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanAndFoldersTest extends LibraryFixture {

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
            // getName() keeps only the last path segment, so a set whose path ends in Music/Rock
            // yields "Rock".
            names.add(new File(set.getPath()).getName());
        }
        Collections.sort(names);
        return names;
    }

    /** The folder browser's list, walked down to the Music folder. */
    private static RecyclerView musicFolder(ActivityMusicDirectory directory) throws Exception {
        // The browser reuses this RecyclerView as it descends. Each click replaces its rows, so
        // the list returned here shows the Music folder's contents.
        RecyclerView list = directory.findViewById(R.id.recyclerview);
        // settle() after each click lets the next level's rows arrive before the next rowOf looks
        // for them.
        rowOf(list, directory.getString(R.string.internal_storage)).performClick();
        settle();
        rowOf(list, "Music").performClick();
        settle();
        return list;
    }

    @Test
    public void theFolderBrowserWalksDownAndBackAndPlaysASong() throws Exception {
        ActivityMusicDirectory directory = open(ActivityMusicDirectory.class, new Intent());
        RecyclerView list = musicFolder(directory);
        assertNotNull(rowOf(list, "Jazz"));
        rowOf(list, "Rock").performClick();
        settle();
        assertNotNull(rowOf(list, "Bravo.mp3"));
        rowOf(list, "Bravo.mp3").performClick();
        settle();
        // Playing from a folder queues only that folder's songs, as the queue of Alpha and Bravo
        // shows; Charlie from Jazz is absent.
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals(Arrays.asList("Alpha", "Bravo"), queue());
        // Back inside a subfolder returns to the parent level, the Music folder with Jazz, instead
        // of finishing the activity.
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
        // The add screen is opened through the toolbar item with this title, and next() returns
        // the ActivityHiddenFoldersAdd that was started.
        clickMenu((Toolbar) hidden.findViewById(R.id.toolbar), R.string.add_hidden_folders);
        ActivityHiddenFoldersAdd add = next(hidden, ActivityHiddenFoldersAdd.class);
        RecyclerView folders = add.findViewById(R.id.recyclerview);
        rowOf(folders, "Rock").performClick();
        settle();
        // Saving finishes the add screen and removes Rock from both views at once: its two songs
        // and its folder entry.
        assertTrue(((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0));
        settle();
        assertTrue(add.isFinishing());
        assertEquals(Collections.singletonList("Charlie"), library());
        assertEquals(Collections.singletonList("Jazz"), folderNames());
        assertNotNull(rowOf(hiddenList, "Rock"));

        // The row's menu button in the hidden list unhides the folder directly. It restores the
        // songs and the folder entry and empties the list.
        rowOf(hiddenList, "Rock").findViewById(R.id.music_item_menu).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), library());
        assertEquals(Arrays.asList("Jazz", "Rock"), folderNames());
        assertEquals(0, hiddenList.getAdapter().getItemCount());

        clickMenu((Toolbar) hidden.findViewById(R.id.toolbar), R.string.add_hidden_folders);
        add = next(hidden, ActivityHiddenFoldersAdd.class);
        Toolbar toolbar = add.findViewById(R.id.toolbar);
        // menu_switch turns the add screen's list from folders to songs, so this pass hides the
        // single song Charlie.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_switch, 0));
        settle();
        RecyclerView songs = add.findViewById(R.id.recyclerview);
        rowOf(songs, "Charlie").performClick();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0));
        settle();
        assertEquals(Arrays.asList("Alpha", "Bravo"), library());
        // The hidden list shows the hidden song under its title, and its menu button brings it
        // back the same way as a folder.
        rowOf(hiddenList, "Charlie").findViewById(R.id.music_item_menu).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), library());
    }

    @Test
    public void aScanOfAChosenFolderAddsItsSongs() throws Exception {
        File fresh = new File(Environment.getExternalStorageDirectory(), "New");
        // Sub stays empty, so the chosen folder also holds a subfolder without songs.
        new File(fresh, "Sub").mkdirs();
        song(fresh, "Delta", "Cid", "East", 4);
        // under the 50 KB the scan ignores by default
        new FileOutputStream(new File(fresh, "Tiny.mp3")).close();
        ScanMusicActivity scan = open(ScanMusicActivity.class, new Intent());
        // The button starts ScanSettingActivity for a result. The test builds that activity from
        // the captured intent, then hands its result back with receiveResult.
        scan.findViewById(R.id.scan_specified_folder).performClick();
        Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
        ScanSettingActivity setting = open(ScanSettingActivity.class, request);
        RecyclerView list = setting.findViewById(R.id.recyclerview);
        rowOf(list, setting.getString(R.string.internal_storage)).performClick();
        settle();
        // The checkbox of New marks it as the folder to scan. path_start then finishes the picker
        // with its result.
        rowOf(list, "New").findViewById(R.id.scan_setting_item_checkbox).performClick();
        setting.findViewById(R.id.scan_setting_path_start).performClick();
        assertTrue(setting.isFinishing());
        shadowOf(scan).receiveResult(request, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        // Polls for up to 20 settle() rounds until the scan has stored Delta. The extra settle()
        // after the loop lets the result text catch up.
        for (int i = 0; i < 20 && !library().contains("Delta"); i++) {
            settle();
        }
        settle();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), library());
        // A count of 1 means only Delta was found, not the empty Tiny.mp3.
        assertEquals(scan.getString(R.string.scan_found, 1), ((TextView) scan.findViewById(R.id.scan_result)).getText().toString());
    }

    @Test
    public void aRescanDropsASongDeletedOutsideTheAppFromTheQueueAndPlaysOn() throws Exception {
        List<Music> songs = MusicManager.getInstance().getMusics(new MusicSet(-1));
        AudioController.getInstance().setMusicWithSet(new MusicSet(-1), songs, songs.get(0), 1);
        settle();
        // Only the file on disk is removed. The library still lists Alpha until the scan notices
        // it is missing.
        assertTrue(new File(rock, "Alpha.mp3").delete());
        ScanMusicActivity scan = open(ScanMusicActivity.class, new Intent());
        scan.findViewById(R.id.scan_start).performClick();
        // Polls for up to 20 settle() rounds until the queue no longer holds Alpha.
        for (int i = 0; i < 20 && queue().contains("Alpha"); i++) {
            settle();
        }
        assertEquals(Arrays.asList("Bravo", "Charlie"), library());
        assertEquals(Arrays.asList("Bravo", "Charlie"), queue());
        // Playback carries on with Bravo, the first song left in the queue.
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void backDuringAScanAsksAndStopsIt() throws Exception {
        ScanMusicActivity scan = open(ScanMusicActivity.class, new Intent());
        scan.findViewById(R.id.scan_start).performClick();
        scan.onBackPressed();
        // Idling the main looper commits the dialog fragment so shown() can find it.
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog ask = shown(CommonDialog.class, scan.getSupportFragmentManager());
        assertNotNull(ask);
        // Confirming the dialog stops the scan and finishes the screen.
        ask.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void theFolderBrowserRestoresARemovedSongAndAHiddenFolder() throws Exception {
        MusicManager manager = MusicManager.getInstance();
        // Removes the first song the manager returns from the library only. Its file stays, which
        // is why the browser below still lists Alpha.mp3.
        manager.deleteMusics(manager.getMusics(new MusicSet(-1)).subList(0, 1));
        // A set with id -6 carrying Jazz's path names that folder for setFolderHidden.
        // folderNames() reads the same kind of set.
        MusicSet jazzSet = new MusicSet(-6);
        jazzSet.setPath(jazz.getPath());
        manager.setFolderHidden(jazzSet, true);
        assertEquals(Collections.singletonList("Bravo"), library());
        ActivityMusicDirectory directory = open(ActivityMusicDirectory.class, new Intent());
        RecyclerView list = musicFolder(directory);
        rowOf(list, "Rock").performClick();
        settle();
        rowOf(list, "Alpha.mp3").performClick();
        settle();
        // Clicking a song that is missing from the library shows DirectoryRestoreDialog instead of
        // playing it.
        DirectoryRestoreDialog restore = shown(DirectoryRestoreDialog.class, directory.getSupportFragmentManager());
        restore.getDialog().findViewById(R.id.dialog_directory_restore).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Bravo"), library());

        directory.onBackPressed();
        settle();
        rowOf(list, "Jazz").performClick();
        settle();
        rowOf(list, "Charlie.mp3").performClick();
        settle();
        restore = shown(DirectoryRestoreDialog.class, directory.getSupportFragmentManager());
        // Charlie is hidden through its folder, so the dialog offers no delete entry. Restore
        // brings the song back by unhiding it.
        assertEquals(View.GONE, restore.getDialog().findViewById(R.id.dialog_directory_delete).getVisibility());
        restore.getDialog().findViewById(R.id.dialog_directory_restore).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), library());
    }
}
