/*
 * Exercises the main screen on a small library of three songs: the library tabs, playing and
 * queueing, playlists and favourites, the drawer, menus and popups, sharing, home-screen
 * shortcuts, skins and settings. Before each test the app is marked uninitialised and MainActivity
 * is opened fresh. Views are found by their visible texts: texts collects shown TextView strings,
 * collect gathers shown RecyclerViews inner first, and row takes the first list child holding a
 * title. Drawer and pager slides are advanced by frames(), which steps the main looper's clock and
 * calls computeScroll by hand. Results are read back from MusicManager, AudioController and the
 * shadow's record of started intents.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.AppHolder;
import com.prisario.music.activity.fragment.GuideFragment;
import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioHelper;
import com.prisario.music.view.recycle.MoveableAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.music.model.theme.SkinTheme;
import app.core.music.model.theme.ThemeSkinStore;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.data.db.MusicManager;
import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog;
import app.dialog.MusicSetMenuDialog;
import app.dialog.NewPlaylistDialog;
import app.dialog.PlayQueueDialog;
import app.dialog.PlaylistLimitDialog;
import app.dialog.RecoveryListDialog;
import app.dialog.ResumePlayDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.TabManagerDialog;
import app.menu.MusicItemMenu;
import app.menu.MusicSetSortMenu;
import app.util.MusicPreference;
import app.util.MusicSetUtil;
import app.util.StoragePaths;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest extends LibraryFixture {

    /**
     * The main screen opened before each test; the row, shown, tab and popup helpers read from it.
     */
    private MainActivity activity;

    /** The launcher starts the app itself. */
    @Before
    public void openMain() throws Exception {
        // The flag is cleared before opening, so MainActivity runs its first start and sets the
        // flag again, which the relaunch test checks with isInitialized.
        AppHolder.getInstance().setInitialized(false);
        activity = open(MainActivity.class, null);
    }

    /**
     * Walks the tree depth-first and adds the text of each shown TextView; a hidden view is
     * skipped with its whole subtree, so texts on other pages never count. Buttons and edit boxes
     * are TextViews too and are collected.
     */
    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row of a shown list whose texts include the given one. */
    private View row(String text) {
        // Searching only the fragment container keeps toolbar and mini-player texts from matching.
        return row(activity.findViewById(R.id.main_fragment_container), text);
    }

    /**
     * Checks the shown lists in the order collect returns them and returns the first row whose
     * texts include the given one. Only rows laid out as children are seen, so a title scrolled
     * off screen gives null, which the location-button test relies on.
     */
    private static View row(View root, String text) {
        List<RecyclerView> lists = new ArrayList<>();
        collect(root, lists);
        for (RecyclerView list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> rowTexts = new ArrayList<>();
                texts(list.getChildAt(i), rowTexts);
                if (rowTexts.contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Inner lists first: the library's pages sit in ViewPager2's own RecyclerView. */
    private static void collect(View view, List<RecyclerView> out) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // Adding a list after recursing into its children is what gives the inner-first order;
        // shownSongs takes element 0 on that basis.
        if (view instanceof RecyclerView && view.isShown()) {
            out.add((RecyclerView) view);
        }
    }


    /**
     * Dialogs of other screens are looked up with shownAnywhere and that screen's own fragment
     * manager instead.
     */
    private <T extends DialogFragment> T shown(Class<T> type) {
        return shownAnywhere(type, activity.getSupportFragmentManager());
    }

    /** Taps the item of the shown menu dialog of the type. */
    private void menuItem(Class<? extends DialogFragment> type, int item) throws InterruptedException {
        // The item is found by its label text in the dialog window, clicked, and its effects
        // settled.
        clickText(shown(type).getDialog().getWindow().getDecorView(), activity.getString(item));
        settle();
    }

    /**
     * Titles of the first shown list, which is the current library page's list because collect
     * puts inner lists first.
     */
    private List<String> shownSongs() {
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.findViewById(R.id.main_fragment_container), lists);
        return titles(lists.get(0));
    }

    /** A playlist of the whole library. */
    private MusicSet mix() {
        MusicSet mix = MusicManager.getInstance().createPlaylist("Mix");
        // Songs go in the songs set's order, which the drag test expects to be Alpha, Bravo,
        // Charlie.
        MusicManager.getInstance().addMusicsToSet(MusicManager.getInstance().getMusics(MusicSetUtil.createSongsSet(activity)), mix.getId());
        return mix;
    }

    /**
     * Matches the exact name among the sets from getMusicSets(false); the null result for no match
     * is what the rename and delete steps assert.
     */
    private MusicSet playlist(String name) {
        for (MusicSet set : MusicManager.getInstance().getMusicSets(false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    @Test
    public void startsOnTheLibraryWhoseTabsShowSongsAlbumsArtistsAndPlaylists() throws Exception {
        // The songs page is shown on start with a row for each of the three songs.
        assertNotNull(row("Alpha"));
        assertNotNull(row("Bravo"));
        assertNotNull(row("Charlie"));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        List<String> seen = new ArrayList<>();
        // Each tab is selected in turn and its shown texts appended, so album, artist and playlist
        // names build up across pages.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            settle();
            texts(activity.findViewById(R.id.main_fragment_container), seen);
        }
        assertTrue(seen.toString(), seen.contains("North"));
        assertTrue(seen.toString(), seen.contains("South"));
        assertTrue(seen.toString(), seen.contains("Ann"));
        assertTrue(seen.toString(), seen.contains(MusicSetUtil.createFavoriteSet(activity).getName()));
    }

    @Test
    public void tappingASongPlaysItAndTheMiniPlayerShowsIt() throws Exception {
        row("Bravo").performClick();
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        List<String> miniPlayer = new ArrayList<>();
        texts(activity.findViewById(R.id.main_control_container), miniPlayer);
        assertTrue(miniPlayer.toString(), miniPlayer.contains("Bravo"));
    }

    @Test
    public void aSortChoiceReordersTheSongList() throws Exception {
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), shownSongs());
        MusicSetSortMenu menu = new MusicSetSortMenu(activity, MusicSetUtil.createSongsSet(activity));
        // 0 is the "sort by" header, 1 title, 2 title reversed
        menu.onItemClick(null, null, 2, 2);
        settle();
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), shownSongs());
    }

    @Test
    public void aPlaylistIsCreatedWithSongsRenamedAndDeletedAndAnEmptyNameIsRefused() throws Exception {
        List<Music> songs = MusicManager.getInstance().getMusics(MusicSetUtil.createSongsSet(activity));
        // The dialog is opened for the first two songs, so the playlist it creates must hold
        // exactly 2.
        NewPlaylistDialog.newInstanceForMusics(songs.subList(0, 2), 2).show(activity.getSupportFragmentManager(), null);
        settle();
        NewPlaylistDialog create = shown(NewPlaylistDialog.class);
        EditText name = create.getDialog().findViewById(R.id.new_playlist_edittext);
        name.setText("");
        create.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertNotNull("an empty name keeps the dialog open", shown(NewPlaylistDialog.class));
        name.setText("Road Trip");
        create.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        MusicSet trip = playlist("Road Trip");
        assertNotNull(trip);
        assertEquals(2, MusicManager.getInstance().getMusics(trip).size());

        // Rename shows NewPlaylistDialog again; afterwards only the new name may be found.
        setMenu(activity, trip, R.string.list_rename);
        NewPlaylistDialog rename = shown(NewPlaylistDialog.class);
        ((EditText) rename.getDialog().findViewById(R.id.new_playlist_edittext)).setText("Long Drive");
        rename.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertNull(playlist("Road Trip"));
        MusicSet drive = playlist("Long Drive");
        assertNotNull(drive);

        // Delete asks through a CommonDialog, whose OK removes the playlist.
        setMenu(activity, drive, R.string.list_delete);
        shown(CommonDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertNull(playlist("Long Drive"));
    }

    @Test
    public void theHeartInASongsMenuTogglesTheFavourite() throws Exception {
        // Bravo is the second song of the songs set; the same heart view is tapped twice, first
        // adding Bravo to favourites and then removing it.
        MusicSet songsSet = MusicSetUtil.createSongsSet(activity);
        Music bravo = MusicManager.getInstance().getMusics(songsSet).get(1);
        MusicSet favourites = MusicSetUtil.createFavoriteSet(activity);
        MusicMenuDialog.newInstance(bravo, songsSet).show(activity.getSupportFragmentManager(), null);
        settle();
        View heart = shown(MusicMenuDialog.class).getDialog().findViewById(R.id.menu_dialog_favorite);
        heart.performClick();
        settle();
        assertTrue(MusicManager.getInstance().getMusics(favourites).contains(bravo));
        heart.performClick();
        settle();
        assertFalse(MusicManager.getInstance().getMusics(favourites).contains(bravo));
    }

    @Test
    public void theQueueDialogListsReordersAndClearsTheQueue() throws Exception {
        // Tapping Alpha fills the queue with the songs list, three entries in title order.
        row("Alpha").performClick();
        settle();
        activity.findViewById(R.id.main_control_queue).performClick();
        settle();
        PlayQueueDialog queue = shown(PlayQueueDialog.class);
        RecyclerView list = queue.getDialog().findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), queue());
        ((MoveableAdapter) list.getAdapter()).onItemMove(0, 1);
        settle();
        // onItemMove(0, 1) swaps the first two entries: Alpha, Bravo, Charlie becomes Bravo,
        // Alpha, Charlie, and Alpha stays the current song.
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), queue());
        assertEquals("Alpha", AudioController.getInstance().getCurrentMusic().getTitle());

        // The delete button empties the whole queue once its CommonDialog is confirmed.
        queue.getDialog().findViewById(R.id.current_list_delete).performClick();
        settle();
        shown(CommonDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertTrue(queue().isEmpty());
    }

    @Test
    public void quitInTheDrawerEndsPlayback() throws Exception {
        row("Alpha").performClick();
        settle();
        activity.openDrawer();
        // The drawer slides in frame by frame from draw(), which nothing calls here: the test
        // moves the clock and runs the frames itself.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getDrawerLayout().computeScroll();
        }
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        // Quit stops playback and finishes the screen.
        activity.findViewById(R.id.slidingmenu_quit).performClick();
        settle();
        assertFalse(AudioController.getInstance().isPlaying());
        assertTrue(activity.isFinishing());
    }

    /** Selects the library tab with this title, then runs the pager's frames. */
    private void tab(int titleRes) throws InterruptedException {
        // Tabs are matched by title text. The pager's slide is run with frames before settling,
        // and a missing title fails with that title as message.
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(titleRes).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
                frames();
                settle();
                return;
            }
        }
        fail(activity.getString(titleRes));
    }

    /** Moves the clock frame by frame: the drawer and the pager slide from draw(), which nothing calls here. */
    private void frames() {
        // Sixty steps of 16 ms add 960 ms of clock, with computeScroll run after each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getDrawerLayout().computeScroll();
        }
    }

    /**
     * The container's fragment is cast to LibraryFragment and asked for its current page, whose
     * recyclerview is returned.
     */
    private RecyclerView pageList() {
        Fragment page = ((LibraryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container)).getCurrentFragment();
        return page.getView().findViewById(R.id.recyclerview);
    }

    /** Clicks the entry of the last popup menu whose title starts with the given one. */
    private void popupClick(int titleRes) throws InterruptedException {
        // The latest popup window's content is cast to a ListView. Each row is built from the
        // adapter to read its title, and the first row starting with the wanted text is clicked,
        // so longer entry labels still match.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            TextView item = (TextView) list.getAdapter().getView(i, null, list);
            if (item.getText().toString().startsWith(activity.getString(titleRes))) {
                // The position is passed as the id as well.
                list.performItemClick(item, i, i);
                settle();
                return;
            }
        }
        fail(activity.getString(titleRes));
    }

    @Test
    public void anAlbumOpensWithItsSongsAndItsShuffleButtonPlaysThem() throws Exception {
        // North holds Bravo and Charlie but not Alpha, and its page lists only those two.
        tab(R.string.album);
        row("North").performClick();
        ActivityAlbumMusic album = next(activity, ActivityAlbumMusic.class);
        List<String> shown = new ArrayList<>();
        texts(album.findViewById(R.id.main_child_fragment_container), shown);
        assertTrue(shown.toString(), shown.contains("Bravo") && shown.contains("Charlie"));
        assertFalse(shown.toString(), shown.contains("Alpha"));

        // The shuffled queue has no fixed order, so it is sorted before comparing, and the current
        // song need only be one of the two.
        album.findViewById(R.id.set_shuffle).performClick();
        settle();
        List<String> queue = queue();
        Collections.sort(queue);
        assertEquals(Arrays.asList("Bravo", "Charlie"), queue);
        assertTrue(queue.contains(AudioController.getInstance().getCurrentMusic().getTitle()));
    }

    @Test
    public void viewAsGridInTheMoreMenuTurnsTheAlbumListIntoAGrid() throws Exception {
        // The album page starts as a plain list; view as opens a second popup whose grid entry
        // swaps in a GridLayoutManager, and rows stay findable.
        tab(R.string.album);
        assertFalse(pageList().getLayoutManager() instanceof GridLayoutManager);
        activity.findViewById(R.id.menu_more).performClick();
        popupClick(R.string.view_as);
        popupClick(R.string.view_as_grid);
        assertTrue(pageList().getLayoutManager() instanceof GridLayoutManager);
        assertNotNull(row("North"));
    }

    @Test
    public void theLocationButtonScrollsBackToThePlayingSong() throws Exception {
        // Twelve more songs, Zulu a to Zulu l, make the list longer than the screen so Alpha can
        // scroll out of view.
        File dir = new File(music, "More");
        for (int i = 0; i < 12; i++) {
            song(dir, "Zulu " + (char) ('a' + i), "Cy", "West", 4 + i);
        }
        // The new folder is scanned and a state refresh is sent before the page is read.
        MusicManager.getInstance().scanMusic(Collections.singletonList(dir.getPath()));
        AudioController.getInstance().notifyStateRefresh();
        settle();
        row("Alpha").performClick();
        settle();
        View location = activity.findViewById(R.id.recyclerview_location);
        // The location button is hidden while the playing song's row is on screen.
        assertEquals(View.GONE, location.getVisibility());
        RecyclerView list = pageList();
        // Scrolling to the last item drops Alpha's row from the laid-out children, so row gives
        // null and the button shows; its click scrolls back and hides it again.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frames();
        assertNull(row("Alpha"));
        assertEquals(View.VISIBLE, location.getVisibility());
        location.performClick();
        frames();
        assertNotNull(row("Alpha"));
        assertEquals(View.GONE, location.getVisibility());
    }

    @Test
    public void theDrawerCountsTheLibraryAndItsItemsOpenTheirScreens() throws Exception {
        // The drawer counts three tracks, two albums and two artists.
        assertEquals("3", ((TextView) activity.findViewById(R.id.sliding_track_count)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.sliding_album_count)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.sliding_artist_count)).getText().toString());
        activity.findViewById(R.id.slidingmenu_setting).performClick();
        // Only the started intent is checked; the settings and scan screens are not created here.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.slidingmenu_scan).performClick();
        assertEquals(ScanMusicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFolderTabShowsTheGuideOnceAndItsButtonClosesIt() throws Exception {
        // No guide shows before the folder tab is first opened. After its button closes it,
        // leaving and returning to the tab must not show it again.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_guide_container));
        tab(R.string.folder);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_guide_container) instanceof GuideFragment);
        activity.findViewById(R.id.gide_button).performClick();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_guide_container));
        tab(R.string.songs);
        tab(R.string.folder);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_guide_container));
    }

    @Test
    public void aScreenOpenedBeforeTheAppStartedComesBackThroughTheLauncher() throws Exception {
        // With the flag cleared, an album screen created directly finishes at once and starts
        // MainActivity instead.
        AppHolder.getInstance().setInitialized(false);
        MusicSet north = MusicManager.getInstance().getMusicSets(-5).get(0);
        Intent intent = new Intent(activity, ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", north);
        ActivityAlbumMusic album = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).create().get();
        assertTrue(album.isFinishing());
        Intent relaunch = shadowOf(album).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        // Opening the main screen with that relaunch intent sets the flag and starts the album
        // screen again with the same set under KEY_MUSIC_SET.
        MainActivity main = open(MainActivity.class, relaunch);
        assertTrue(AppHolder.getInstance().isInitialized());
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), target.getComponent().getClassName());
        assertEquals(north.getName(), ((MusicSet) target.getParcelableExtra("KEY_MUSIC_SET")).getName());
    }

    @Test
    public void backClosesTheDrawerFirstThenQuits() throws Exception {
        // The first back only closes the open drawer and playback goes on; the second finishes the
        // screen and stops playback.
        row("Alpha").performClick();
        settle();
        activity.openDrawer();
        frames();
        activity.onBackPressed();
        frames();
        assertFalse(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        assertTrue(AudioController.getInstance().isPlaying());
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
        assertFalse(AudioController.getInstance().isPlaying());
    }

    @Test
    public void thePlaylistTabListsTheSmartListsAndItsMenuCreatesAPlaylist() throws Exception {
        // The playlist tab lists the recently added and most played sets. New list opens the
        // create dialog with a name that is not empty already filled in.
        tab(R.string.playlist);
        assertNotNull(row(MusicSetUtil.createRecentAddSet(activity).getName()));
        assertNotNull(row(MusicSetUtil.createMostPlayedSet(activity).getName()));
        activity.findViewById(R.id.menu_more).performClick();
        popupClick(R.string.new_list);
        NewPlaylistDialog create = shown(NewPlaylistDialog.class);
        String name = ((EditText) create.getDialog().findViewById(R.id.new_playlist_edittext)).getText().toString();
        assertFalse(name.isEmpty());
        create.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // After 200 ms of clock and a settle, the playlist exists, its row shows, and its page was
        // started with it as KEY_MUSIC_SET.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        settle();
        assertNotNull(playlist(name));
        assertNotNull(name, row(name));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(name, ((MusicSet) opened.getParcelableExtra("KEY_MUSIC_SET")).getName());

        // A second dialog suggests a different name, and typing the existing name instead keeps
        // the dialog open.
        activity.findViewById(R.id.menu_more).performClick();
        popupClick(R.string.new_list);
        NewPlaylistDialog again = shown(NewPlaylistDialog.class);
        assertFalse(name.equals(((EditText) again.getDialog().findViewById(R.id.new_playlist_edittext)).getText().toString()));
        ((EditText) again.getDialog().findViewById(R.id.new_playlist_edittext)).setText(name);
        again.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertNotNull("an existing name keeps the dialog open", shown(NewPlaylistDialog.class));
    }

    @Test
    public void hidingATabInTheTabManagerRebuildsTheLibraryWithoutIt() throws Exception {
        TabManagerDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        settle();
        View dialog = shown(TabManagerDialog.class).getDialog().getWindow().getDecorView();
        // The genre row is the parent of the view labelled genre; unchecking its checkbox and
        // pressing OK rebuilds the tabs without genre while album stays.
        View genre = (View) find(dialog, activity.getString(R.string.genre)).getParent();
        ((android.widget.CompoundButton) genre.findViewById(com.google.android.material.R.id.checkbox)).setChecked(false);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertFalse(titles.toString(), titles.contains(activity.getString(R.string.genre)));
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.album)));
    }

    @Test
    public void aSetMenuPlaysAndSharesTheSetAndASongMenuQueuesASongNextAndLastAndSharesIt() throws Exception {
        // Play in Ann's set menu queues her songs Bravo and Charlie and starts Bravo.
        tab(R.string.artist);
        row("Ann").findViewById(R.id.music_item_menu).performClick();
        settle();
        menuItem(MusicSetMenuDialog.class, R.string.operation_play);
        assertEquals(Arrays.asList("Bravo", "Charlie"), queue());
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());

        tab(R.string.songs);
        resetClick();
        row("Alpha").findViewById(R.id.music_item_menu).performClick();
        settle();
        // Play next puts Alpha straight after the current Bravo; add to queue then puts Alpha at
        // the end.
        menuItem(MusicMenuDialog.class, R.string.play_next_2);
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), queue());
        resetClick();
        row("Alpha").findViewById(R.id.music_item_menu).performClick();
        settle();
        menuItem(MusicMenuDialog.class, R.string.add_to_queue);
        assertEquals("Alpha", queue().get(queue().size() - 1));

        // Songs of the folder walk go out through the app's own FileProvider.
        resetClick();
        row("Alpha").findViewById(R.id.music_item_menu).performClick();
        settle();
        menuItem(MusicMenuDialog.class, R.string.dlg_share_music);
        // One song is shared as a single EXTRA_STREAM uri; the artist set further on is shared as
        // a list of two.
        assertShared(Collections.singletonList((Uri) shared().getParcelableExtra(Intent.EXTRA_STREAM)), "Rock/Alpha");
        tab(R.string.artist);
        resetClick();
        row("Ann").findViewById(R.id.music_item_menu).performClick();
        settle();
        menuItem(MusicSetMenuDialog.class, R.string.share);
        assertShared(shared().<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM), "Rock/Bravo", "Jazz/Charlie");
    }

    /** The share intent inside the last chooser started. */
    private Intent shared() {
        // Drains every started intent and keeps the last, so intents from earlier steps are
        // skipped; that last one must be a chooser, whose wrapped intent is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).peekNextStartedActivity() != null) {
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Each uri must use the package name plus .fileprovider as authority and serve the bytes of
     * the song's file. For example, "Rock/Bravo" is compared with music/Rock/Bravo.mp3.
     */
    private void assertShared(List<Uri> uris, String... songs) throws Exception {
        assertEquals(songs.length, uris.size());
        for (int i = 0; i < songs.length; i++) {
            assertEquals(activity.getPackageName() + ".fileprovider", uris.get(i).getAuthority());
            InputStream in = activity.getContentResolver().openInputStream(uris.get(i));
            assertArrayEquals(Files.readAllBytes(new File(music, songs[i] + ".mp3").toPath()), in.readAllBytes());
            in.close();
        }
    }

    @Test
    public void mediaKeysSkipToTheNextSongAndPause() throws Exception {
        // Media keys go through dispatchKeyEvent as ACTION_DOWN events only: next moves from Alpha
        // to Bravo, and pause stops playback.
        row("Alpha").performClick();
        settle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        settle();
        assertFalse(AudioController.getInstance().isPlaying());
    }

    @Test
    public void anotherScreenOffersToResumeAfterPlaybackWasInterruptedButTheMainScreenDoesNot() throws Exception {
        // Playback is paused, then the flag that focus loss sets is raised by hand.
        row("Alpha").performClick();
        settle();
        activity.findViewById(R.id.main_control_pause).performClick();
        settle();
        assertFalse(AudioController.getInstance().isPlaying());
        // what the audio focus loss sets while no screen is open
        AudioHelper.getInstance().setShowResumeDialog(true);
        // A second MainActivity is created and must leave the flag set, since the main screen
        // offers no resume dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertTrue(AudioHelper.getInstance().isShowResumeDialog());

        tab(R.string.album);
        row("North").performClick();
        // An album screen opened from a row shows ResumePlayDialog; its OK resumes playback and
        // clears the flag.
        ActivityAlbumMusic album = open(ActivityAlbumMusic.class, shadowOf(activity).getNextStartedActivity());
        ResumePlayDialog resume = shownAnywhere(ResumePlayDialog.class, album.getSupportFragmentManager());
        resume.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertTrue(AudioController.getInstance().isPlaying());
        assertFalse(AudioHelper.getInstance().isShowResumeDialog());
    }

    @Test
    public void aLongPressOnASongOrASetOpensTheirSelectionScreens() throws Exception {
        // A long press starts ActivityEdit for a song and ActivityMusicSetEdit for a set; only the
        // started intents are checked.
        row("Alpha").performLongClick();
        assertEquals(ActivityEdit.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tab(R.string.album);
        row("North").performLongClick();
        assertEquals(ActivityMusicSetEdit.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingAnAlbumFromItsMenuRemovesItsSongsFromTheLibraryButKeepsTheFiles() throws Exception {
        // Deleting North removes Bravo and Charlie from the library, so getCount(-1) drops to 1,
        // while Bravo.mp3 remains on disk.
        tab(R.string.album);
        row("North").findViewById(R.id.music_item_menu).performClick();
        settle();
        menuItem(MusicSetMenuDialog.class, R.string.delete);
        shown(CommonDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertEquals(1, MusicManager.getInstance().getCount(-1));
        assertTrue(new File(rock, "Bravo.mp3").exists());
        tab(R.string.songs);
        assertNull(row("Bravo"));
        assertNotNull(row("Alpha"));
    }

    @Test
    public void aSongIsRemovedFromAPlaylistThroughItsMenuOnThePlaylistPage() throws Exception {
        // The song menu on a playlist page offers remove; after confirmation the playlist keeps
        // two of its three songs and Charlie's row is gone.
        MusicSet mix = mix();
        ActivityAlbumMusic page = open(ActivityAlbumMusic.class, new Intent(activity, ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", mix));
        View songs = page.findViewById(R.id.main_child_fragment_container);
        row(songs, "Charlie").findViewById(R.id.music_item_menu).performClick();
        settle();
        clickText(shownAnywhere(MusicMenuDialog.class, page.getSupportFragmentManager()).getDialog().getWindow().getDecorView(),
                activity.getString(R.string.remove));
        settle();
        shownAnywhere(CommonDialog.class, page.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertEquals(2, MusicManager.getInstance().getMusics(mix).size());
        assertNull(row(songs, "Charlie"));
    }

    @Test
    public void clearInAPlaylistPagesMoreMenuEmptiesItAndForFavouritesUnmarksTheSongs() throws Exception {
        MusicSet mix = mix();
        // Alpha is played and marked favourite through the controller, so the favourites set is
        // not empty.
        row("Alpha").performClick();
        settle();
        AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic());
        settle();
        // For each set, the page's clear entry asks with the set's name as title and Clear as
        // button. OK empties the set, yet Mix itself remains, and clearing favourites unmarks the
        // current song.
        for (MusicSet set : Arrays.asList(mix, MusicSetUtil.createFavoriteSet(activity))) {
            ActivityAlbumMusic page = open(ActivityAlbumMusic.class, new Intent(activity, ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", set));
            page.findViewById(R.id.set_more).performClick();
            popupClick(R.string.clear);
            Dialog confirm = shownAnywhere(CommonDialog.class, page.getSupportFragmentManager()).getDialog();
            assertEquals(set == mix ? "Mix" : "My favourites", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
            assertEquals("Clear", ((TextView) confirm.findViewById(R.id.dialog_button_ok)).getText().toString());
            confirm.findViewById(R.id.dialog_button_ok).performClick();
            settle();
            assertTrue(MusicManager.getInstance().getMusics(set).isEmpty());
        }
        assertNotNull(playlist("Mix"));
        assertFalse(AudioController.getInstance().getCurrentMusic().isFavorite());
    }

    @Test
    public void songsDraggedOnAPlaylistPageKeepTheirNewOrder() throws Exception {
        MusicSet mix = mix();
        ActivityAlbumMusic page = open(ActivityAlbumMusic.class, new Intent(activity, ActivityAlbumMusic.class).putExtra("KEY_MUSIC_SET", mix));
        // The list is the parent of Alpha's row. The expected Bravo, Alpha, Charlie shows that
        // adapter positions 1 and 2 hold Alpha and Bravo, so onItemMove(1, 2) swaps them.
        RecyclerView list = (RecyclerView) row(page.findViewById(R.id.main_child_fragment_container), "Alpha").getParent();
        ((MoveableAdapter) list.getAdapter()).onItemMove(1, 2);
        // The clock moves 2 s before the stored order is read back from the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusics(mix)) {
            titles.add(music.getTitle());
        }
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), titles);
    }

    @Test
    public void aSetPinnedToTheHomeScreenOpensOnItsPage() throws Exception {
        // Add to home screen pins one shortcut; opening MainActivity with its intent starts the
        // album page for North.
        tab(R.string.album);
        row("North").findViewById(R.id.music_item_menu).performClick();
        settle();
        menuItem(MusicSetMenuDialog.class, R.string.add_to_home_screen);
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        MainActivity home = open(MainActivity.class, pinned.get(0).getIntent());
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), opened.getComponent().getClassName());
        assertEquals("North", ((MusicSet) opened.getParcelableExtra("KEY_MUSIC_SET")).getName());
    }

    @Test
    public void theMiniPlayerSkipsAndItsPageOpensThePlayer() throws Exception {
        // Next moves from Alpha to Bravo, and a tap on the mini player's title starts
        // MusicPlayActivity.
        row("Alpha").performClick();
        settle();
        activity.findViewById(R.id.main_control_next).performClick();
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        clickText(activity.findViewById(R.id.main_control_container), "Bravo");
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSortChoiceInTheArtistTabsMoreMenuReordersTheArtists() throws Exception {
        // Artists start as Ann, Ben; the reversed title sort puts Ben first.
        tab(R.string.artist);
        assertEquals(Arrays.asList("Ann", "Ben"), titles(pageList()));
        activity.findViewById(R.id.menu_more).performClick();
        popupClick(R.string.sort_by);
        popupClick(R.string.sort_title_reverse);
        assertEquals(Arrays.asList("Ben", "Ann"), titles(pageList()));
    }

    @Test
    public void swipingTheMiniPlayerPlaysTheNextSong() throws Exception {
        // A fake drag of 70 percent of the pager's width to the left turns the mini player to its
        // next page, which plays Bravo after Alpha.
        row("Alpha").performClick();
        settle();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.main_control_pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        frames();
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void aSongsMoreMenuGoesToItsArtistAndItsAlbum() throws Exception {
        // MusicItemMenu is anchored on the mini player; its view-artist and view-album entries
        // start pages with Ann and North as KEY_MUSIC_SET.
        row("Bravo").performClick();
        settle();
        Music bravo = AudioController.getInstance().getCurrentMusic();
        new MusicItemMenu(activity, bravo).show(activity.findViewById(R.id.main_control_container));
        popupClick(R.string.dlg_more_view_artist);
        assertEquals("Ann", ((MusicSet) shadowOf(activity).getNextStartedActivity().getParcelableExtra("KEY_MUSIC_SET")).getName());
        new MusicItemMenu(activity, bravo).show(activity.findViewById(R.id.main_control_container));
        popupClick(R.string.dlg_more_view_album);
        assertEquals("North", ((MusicSet) shadowOf(activity).getNextStartedActivity().getParcelableExtra("KEY_MUSIC_SET")).getName());
    }

    @Test
    public void theFloatingShuffleButtonPlaysTheWholeLibraryShuffled() throws Exception {
        // The floating button is visible on the songs page. Its queue holds all three songs in any
        // order, so the queue is sorted before the check.
        View shuffle = activity.findViewById(R.id.main_shuffle_button);
        assertEquals(View.VISIBLE, shuffle.getVisibility());
        shuffle.performClick();
        settle();
        List<String> queue = queue();
        Collections.sort(queue);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), queue);
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void theToolbarWordsAndTabTitlesFollowANewSkin() throws Exception {
        // The search text colour is kept, then a dark theme from the default skin is prepared and
        // applied. The colour must change, and the album tab's title must take the theme's hint
        // colour.
        TextView search = (TextView) activity.findViewById(R.id.main_search);
        int before = search.getCurrentTextColor();
        SkinTheme dark = ((ThemeSkinStore) SkinManager.getInstance().getSkinStore()).getDefaultSkin().createTheme(SkinConfig.TYPE_DARK, true);
        assertTrue(dark.prepare(activity));
        SkinManager.getInstance().applySkin(dark);
        settle();
        assertFalse(before == search.getCurrentTextColor());
        assertEquals(dark.getHintColor(), ((TextView) find(activity.findViewById(R.id.tab_layout), activity.getString(R.string.album))).getCurrentTextColor());
    }

    @Test
    public void turningTheSongListsShuffleButtonOffInTheSettingsHidesIt() throws Exception {
        // The shuffle dialog is opened on a settings screen. Choosing track and OK stores the
        // button as hidden for -1 and hides it on the songs page, while the album page still shows
        // it.
        SettingActivity settings = open(SettingActivity.class, null);
        ShuffleSettingDialog.newInstance().show(settings.getSupportFragmentManager(), null);
        settle();
        View dialog = shownAnywhere(ShuffleSettingDialog.class, settings.getSupportFragmentManager()).getDialog().getWindow().getDecorView();
        clickText(dialog, activity.getString(R.string.track));
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settle();
        frames();
        assertFalse(MusicPreference.getInstance().isShuffleButtonVisibleAt(-1));
        assertFalse(View.VISIBLE == activity.findViewById(R.id.main_shuffle_button).getVisibility());
        tab(R.string.album);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_shuffle_button).getVisibility());
    }

    @Test
    public void thePlaylistMenuSortsBacksUpRestoresAndDeletesEmptyPlaylists() throws Exception {
        // Mix and the empty Zen start in title order, and the reversed sort swaps them.
        mix();
        MusicManager.getInstance().createPlaylist("Zen");
        AudioController.getInstance().notifyStateRefresh();
        tab(R.string.playlist);
        List<String> titles = titles(pageList());
        assertTrue(titles.toString(), titles.indexOf("Mix") < titles.indexOf("Zen"));
        activity.findViewById(R.id.menu_more).performClick();
        popupClick(R.string.sort_by);
        popupClick(R.string.sort_title_reverse);
        titles = titles(pageList());
        assertTrue(titles.toString(), titles.indexOf("Zen") < titles.indexOf("Mix"));

        // Old backups are removed first, so the recovery dialog lists exactly the one made here.
        File[] old = new File(StoragePaths.backupsDir).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        activity.findViewById(R.id.menu_more).performClick();
        popupClick(R.string.list_backup);
        // Mix is deleted after the backup; restoring that backup brings it back with its three
        // songs.
        MusicManager.getInstance().deleteMusicSet(playlist("Mix"));
        activity.findViewById(R.id.menu_more).performClick();
        popupClick(R.string.list_recovery);
        ListView backups = shown(RecoveryListDialog.class).getDialog().findViewById(R.id.music_add_listview);
        assertEquals(1, backups.getCount());
        backups.performItemClick(backups.getAdapter().getView(0, null, backups), 0, 0);
        settle();
        assertEquals(3, MusicManager.getInstance().getMusics(playlist("Mix")).size());

        activity.findViewById(R.id.menu_more).performClick();
        // Delete empty removes Zen, which has no songs, keeps Mix, and drops Zen's row.
        popupClick(R.string.list_delete_empty);
        assertNull(playlist("Zen"));
        assertNotNull(playlist("Mix"));
        assertNull(row("Zen"));
    }

    @Test
    public void aCustomPlaylistLimitRefusesZeroAndCutsTheRecentlyAddedList() throws Exception {
        // The limit box's parent is tapped before typing. A limit of 0 is refused and the dialog
        // stays; 2 closes it, and the recently added row then shows a count of two of the three
        // songs.
        PlaylistLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        settle();
        View dialog = shown(PlaylistLimitDialog.class).getDialog().getWindow().getDecorView();
        EditText limit = dialog.findViewById(R.id.playlist_limit_edittext);
        ((View) limit.getParent()).performClick();
        limit.setText("0");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertNotNull("a limit of 0 keeps the dialog open", shown(PlaylistLimitDialog.class));
        limit.setText("2");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertNull(shown(PlaylistLimitDialog.class));
        tab(R.string.playlist);
        List<String> recent = new ArrayList<>();
        texts(row(MusicSetUtil.createRecentAddSet(activity).getName()), recent);
        assertTrue(recent.toString(), recent.contains(MusicSetUtil.formatSongCount(2)));
    }
}
