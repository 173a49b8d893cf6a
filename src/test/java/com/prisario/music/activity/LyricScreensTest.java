/*
 * Drives the player's lyric screens through their views: picking a lyric file by browsing folders,
 * renaming, unlinking and deleting it, typing lyric text into the editor, and fetching a lyric
 * from a web search page. Each test clicks views or dialog buttons and calls settle() after each
 * step. It then checks the lyric path stored for the first song of the songs set, the path on the
 * controller's current song, or the files on disk. The web test points the static
 * LrcNetService.searchUrl at a LocalSearchServer serving a map of pages, and restores the old URL
 * in finally so it cannot carry into later tests.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.db.MusicManager;
import app.dialog.LrcEditDialog;
import app.dialog.LrcFileDialog;
import app.dialog.LrcSearchDialog;
import app.module.lyric.LrcNetService;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import lib.search.LocalSearchServer;

/**
 * The qualifiers fix a 360x640 dp screen at xhdpi, a density of 2, which is 720x1280 pixels: the
 * size findRow measures and lays the list out to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LyricScreensTest extends PlayerFixture {

    /** The list row showing the text, or null. */
    private static View findRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The list is measured and laid out by hand at full screen size so that its rows exist as
        // child views before rowOf searches them; a RecyclerView creates its children only in a
        // layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return rowOf(list, text);
    }

    /**
     * Same search as findRow, but it fails the test with the missing text, so callers can chain a
     * click on the result.
     */
    private static View row(Activity screen, String text) {
        View row = findRow(screen, text);
        assertNotNull("no row " + text, row);
        return row;
    }

    /**
     * Finds the button by its label in the decor view of the dialog ShadowDialog saw shown last,
     * clicks it and settles; it fails with the label as message when no such view exists.
     */
    private static void clickLatestDialogButton(String text) throws Exception {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        settle();
    }

    /** Opens the lyric search dialog from the player's lyric page. */
    private LrcSearchDialog openLyricSearch() throws Exception {
        // The search button sits on the lyric page, so the pager's lyric tab is tapped only while
        // the lyric view is hidden; a second call, as in the unlink step, finds the page already
        // open and skips the tap.
        if (!activity.findViewById(R.id.music_play_lrc).isShown()) {
            activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        }
        activity.findViewById(R.id.music_play_lrc_search).performClick();
        settle();
        LrcSearchDialog dialog = shown(LrcSearchDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Reads the lyric path saved in the database for the first song of the songs set, rather than
     * the in-memory song, so each assertion proves the change was stored; it is null once the
     * lyric is unlinked.
     */
    private static String storedLyricPath() {
        Music alpha = MusicManager.getInstance().getMusics(MusicSetUtil.createSongsSet(RuntimeEnvironment.getApplication())).get(0);
        return alpha.getLyricPath();
    }

    @Test
    public void aLyricFileIsPickedRenamedUnlinkedAndDeleted() throws Exception {
        // The lyric file goes into the rock folder beside the songs, which the browser below
        // reaches as internal storage, then Music, then Rock.
        File lyrics = rock;
        File live = new File(lyrics, "Alpha live.lrc");
        write(live, "[00:00.00]Live line\n");
        open();

        // Lyric search -> the song's lyric list -> browse: storage, the song's folder, the file.
        openLyricSearch().getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        // The list must already show the new file before browsing starts, which the row check
        // proves.
        ActivityLyricList list = next(activity, ActivityLyricList.class);
        row(list, "Alpha live.lrc");
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // The browse action is the first item of the toolbar menu; performIdentifierAction runs it
        // as a tap would.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        ActivityLrcBrowser browser = next(list, ActivityLrcBrowser.class);
        for (String step : new String[]{browser.getString(R.string.internal_storage), "Music", "Rock"}) {
            row(browser, step).performClick();
            settle();
        }
        row(browser, "Alpha live.lrc").performClick();
        settle();
        // Picking a file closes both the browser and the list it came from, and sets the same path
        // in the database and on the current song.
        assertTrue(browser.isFinishing());
        assertTrue(list.isFinishing());
        assertEquals(live.getPath(), storedLyricPath());
        assertEquals(live.getPath(), AudioController.getInstance().getCurrentMusic().getLyricPath());

        // Rename from the lyric list: the song follows the file.
        list = Robolectric.buildActivity(ActivityLyricList.class, new Intent(activity, ActivityLyricList.class)
                .putExtra("KEY_MUSIC", AudioController.getInstance().getCurrentMusic())).setup().get();
        // A new list is built because the first one finished; it gets the current song under
        // KEY_MUSIC.
        settle();
        // A long press opens the file menu, an LrcFileDialog on the new list's own fragment
        // manager.
        row(list, "Alpha live.lrc").performLongClick();
        settle();
        LrcFileDialog menu = shown(LrcFileDialog.class, list.getSupportFragmentManager());
        menu.getDialog().findViewById(R.id.lyric_rename).performClick();
        settle();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Alpha live")).setText("Alpha studio");
        // The rename box is found by its prefilled name without the .lrc extension. The rename
        // button is matched by the upper-cased OK text, while the delete confirmation further down
        // matches the text as written.
        clickLatestDialogButton(list.getString(R.string.ok).toUpperCase());
        // Renaming moves the file on disk and updates the stored path, so the old name must be
        // gone.
        File studio = new File(lyrics, "Alpha studio.lrc");
        assertTrue(studio.isFile());
        assertFalse(live.exists());
        assertEquals(studio.getPath(), storedLyricPath());
        // Another settle lets the list show the new name before the row is looked up.
        settle();
        row(list, "Alpha studio.lrc");
        assertEquals(studio.getPath(), AudioController.getInstance().getCurrentMusic().getLyricPath());

        // Unlink in the lyric search dialog.
        openLyricSearch().getDialog().findViewById(R.id.lrc_search_reset).performClick();
        // Reset clears the stored link only; the file remains, as the delete step below still
        // finds its row.
        settle();
        assertNull(storedLyricPath());

        // Delete from the lyric list after a confirmation.
        row(list, "Alpha studio.lrc").performLongClick();
        settle();
        // Delete in the file menu asks first, and the file is removed only after OK in that
        // confirmation.
        shown(LrcFileDialog.class, list.getSupportFragmentManager()).getDialog().findViewById(R.id.lyric_delete).performClick();
        settle();
        clickLatestDialogButton(list.getString(R.string.ok));
        assertFalse(studio.exists());
        // The list reloads on a worker after the delete task and the path update.
        for (int i = 0; i < 5 && findRow(list, "Alpha studio.lrc") != null; i++) {
            settle();
        }
        // The loop allows at most five extra rounds and stops as soon as the row is gone.
        assertNull(findRow(list, "Alpha studio.lrc"));
    }

    @Test
    public void lyricTextTypedByHandIsSavedAndShown() throws Exception {
        open();
        // Alpha has no lyric; a tap on the lyric page's text opens the lyric search for it.
        activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        View lyric = activity.findViewById(R.id.music_play_lrc);
        settle();
        // With no lyric stored, the page's highlighted line is the no-lyric text.
        assertEquals(activity.getString(R.string.no_lrc_1), highlighted(lyric));
        // A down and an up at the view's centre, stamped with the same uptime, form a tap that
        // goes through dispatchTouchEvent to the view's own touch handling.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            lyric.dispatchTouchEvent(MotionEvent.obtain(now, now, action, lyric.getWidth() / 2f, lyric.getHeight() / 2f, 0));
        }
        settle();
        LrcSearchDialog search = shown(LrcSearchDialog.class);
        // The search box is prefilled with the song title, and the visible edit button opens the
        // lyric editor.
        assertEquals("Alpha", ((EditText) search.getDialog().findViewById(R.id.edittext)).getText().toString());
        View add = search.getDialog().findViewById(R.id.dialog_button_search_edit);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        settle();
        LrcEditDialog edit = shown(LrcEditDialog.class);
        assertNotNull(edit);
        ((EditText) edit.getDialog().findViewById(R.id.lrc_edit_input)).setText("[00:00.00]Typed line\n[09:00.00]Later\n");
        edit.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        // Saving writes the typed text to the path LrcNetService.getLyricPath gives for a null
        // first argument and the title, and stores that path for the song.
        File saved = new File(LrcNetService.getLyricPath(null, "Alpha"));
        assertTrue(saved.isFile());
        assertEquals(saved.getPath(), storedLyricPath());
        // The position 2000 lies after the first line's 00:00.00 and, as the test expects, before
        // the second line's 09:00.00, so the highlighted line must be the first one.
        seek(2000);
        assertEquals("Typed line", highlighted(activity.findViewById(R.id.music_play_lrc)));
    }

    @Test
    public void theWebSearchKeepsAFetchedLyricOnlyWhenItHoldsTheCopiedText() throws Exception {
        Map<String, String> pages = new HashMap<>();
        LocalSearchServer server = new LocalSearchServer(pages);
        String defaultUrl = LrcNetService.searchUrl;
        try {
            // The server answers each path from the map: the search page holds one link to the
            // lyric file, and that file holds one timed line.
            pages.put("/search", "<a href=\"" + server.getUrl("/alpha.lrc") + "\">Alpha</a>");
            pages.put("/alpha.lrc", "[00:01.00]Hello from the web\n");
            // The static search URL is aimed at the local server's search page; the finally block
            // puts the saved default back.
            LrcNetService.searchUrl = server.getUrl("/search?q=");
            open();
            LrcSearchDialog search = openLyricSearch();
            ((EditText) search.getDialog().findViewById(R.id.edittext)).setText("Alpha");
            // Online search opens ActivityLrcNetSearch, started from the player screen.
            search.getDialog().findViewById(R.id.dialog_button_search_online).performClick();
            settle();
            ActivityLrcNetSearch web = next(activity, ActivityLrcNetSearch.class);
            ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
            String failed = web.getString(R.string.save_lyric_failed);

            // The clipboard text does not occur in the served lyric, so saving must end in the
            // failure toast and store nothing.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, "Words of another song"));
            // The screen shows its second tip once text is on the clipboard, which the last test
            // checks as well.
            assertEquals(web.getString(R.string.search_lyrics_tips_2), ((TextView) web.findViewById(R.id.dialog_message)).getText().toString());
            web.findViewById(R.id.dialog_button_ok).performClick();
            // The fetch result arrives asynchronously, so settle is repeated up to 50 times until
            // the failure toast is the latest one.
            for (int i = 0; i < 50 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
                settle();
            }
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            assertNull(storedLyricPath());

            // Now the copied text occurs in the lyric, so the fetched file is kept and the screen
            // finishes.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, "Hello from the web"));
            web.findViewById(R.id.dialog_button_ok).performClick();
            for (int i = 0; i < 50 && !web.isFinishing(); i++) {
                settle();
            }
            assertTrue(web.isFinishing());
            assertEquals(LrcNetService.getLyricPath(null, "Alpha"), storedLyricPath());
            // The saved file must equal the served body exactly, read back as UTF-8.
            assertEquals(pages.get("/alpha.lrc"), new String(Files.readAllBytes(new File(storedLyricPath()).toPath()), "UTF-8"));
        } finally {
            LrcNetService.searchUrl = defaultUrl;
            server.close();
        }
    }

    @Test
    public void theWebSearchOpensWithoutASongAndTakesStyledCopiedText() throws Exception {
        // The screen is built with no song extra at all, which it must accept.
        ActivityLrcNetSearch web = Robolectric.buildActivity(ActivityLrcNetSearch.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityLrcNetSearch.class)).setup().get();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is a SpannableString, so the styled text must still be read as plain text for
        // the tip to change.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, new SpannableString("Styled words")));
        assertEquals(web.getString(R.string.search_lyrics_tips_2), ((TextView) web.findViewById(R.id.dialog_message)).getText().toString());
    }
}
