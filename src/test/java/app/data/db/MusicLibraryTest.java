/*
 * End-to-end tests of MusicManager, each driven through the activities, menus and dialogs that
 * call it rather than through the manager alone. setUp resets the app with freshApp and then
 * writes a small library into a temporary folder, with the tags, duration, size and modification
 * time of each file fed to Robolectric's retriever and media-player shadows. Most tests start from
 * scanned(), then look songs up by title in set -1 (the songs field) and compare title lists with
 * titles(). The menus are driven by item position; the position maps in the comments are what each
 * click relies on. settle() runs after each UI action so that posted and background work finishes
 * before anything is asserted.
 */
package app.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.LibraryFixture;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MoveableAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.dialog.CommonDialog;
import app.dialog.DirectoryRestoreDialog;
import app.dialog.MusicSetMenuDialog;
import app.dialog.PlaylistLimitDialog;
import app.dialog.RecoveryListDialog;
import app.dialog.action.ActionData;
import app.menu.MusicItemMenu;
import app.menu.MusicSetSortMenu;
import app.menu.PlaylistMenu;
import app.util.MusicPreference;
import app.util.StoragePaths;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The library's jobs, each through the screens, menus and dialogs that call it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest extends LibraryFixture {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counts the files written by audio(), giving each one a later modification time than the one
     * before; only the relative order matters to the date sort and the limit test.
     */
    private static int created;
    private File music;
    private MusicManager manager;
    /**
     * Set -1. The tests read it as the whole visible library and look songs up in it by title.
     */
    private final MusicSet songs = new MusicSet(-1);

    /** In place of the fixture's library, this test's own. */
    @Before
    @Override
    public void setUp() throws Exception {
        // Replaces the fixture's setup: the app is reset first, then this class builds its own
        // library on disk.
        freshApp();
        manager = MusicManager.getInstance();
        music = library();
    }

    /** Writes an audio file of the given size whose tags the retriever shadow reports. */
    private static void audio(File dir, String name, int size, String title, String artist, String album, int durationMs,
                              String year, String track) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        // Each file is stamped one second after the previous one. With a counter at 0, b.mp3 gets
        // base + 1000 ms and a.mp3 base + 2000 ms, so the write order in library() is also the
        // date order: Bravo, alpha, Charlie, Tiny, Short, Delta, Echo.
        file.setLastModified(1600000000000L + 1000L * ++created);
        // The metadata is keyed by the file's path, so the shadows report these values only when
        // the app reads this exact path.
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, track);
        // The player shadow also needs the duration, for code that asks the player rather than the
        // retriever.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Four songs in /music (one tiny, one short), one in /music/secret, one in /other. */
    private File library() throws IOException {
        File root = folder.getRoot();
        File dir = new File(root, "music");
        // The values are picked so that every sort style gives its own order. Sizes are 100000,
        // 200000, 200000, 300000 and 900000 bytes; years are 1990, 1999, 2001, 2005 and 2010;
        // artists Amy and Zed; albums One and Two.
        audio(dir, "b.mp3", 300000, "Bravo", "Zed", "Two", 200000, "1999", "2/5");
        audio(dir, "a.mp3", 100000, "alpha", "Amy", "One", 180000, "2005", "3");
        audio(dir, "c.flac", 900000, "Charlie", "Amy", "One", 240000, "1990", "1");
        // At 1000 bytes this file falls under the scan's size filter.
        audio(dir, "tiny.mp3", 1000, "Tiny", "Amy", "One", 200000, null, null);
        // At 30000 ms this file falls under the 60-second filter.
        audio(dir, "short.mp3", 100000, "Short", "Amy", "One", 30000, null, null);
        audio(new File(dir, "secret"), "d.mp3", 200000, "Delta", "Zed", "Two", 190000, "2001", null);
        audio(new File(root, "other"), "e.mp3", 200000, "Echo", "Zed", "Two", 190000, "2010", null);
        // A non-audio file. The first scan of this folder reports 4 songs, so this file is not
        // picked up.
        new File(dir, "notes.txt").createNewFile();
        return dir;
    }

    /** The fixture's library: the two folders scanned without the tiny and the short file. */
    private void scanned() {
        // Excludes short.mp3. tiny.mp3 is also missing from the result, and the tests below then
        // see five songs: alpha, Bravo, Charlie, Delta and Echo.
        MusicPreference.getInstance().setIgnore60secondsMusic(true);
        manager.scanMusic(Arrays.asList(music.getPath(), new File(folder.getRoot(), "other").getPath()));
    }

    private List<String> titles(MusicSet set) {
        List<String> list = new ArrayList<>();
        for (Music m : manager.getMusics(set)) {
            list.add(m.getTitle());
        }
        return list;
    }

    /**
     * Searches set -1 only, so it returns null for a song that is hidden or was never scanned.
     */
    private Music song(String title) {
        for (Music m : manager.getMusics(songs)) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    private MusicSet playlist(String name, String... titles) {
        MusicSet set = manager.createPlaylist(name);
        // Sets the playlist's style to "sort", the style under which the tests read back the
        // playlist's stored order, before any songs are added.
        MusicPreference.getInstance().setSortStyle(set.getId(), "sort");
        for (String title : titles) {
            // Adds the songs one call at a time, so the stored order is the order of the
            // arguments.
            manager.addMusicsToSet(Collections.singletonList(song(title)), set.getId());
        }
        return set;
    }

    /** The batch screen on a set, with one song picked. */
    private ActivityEdit edit(MusicSet set, Music picked) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", picked);
        return open(ActivityEdit.class, intent);
    }

    /** Shows the confirm dialog of the given action and presses OK. */
    private static void confirm(FragmentActivity activity, int action, ActionData data) throws Exception {
        // The first settle lets the dialog attach so that shownAnywhere can find it, and the
        // second lets the confirmed action run before the caller asserts.
        CommonDialog.newInstanceWithData(action, data).show(activity.getSupportFragmentManager(), null);
        settle();
        shownAnywhere(CommonDialog.class, activity.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
    }

    @Test
    public void theScanScreenScansTheChosenFolderWithItsFilters() throws Exception {
        Activity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        // The size filter starts ticked; the duration filter is ticked by hand.
        assertTrue(((CheckBox) scan.findViewById(R.id.scan_ignore_size)).isChecked());
        ((CheckBox) scan.findViewById(R.id.scan_ignore_duration)).setChecked(true);
        scan.findViewById(R.id.scan_specified_folder).performClick();
        // The folder button starts a chooser for a result. The test answers that request itself
        // with one path under "selectPaths", the extra the screen reads.
        Intent chooser = shadowOf(scan).getNextStartedActivityForResult().intent;
        Intent chosen = new Intent().putStringArrayListExtra("selectPaths", new ArrayList<>(Collections.singletonList(music.getPath())));
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, chosen);
        // The scan runs in the background. The loop settles up to 20 times, stopping as soon as
        // the start button is enabled again.
        for (int i = 0; i < 20 && !scan.findViewById(R.id.scan_start).isEnabled(); i++) {
            settle();
        }
        // Four found: alpha, Bravo and Charlie, plus Delta from the secret subfolder, so the scan
        // descends into subfolders. tiny.mp3 and short.mp3 are filtered out and notes.txt is not
        // audio.
        assertEquals(scan.getString(R.string.scan_found, 4), ((TextView) scan.findViewById(R.id.scan_result)).getText().toString());
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie", "Delta"), titles(songs));
        assertFalse(song("alpha").isInMediaStore());
        assertEquals(180000, song("alpha").getDuration());

        // A rescan with the filters off keeps the ids and takes the small files in.
        int alpha = song("alpha").getId();
        ((CheckBox) scan.findViewById(R.id.scan_ignore_size)).setChecked(false);
        ((CheckBox) scan.findViewById(R.id.scan_ignore_duration)).setChecked(false);
        // Delivering the same chooser result again starts a second scan, this time with both
        // filters unticked.
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, chosen);
        // Polls until all six files in the folder tree are counted or 20 settles have run.
        for (int i = 0; i < 20 && manager.getCount(-1) < 6; i++) {
            settle();
        }
        assertEquals(6, manager.getCount(-1));
        // The rescan keeps the id of a song that was already in the library.
        assertEquals(alpha, song("alpha").getId());
    }

    @Test
    public void aHiddenFolderOrSongLeavesTheLibraryUntilTheHiddenListUnhidesIt() throws Exception {
        scanned();
        MusicSet secret = null;
        // If more than one set ends with "secret", the last one wins.
        for (MusicSet set : manager.getMusicSets(-6)) {
            if (set.getPath().endsWith("secret")) {
                secret = set;
            }
        }
        ActivityEdit activity = edit(songs, null);
        MusicSetMenuDialog.newInstance(secret, false).show(activity.getSupportFragmentManager(), null);
        settle();
        // Hides the folder through the set menu's text item.
        clickText(shownAnywhere(MusicSetMenuDialog.class, activity.getSupportFragmentManager()).getDialog().getWindow().getDecorView(),
                activity.getString(R.string.dlg_hide_folder));
        settle();
        // 0 add to list, 1 equalizer, 2 album, 3 artist, 4 details, 5 artwork, 6 ringtone, 7 hide
        new MusicItemMenu(activity, song("Echo")).onItemClick(null, null, 7, 7);
        settle();
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie"), titles(songs));
        // Only Delta lived in the hidden folder, so it moves to set -14, while Echo, which was
        // hidden as a single song, does not appear there.
        assertEquals(Collections.singletonList("Delta"), titles(new MusicSet(-14)));

        // The hidden list shows the folder and the song; the song's icon unhides it.
        ActivityHiddenFolders hidden = open(ActivityHiddenFolders.class, null);
        RecyclerView list = hidden.findViewById(R.id.recyclerview);
        assertEquals(4, list.getAdapter().getItemCount());
        // The last of the four rows is Echo; its icon unhides it.
        list.getChildAt(3).findViewById(R.id.music_item_menu).performClick();
        settle();
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie", "Echo"), titles(songs));

        // Restoring a song of a hidden folder from the directory browser unhides its folder.
        Music delta = null;
        // Delta is no longer in set -1, so it is looked up in set -16. The loop keeps the last row
        // titled Delta.
        for (Music m : manager.getMusics(new MusicSet(-16))) {
            delta = "Delta".equals(m.getTitle()) ? m : delta;
        }
        DirectoryRestoreDialog.newInstance(delta).show(activity.getSupportFragmentManager(), null);
        settle();
        shownAnywhere(DirectoryRestoreDialog.class, activity.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_directory_restore).performClick();
        settle();
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie", "Delta", "Echo"), titles(songs));
    }

    @Test
    public void theSortMenuOrdersTheSongsByEachStyle() throws Exception {
        scanned();
        ActivityEdit activity = edit(songs, null);
        // 0 header, 1 title, 2 title reversed, 3 year, 4 artist, 5 album, 6 folder, 7 date,
        // 8 size, 9 random, 10 reverse
        MusicSetSortMenu menu = new MusicSetSortMenu(activity, songs);
        // Size ascending: alpha 100000, Delta and Echo 200000 each (kept in that order), Bravo
        // 300000, Charlie 900000.
        menu.onItemClick(null, null, 8, 8);
        assertEquals(Arrays.asList("alpha", "Delta", "Echo", "Bravo", "Charlie"), titles(songs));
        // Reverse flips whatever order is current, here the size order.
        menu.onItemClick(null, null, 10, 10);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Delta", "Echo", "alpha"), titles(songs));
        // Artist: Amy (alpha, Charlie) comes before Zed (Bravo, Delta, Echo).
        menu.onItemClick(null, null, 4, 4);
        assertEquals(Arrays.asList("alpha", "Charlie", "Bravo", "Delta", "Echo"), titles(songs));
        // Album: One holds alpha and Charlie and Two holds the rest, so the order matches the
        // artist order.
        menu.onItemClick(null, null, 5, 5);
        assertEquals(Arrays.asList("alpha", "Charlie", "Bravo", "Delta", "Echo"), titles(songs));
        // Folder: the three songs in /music come first, then Delta in /music/secret, then Echo in
        // /other.
        menu.onItemClick(null, null, 6, 6);
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie", "Delta", "Echo"), titles(songs));
        // Date follows the stamps from audio(): b.mp3 was written before a.mp3, so Bravo comes
        // first.
        menu.onItemClick(null, null, 7, 7);
        assertEquals(Arrays.asList("Bravo", "alpha", "Charlie", "Delta", "Echo"), titles(songs));
        // Year ascending: 1990 Charlie, 1999 Bravo, 2001 Delta, 2005 alpha, 2010 Echo.
        menu.onItemClick(null, null, 3, 3);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Delta", "alpha", "Echo"), titles(songs));
        menu.onItemClick(null, null, 9, 9);
        settle();
        // A random order cannot be predicted, so only the count is checked.
        assertEquals(5, titles(songs).size());
        // An album lists its songs by track number.
        assertEquals(Arrays.asList("Charlie", "alpha"), titles(manager.getMusicSets(-5).get(0)));

        // A playlist sorted from the menu stores that order as its own.
        MusicSet list = playlist("Road", "Echo", "Charlie", "alpha");
        // Position 1 sorts the playlist by title.
        new MusicSetSortMenu(activity, list).onItemClick(null, null, 1, 1);
        settle();
        // Switching back to "sort" still shows the title order, so the menu wrote that order into
        // the playlist itself.
        MusicPreference.getInstance().setSortStyle(list.getId(), "sort");
        assertEquals(Arrays.asList("alpha", "Charlie", "Echo"), titles(list));
    }

    @Test
    public void theBatchScreenAddsFavouritesAtTheTopOrEndAsSetAndRemovesThem() throws Exception {
        scanned();
        MusicSet favourites = new MusicSet(1);
        // Under the "sort" style, favourites read back in their stored order, so the add position
        // can be seen.
        MusicPreference.getInstance().setSortStyle(1, "sort");
        edit(songs, song("alpha")).findViewById(R.id.main_info_favourite).performClick();
        settle();
        edit(songs, song("Charlie")).findViewById(R.id.main_info_favourite).performClick();
        settle();
        // The first two songs went to the end (alpha, then Charlie). From here new songs go to the
        // top, which puts Bravo first.
        MusicPreference.getInstance().setPlaylistAddPosition(0);
        edit(songs, song("Bravo")).findViewById(R.id.main_info_favourite).performClick();
        settle();
        assertEquals(Arrays.asList("Bravo", "alpha", "Charlie"), titles(favourites));
        assertTrue(song("Bravo").isFavorite());
        // Adding a song that is already in favourites changes nothing and shows the "contains"
        // toast.
        edit(songs, song("alpha")).findViewById(R.id.main_info_favourite).performClick();
        settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.list_contains_music), ShadowToast.getTextOfLatestToast());

        // Opened on favourites, the same button removes the song, but only after the confirm
        // dialog's OK.
        ActivityEdit inFavourites = edit(favourites, song("alpha"));
        inFavourites.findViewById(R.id.main_info_favourite).performClick();
        settle();
        shownAnywhere(CommonDialog.class, inFavourites.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(favourites));
        assertFalse(song("alpha").isFavorite());
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is a MoveableAdapter; returns
     * null if there is none.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MoveableAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drag(Activity activity, int from, int to) throws Exception {
        ((MoveableAdapter) list(activity.getWindow().getDecorView()).getAdapter()).onItemMove(from, to);
        // Moves the main looper's clock 1.6 s ahead so that work posted with a delay up to that
        // long runs before the settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        settle();
    }

    @Test
    public void draggingInThePlaylistPageOrTheBatchScreenSavesThePlaylistOrder() throws Exception {
        scanned();
        MusicSet list = playlist("Road", "alpha", "Bravo", "Charlie");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", list);
        Activity page = open(ActivityAlbumMusic.class, intent);
        // Row 0 is the shuffle header.
        drag(page, 1, 3);
        // The move swaps rows 1 and 3, that is alpha and Charlie: alpha, Bravo, Charlie becomes
        // Charlie, Bravo, alpha.
        assertEquals(Arrays.asList("Charlie", "Bravo", "alpha"), titles(list));
        // The batch screen has no header row, so 0 and 1 are the first two songs: swapping them
        // gives Bravo, Charlie, alpha.
        drag(edit(list, null), 0, 1);
        assertEquals(Arrays.asList("Bravo", "Charlie", "alpha"), titles(list));
    }

    @Test
    public void playedSongsFillTheRecentAndMostPlayedListsAndRemoveResetsTheMatchingOne() throws Exception {
        scanned();
        edit(songs, song("alpha")).findViewById(R.id.main_info_play).performClick();
        settle();
        ActivityEdit activity = edit(songs, song("Bravo"));
        activity.findViewById(R.id.main_info_play).performClick();
        // Several settles give the second playback time to be recorded in both sets.
        for (int i = 0; i < 5; i++) {
            settle();
        }
        assertEquals(Arrays.asList("alpha", "Bravo"), titles(new MusicSet(-2)));
        assertEquals(Arrays.asList("alpha", "Bravo"), titles(new MusicSet(-11)));
        // Action 2 on set -11 with one song removes alpha from that set only; set -2 still holds
        // both songs.
        confirm(activity, 2, new ActionData().setMusicSet(new MusicSet(-11)).setMusic(song("alpha")));
        assertEquals(Collections.singletonList("Bravo"), titles(new MusicSet(-11)));
        assertEquals(2, titles(new MusicSet(-2)).size());
        // The same action given a list of songs on set -2 removes Bravo there and leaves set -11
        // as it was.
        confirm(activity, 2, new ActionData().setMusicSet(new MusicSet(-2)).setMusics(Arrays.asList(song("Bravo"))));
        assertEquals(Collections.singletonList("alpha"), titles(new MusicSet(-2)));
        assertEquals(Collections.singletonList("Bravo"), titles(new MusicSet(-11)));
    }

    @Test
    public void clearingAPlaylistEmptiesItAndDeleteEmptyListsRemovesIt() throws Exception {
        scanned();
        MusicSet road = playlist("Road", "alpha", "Bravo");
        playlist("Keep", "Echo");
        ActivityEdit activity = edit(songs, null);
        // Action 4 empties the playlist but keeps it.
        confirm(activity, 4, new ActionData().setMusicSet(road));
        assertTrue(titles(road).isEmpty());
        // 0 select, 1 sort by, 2 new list, 3 backup, 4 recovery, 5 delete empty lists
        new PlaylistMenu(activity).onItemClick(null, null, 5, 5);
        settle();
        List<MusicSet> left = manager.getMusicSets(false);
        assertEquals(1, left.size());
        assertEquals("Keep", left.get(0).getName());
        // Nothing is empty the second time, so the failure toast is shown.
        new PlaylistMenu(activity).onItemClick(null, null, 5, 5);
        settle();
        assertEquals(activity.getString(R.string.list_delete_empty_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackupFromThePlaylistMenuIsRestoredFromTheRecoveryList() throws Exception {
        scanned();
        MusicSet road = playlist("Road", "Charlie", "alpha");
        // A favourite is added too, so the backup can be checked to cover favourites as well as
        // playlists.
        manager.addMusicsToSet(Collections.singletonList(song("Bravo")), 1);
        ActivityEdit activity = edit(songs, null);
        new PlaylistMenu(activity).onItemClick(null, null, 3, 3);
        settle();
        assertEquals(activity.getString(R.string.list_backup_succeed), ShadowToast.getTextOfLatestToast());

        manager.deleteMusicSet(road);
        // Deletes the playlist and clears favourites so that the restore has something to bring
        // back.
        manager.clearMusicSet(new MusicSet(1));
        new PlaylistMenu(activity).onItemClick(null, null, 4, 4);
        settle();
        ListView backups = shownAnywhere(RecoveryListDialog.class, activity.getSupportFragmentManager()).getDialog().findViewById(R.id.music_add_listview);
        // Exactly one backup file has been written so far.
        assertEquals(1, backups.getAdapter().getCount());
        backups.performItemClick(null, 0, 0);
        settle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.list_recovery_succeed)));
        MusicSet restored = manager.getMusicSets(false).get(0);
        assertEquals("Road", restored.getName());
        // The restored list gets a new set, so its sort style has to be set again before its
        // stored order can be read.
        MusicPreference.getInstance().setSortStyle(restored.getId(), "sort");
        assertEquals(Arrays.asList("Charlie", "alpha"), titles(restored));
        assertEquals(Collections.singletonList("Bravo"), titles(new MusicSet(1)));
        // The restore leaves the player's list at the five scanned songs.
        assertEquals(5, AudioController.getInstance().getMusicList(false).size());

        // A broken backup file is refused and changes nothing.
        File broken = new File(StoragePaths.backupsDir, "broken.json");
        FileOutputStream out = new FileOutputStream(broken);
        // A single "{" is not valid JSON.
        out.write("{".getBytes("UTF-8"));
        out.close();
        // Stamped a minute ahead so that it is the newest backup, the one the test expects at row
        // 0.
        broken.setLastModified(System.currentTimeMillis() + 60000);
        new PlaylistMenu(activity).onItemClick(null, null, 4, 4);
        settle();
        backups = shownAnywhere(RecoveryListDialog.class, activity.getSupportFragmentManager()).getDialog().findViewById(R.id.music_add_listview);
        backups.performItemClick(null, 0, 0);
        settle();
        assertEquals(activity.getString(R.string.list_recovery_failed), ShadowToast.getTextOfLatestToast());
        // The failed restore leaves the one restored list untouched.
        assertEquals(1, manager.getMusicSets(false).size());
    }

    @Test
    public void theLimitDialogCutsRecentlyAddedToTheNewestAndRefusesANonPositiveSize() throws Exception {
        scanned();
        // Before the limit, set -3 holds all five scanned songs.
        assertEquals(5, titles(new MusicSet(-3)).size());
        ActivityEdit activity = edit(songs, null);
        PlaylistLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        settle();
        android.app.Dialog dialog = shownAnywhere(PlaylistLimitDialog.class, activity.getSupportFragmentManager()).getDialog();
        ((ViewGroup) dialog.findViewById(R.id.playlist_limit_container)).getChildAt(7).performClick();
        TextView size = dialog.findViewById(R.id.playlist_limit_edittext);
        size.setText("0");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // A size of 0 is refused with a toast.
        assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        size.setText("2");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settle();
        // With a limit of 2, Delta and Echo remain: they were written last and so carry the latest
        // modification times.
        assertEquals(Arrays.asList("Delta", "Echo"), titles(new MusicSet(-3)));
    }
}
