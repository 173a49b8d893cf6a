/*
 * Drives the library screens end to end on the three-song library LibraryFixture scans: search,
 * the playlist picker, the song picker, both edit screens, the queue screen and a playlist page.
 * Each test opens a host activity and taps through rows, toolbar items, popup lists and dialogs,
 * settling after each step. It then checks the outcome in MusicManager or AudioController, not
 * only on screen. Screens that one activity starts are reached with next, which consumes each
 * started intent once, so a test claims them in the order they were started.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.fragment.MusicSetDetailFragment;
import com.prisario.music.activity.fragment.MusicSetFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MoveableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.db.MusicManager;
import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog;
import app.dialog.MusicMenuDialog2;
import app.dialog.NewPlaylistDialog;
import app.menu.PlaylistMenu;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Search, the playlist picker, the song picker and the playlist edit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryScreensTest extends LibraryFixture {

    /**
     * Titles of a set's songs, sorted so the assertions do not depend on the order the manager
     * returns.
     */
    private static List<String> songsOf(MusicSet set) {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusics(set)) {
            titles.add(music.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * A playlist by exact name among getMusicSets(false), the list createPlaylist adds to in these
     * tests; null if absent.
     */
    private static MusicSet playlist(String name) {
        for (MusicSet set : MusicManager.getInstance().getMusicSets(false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    /**
     * Each adapter item is compared to name with equals, so the adapter must return the label
     * strings themselves. performItemClick gets a null view and uses position i as both position
     * and id.
     */
    private static void clickItem(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void searchFindsByTitleArtistAndAlbumAndAnEmptyQueryListsNothing() throws Exception {
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        EditText query = search.findViewById(R.id.search_edit_text);
        // Before anything is typed, the list shows no rows.
        assertTrue(titles(list).isEmpty());
        query.setText("alp");
        settle();
        assertEquals(Collections.singletonList("Alpha"), titles(list));
        // Upper case ANN finds both of Ann's songs, so the match ignores case and covers the
        // artist. "south" then matches Alpha's album.
        query.setText("ANN");
        settle();
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(list));
        query.setText("south");
        settle();
        assertEquals(Collections.singletonList("Alpha"), titles(list));
        // Clearing the query empties the list rather than listing every song.
        query.setText("");
        settle();
        assertTrue(titles(list).isEmpty());
    }

    @Test
    public void aSearchResultTappedPlaysWithTheQueueTheSettingChooses() throws Exception {
        // With 1, the queue is limited to the search results: the "north" query leaves Bravo and
        // Charlie.
        MusicPreference.getInstance().setInt("queue_for_searching", 1);
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("north");
        settle();
        rowOf(list, "Charlie").performClick();
        settle();
        assertEquals("Charlie", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals(Arrays.asList("Bravo", "Charlie"), queue());

        // With 0, the same kind of tap queues the whole library, Alpha, Bravo and Charlie, while
        // the screen still lists only the north results.
        MusicPreference.getInstance().setInt("queue_for_searching", 0);
        rowOf(list, "Bravo").performClick();
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), queue());
    }

    @Test
    public void aSongGoesToAChosenPlaylistAndToANewOne() throws Exception {
        MusicManager.getInstance().createPlaylist("Gym");
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("alpha");
        settle();
        // A long press opens the song menu, whose add-to-list item starts the playlist picker.
        rowOf(list, "Alpha").performLongClick();
        settle();
        MusicMenuDialog menu = shown(MusicMenuDialog.class, search.getSupportFragmentManager());
        clickText(menu.getDialog().getWindow().getDecorView(), search.getString(R.string.add_to_list));
        settle();
        ActivityPlaylistSelect select = next(search, ActivityPlaylistSelect.class);
        clickItem(select, "Gym");
        settle();
        assertTrue(select.isFinishing());
        assertEquals(Collections.singletonList("Alpha"), songsOf(playlist("Gym")));

        // Starts the picker directly with every scanned song, so the new playlist receives all
        // three.
        ActivityPlaylistSelect.start(search, MusicManager.getInstance().getMusics(new MusicSet(-1)));
        select = next(search, ActivityPlaylistSelect.class);
        // The new-list row is matched by its label from resources, the same string the picker
        // lists.
        clickItem(select, select.getString(R.string.new_list));
        settle();
        NewPlaylistDialog create = shown(NewPlaylistDialog.class, select.getSupportFragmentManager());
        ((EditText) create.getDialog().findViewById(R.id.new_playlist_edittext)).setText("Party");
        create.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), songsOf(playlist("Party")));
    }

    @Test
    public void anAlbumsSongsGoToAChosenPlaylist() throws Exception {
        MusicManager.getInstance().createPlaylist("Gym");
        ActivitySearch host = open(ActivitySearch.class, new Intent());
        // Album North holds Bravo and Charlie, and both reach Gym through the set menu.
        setMenu(host, set(-5, "North"), R.string.add_to_list);
        ActivityPlaylistSelect select = next(host, ActivityPlaylistSelect.class);
        clickItem(select, "Gym");
        settle();
        assertEquals(Arrays.asList("Bravo", "Charlie"), songsOf(playlist("Gym")));
    }

    @Test
    public void librarySongsPickedAreAddedToThePlaylist() throws Exception {
        MusicSet gym = MusicManager.getInstance().createPlaylist("Gym");
        ActivitySearch host = open(ActivitySearch.class, new Intent());
        // The song picker opens for an existing playlist. The "ann" query filters its list to
        // Bravo and Charlie before they are tapped.
        ActivityMusicSelect.startForSet(host, gym);
        ActivityMusicSelect select = next(host, ActivityMusicSelect.class);
        RecyclerView list = select.findViewById(R.id.recyclerview);
        ((EditText) select.findViewById(R.id.search_edit_text)).setText("ann");
        settle();
        assertNotNull(rowOf(list, "Bravo"));
        assertNull(rowOf(list, "Alpha"));
        // A tap selects a row. Add in the toolbar then writes the selection into Gym and closes
        // the screen.
        rowOf(list, "Bravo").performClick();
        rowOf(list, "Charlie").performClick();
        settle();
        clickMenu((Toolbar) select.findViewById(R.id.toolbar), R.string.add);
        settle();
        assertTrue(select.isFinishing());
        assertEquals(Arrays.asList("Bravo", "Charlie"), songsOf(playlist("Gym")));
    }

    @Test
    public void playlistsDraggedKeepTheirNewOrder() throws Exception {
        MusicManager.getInstance().createPlaylist("One");
        MusicManager.getInstance().createPlaylist("Two");
        ActivitySearch host = open(ActivitySearch.class, new Intent());
        // Position 0 of the playlist menu opens the playlist edit screen; the null views and id 0
        // are all onItemClick receives.
        new PlaylistMenu(host).onItemClick(null, null, 0, 0);
        ActivityPlaylistEdit edit = next(host, ActivityPlaylistEdit.class);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        List<MusicSet> before = MusicManager.getInstance().getMusicSets(false);
        int one = before.indexOf(playlist("One"));
        int two = before.indexOf(playlist("Two"));
        // One and Two have to be adjacent for the single move below to exchange them.
        assertEquals(one + 1, two);
        ((MoveableAdapter) list.getAdapter()).onItemMove(one, two);
        // The clock moves 1600 ms so that work the move posted with a delay runs before the sets
        // are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        settle();
        List<MusicSet> after = MusicManager.getInstance().getMusicSets(false);
        assertEquals(two, after.indexOf(playlist("One")));
        assertEquals(one, after.indexOf(playlist("Two")));
    }

    @Test
    public void theQueueScreenPlaysRemovesAndClears() throws Exception {
        List<Music> songs = MusicManager.getInstance().getMusics(new MusicSet(-1));
        // Fills the queue with all three songs, with Alpha as the current one.
        AudioController.getInstance().setMusicWithSet(new MusicSet(-1), songs, songs.get(0), 1);
        settle();
        QueueListActivity queueScreen = open(QueueListActivity.class, new Intent());
        RecyclerView list = queueScreen.findViewById(R.id.recyclerview);
        // Queue rows number their titles from 1, and titles reads the numbered text.
        assertEquals(Arrays.asList("1. Alpha", "2. Bravo", "3. Charlie"), titles(list));
        rowOf(list, "3. Charlie").performClick();
        settle();
        assertEquals("Charlie", AudioController.getInstance().getCurrentMusic().getTitle());
        // Removing the second row renumbers the rest, so Charlie becomes 2.
        rowOf(list, "2. Bravo").findViewById(R.id.music_item_remove).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Charlie"), queue());
        assertEquals(Arrays.asList("1. Alpha", "2. Charlie"), titles(list));
        // A long press opens the row's menu: the heart, Play, Remove from queue.
        rowOf(list, "1. Alpha").performLongClick();
        settle();
        MusicMenuDialog2 menu = shown(MusicMenuDialog2.class, queueScreen.getSupportFragmentManager());
        // The heart puts Alpha into the set with id 1, checked below, before Play is tapped.
        menu.getDialog().findViewById(R.id.menu_dialog_favorite).performClick();
        clickText(menu.getDialog().getWindow().getDecorView(), queueScreen.getString(R.string.operation_play));
        settle();
        assertEquals("Alpha", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals(Collections.singletonList("Alpha"), songsOf(new MusicSet(1)));
        rowOf(list, "2. Charlie").performLongClick();
        settle();
        clickText(shown(MusicMenuDialog2.class, queueScreen.getSupportFragmentManager()).getDialog().getWindow().getDecorView(),
                queueScreen.getString(R.string.remove_from_queue));
        settle();
        assertEquals(Collections.singletonList("Alpha"), queue());
        // Clear asks first; the queue empties only once the confirm dialog's ok button is tapped.
        clickMenu((Toolbar) queueScreen.findViewById(R.id.toolbar), R.string.clear);
        settle();
        shown(CommonDialog.class, queueScreen.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertTrue(queue().isEmpty());
    }

    @Test
    public void aPlaylistsSongsDraggedInTheEditScreenKeepTheirOrder() throws Exception {
        MusicSet gym = MusicManager.getInstance().createPlaylist("Gym");
        // Gym holds all three songs before the page opens.
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusics(new MusicSet(-1)), gym.getId());
        // Playlist page (sorted by title) -> More -> Select.
        ActivityAlbumMusic page = open(ActivityAlbumMusic.class, new Intent().putExtra("KEY_MUSIC_SET", playlist("Gym")));
        page.findViewById(R.id.set_more).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        ActivityEdit edit = next(page, ActivityEdit.class);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(list));
        ((MoveableAdapter) list.getAdapter()).onItemMove(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        settle();
        // The playlist page beneath the edit screen, not the edit screen itself, has to show the
        // new order.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles((RecyclerView) page.findViewById(R.id.recyclerview)));
    }

    @Test
    public void songsRemovedFromFavouritesAndMostPlayedLeaveTheEditScreen() throws Exception {
        // Each song becomes a favourite and gets one recorded play, so both sets start with all
        // three.
        for (Music music : MusicManager.getInstance().getMusics(new MusicSet(-1))) {
            MusicManager.getInstance().insertFavorite(music.getId(), 1);
            MusicManager.getInstance().recordPlay(music.getId());
        }
        ActivitySearch host = open(ActivitySearch.class, new Intent());
        // Favourites: the heart is Remove.
        ActivityEdit.start(host, new MusicSet(1), null);
        ActivityEdit edit = next(host, ActivityEdit.class);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        // Bravo is selected first, so the heart and then the ok button remove only Bravo.
        rowOf(list, "Bravo").performClick();
        edit.findViewById(R.id.main_info_favourite).performClick();
        settle();
        shown(CommonDialog.class, edit.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(list));
        // Most played: More -> Remove.
        ActivityEdit.start(host, new MusicSet(-11), null);
        edit = next(host, ActivityEdit.class);
        list = edit.findViewById(R.id.recyclerview);
        // Alpha is selected, then position 1 of the More popup removes it once the dialog is
        // confirmed.
        rowOf(list, "Alpha").performClick();
        edit.findViewById(R.id.main_info_more).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        settle();
        shown(CommonDialog.class, edit.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(list));
    }

    @Test
    public void aPlaylistPageCountsItsSongsButNotItsShuffleRow() throws Exception {
        MusicSet mix = MusicManager.getInstance().createPlaylist("Mix");
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusics(new MusicSet(-1)), mix.getId());
        ActivityAlbumMusic page = open(ActivityAlbumMusic.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", mix));
        MusicSetFragment songs = attached(MusicSetFragment.class,
                attached(MusicSetDetailFragment.class, page.getSupportFragmentManager()).getChildFragmentManager());
        // The count of 3 is read from the set in the arguments of the songs fragment, which sits
        // inside the detail fragment's child manager; the shuffle row is not counted.
        assertEquals(3, ((MusicSet) songs.getArguments().getParcelable("set")).getMusicCount());
    }
}
