/*
 * Robolectric UI tests that drive the search screen, the tag editor, the duplicate finder and the
 * edit list through clicks, menus and dialogs. Each test then checks the outcome against the music
 * library and the audio controller's current song. library() turns the whole library into sorted
 * "title/artist/album" strings, so checks do not depend on list order. Each UI step is followed by
 * settle() from the fixture, so posted work runs before the next click or assertion. clickItem and
 * find are local helpers that locate and click entries in popup menus.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.data.db.MusicManager;
import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Tag editing of songs and albums, deletes, and the duplicate finder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TagEditAndDuplicatesTest extends LibraryFixture {

    private static List<String> library() {
        List<String> titles = new ArrayList<>();
        // Reads every song from the set built with -1 and keys each one by title, artist and
        // album. A rename therefore shows up as a new string, and the old string is no longer
        // present.
        for (Music music : MusicManager.getInstance().getMusics(new MusicSet(-1))) {
            titles.add(music.getTitle() + "/" + music.getArtist() + "/" + music.getAlbum());
        }
        // Sorting gives a stable order, so whole lists can be compared with assertEquals.
        Collections.sort(titles);
        return titles;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aSongsTagsEditedShowInTheLibraryTheQueueAndTheSearch() throws Exception {
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("bravo");
        settle();
        // Clicking the row plays Bravo, which makes it the controller's current song; the title
        // and artist checks after the edit depend on this.
        rowOf(list, "Bravo").performClick();
        settle();
        rowOf(list, "Bravo").performLongClick();
        settle();
        MusicMenuDialog menu = shown(MusicMenuDialog.class, search.getSupportFragmentManager());
        clickText(menu.getDialog().getWindow().getDecorView(), search.getString(R.string.edit_tags));
        settle();
        ActivityEditTags edit = next(search, ActivityEditTags.class);
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        // An empty title is rejected, so the editor must stay open rather than finishing.
        type(edit, R.id.music_edit_name, "");
        clickMenu(toolbar, R.string.ok);
        settle();
        assertFalse("a song needs a title", edit.isFinishing());
        type(edit, R.id.music_edit_name, "Bravo Two");
        type(edit, R.id.music_edit_artist, "Dee");
        type(edit, R.id.music_edit_genre, "Pop");
        clickMenu(toolbar, R.string.ok);
        settle();
        assertTrue(edit.isFinishing());
        assertTrue(library().toString(), library().contains("Bravo Two/Dee/North"));
        assertEquals("Bravo Two", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals("Dee", AudioController.getInstance().getCurrentMusic().getArtist());
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("dee");
        settle();
        assertNotNull(rowOf(list, "Bravo Two"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAlbumsTagsEditedReachAllItsSongsAndTheQueue() throws Exception {
        // North gets a second artist, whom the album's pre-filled artist must not overwrite.
        song(jazz, "Delta", "Dee", "North", 4);
        // The song added just above joins the library only after this scan. North then holds songs
        // by two artists.
        MusicManager.getInstance().scanMusic(Collections.singletonList(music.getPath()));
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("charlie");
        settle();
        // Playing Charlie puts a North song in the controller, so the album and cover checks at
        // the end apply to the queue as well.
        rowOf(list, "Charlie").performClick();
        settle();
        setMenu(search, set(-5, "North"), R.string.edit_tags);
        ActivityEditTags edit = next(search, ActivityEditTags.class);
        type(edit, R.id.music_edit_album, "Northern");
        type(edit, R.id.music_edit_year, "1999");
        edit.findViewById(R.id.music_edit_cover).performClick();
        settle();
        pickAndCrop(edit, picture());
        clickMenu((Toolbar) edit.findViewById(R.id.toolbar), R.string.ok);
        settle();
        assertTrue(edit.isFinishing());
        // After the rename, no album set is left under the old name.
        assertNull(set(-5, "North"));
        String cover = set(-5, "Northern").getArtworkPath();
        assertNotNull(cover);
        // Every song in the renamed album must carry the same artwork path as the album itself.
        for (Music song : MusicManager.getInstance().getMusics(set(-5, "Northern"))) {
            assertEquals(cover, song.getArtworkPath());
        }
        assertTrue(library().toString(), library().containsAll(Arrays.asList("Bravo/Ann/Northern", "Delta/Dee/Northern")));
        assertEquals("Northern", AudioController.getInstance().getCurrentMusic().getAlbum());
        assertEquals(cover, AudioController.getInstance().getCurrentMusic().getArtworkPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anArtistRenamedReachesAllTheirSongs() throws Exception {
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        setMenu(search, set(-4, "Ann"), R.string.edit_tags);
        ActivityEditTags edit = next(search, ActivityEditTags.class);
        type(edit, R.id.music_edit_artist, "Anna");
        edit.findViewById(R.id.music_edit_cover).performClick();
        settle();
        pickAndCrop(edit, picture());
        clickMenu((Toolbar) edit.findViewById(R.id.toolbar), R.string.ok);
        settle();
        assertTrue(edit.isFinishing());
        // Ben's song in South stays unchanged, which shows the rename touched only Ann's songs.
        assertEquals(Arrays.asList("Alpha/Ben/South", "Bravo/Anna/North", "Charlie/Anna/North"), library());
        assertNotNull(set(-4, "Anna").getArtworkPath());
    }

    @Test
    public void duplicatesAreFoundAndOneIsDeleted() throws Exception {
        song(jazz, "Alpha again", "Ben", "South", 1);
        MusicManager.getInstance().scanMusic(Collections.singletonList(music.getPath()));
        ActivityDuplicatedFinder finder = open(ActivityDuplicatedFinder.class, new Intent());
        RecyclerView list = finder.findViewById(R.id.recyclerview);
        // The finder fills its list after it opens, so settle() is called up to 20 times until
        // rows appear.
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) {
            settle();
        }
        // The extra song shares its artist and album with Alpha, so the two form the only
        // duplicate group.
        assertEquals(Arrays.asList("Alpha", "Alpha again"), titles(list));
        // performIdentifierAction returns true only when the edit menu item is handled, and that
        // opens the edit list.
        assertTrue(((Toolbar) finder.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0));
        ActivityEdit edit = next(finder, ActivityEdit.class);
        RecyclerView editList = edit.findViewById(R.id.recyclerview);
        rowOf(editList, "Alpha again").performClick();
        settle();
        edit.findViewById(R.id.main_info_more).performClick();
        settle();
        // The more button shows a popup window, and the latest one Robolectric recorded holds the
        // delete entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickItem(popup.getContentView(), edit.getString(R.string.delete));
        settle();
        // The delete only takes effect once the confirmation dialog's OK button is clicked.
        shown(CommonDialog.class, edit.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertFalse(library().toString(), library().contains("Alpha again/Ben/South"));
        assertTrue(library().contains("Alpha/Ben/South"));
        // The finder's own list drops the deleted song, leaving a single row.
        assertEquals(Collections.singletonList("Alpha"), titles(list));
    }

    @Test
    public void anAlbumDeletedFromItsMenuTakesItsSongsOutOfTheLibrary() throws Exception {
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        setMenu(search, set(-5, "North"), R.string.delete);
        shown(CommonDialog.class, search.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        // Deleting North removes both of its songs, so only Alpha in South remains.
        assertEquals(Collections.singletonList("Alpha/Ben/South"), library());
    }

    private static void clickItem(View root, String text) {
        // The popup's content may itself be the ListView; otherwise the first ListView in its
        // subtree is used.
        ListView list = root instanceof ListView ? (ListView) root : null;
        if (list == null) {
            list = find(root, ListView.class);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter rather than read from laid-out children, so
            // entries that are not yet on screen can still be matched.
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                // The position is passed as both position and id, which is enough for listeners
                // that read either value.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Failing with the missing text makes a renamed menu entry easy to spot in the test
        // report.
        throw new AssertionError("no item " + text);
    }

    /**
     * Depth-first, pre-order search that checks the root first and returns the first view of the
     * given type, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
