/*
 * Tests deleting songs and lyric files through the dialogs that offer it, on the library the
 * fixture provides, opened in an ActivityEdit before each test. Songs are deleted through
 * CommonDialog action 1, once without and once with its delete-files row; DirectoryRestoreDialog
 * then restores a removed song or deletes its file; LrcFileDialog renames or deletes a lyric file.
 * Each test checks both what sets -1 and -16 list and what exists on disk. The helpers settle ten
 * times when files are touched and once otherwise, so background file work is done before the
 * assertions.
 */
package app.module.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.LibraryFixture;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.db.MusicManager;
import app.dialog.CommonDialog;
import app.dialog.DirectoryRestoreDialog;
import app.dialog.LrcFileDialog;
import app.dialog.action.ActionData;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Songs and lyric files deleted (or renamed) through the dialogs that offer it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDeleterTest extends LibraryFixture {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityEdit activity;
    private MusicManager manager;

    @Before
    public void openEdit() throws Exception {
        manager = MusicManager.getInstance();
        activity = open(ActivityEdit.class, null);
    }

    private List<String> titles(int setId) {
        List<String> list = new ArrayList<>();
        for (Music m : manager.getMusics(new MusicSet(setId))) {
            list.add(m.getTitle());
        }
        return list;
    }

    private Music song(int setId, String title) {
        for (Music m : manager.getMusics(new MusicSet(setId))) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Unlike shownAnywhere in the other tests, this looks only in the activity's own fragment
     * manager.
     */
    private Dialog shownDialog(Class<? extends DialogFragment> type) {
        return shown(type, activity.getSupportFragmentManager()).getDialog();
    }

    /** Shows the delete dialog for the songs; with files, ticks its "delete the files too" row. */
    private void delete(List<Music> musics, boolean files) throws Exception {
        CommonDialog.newInstanceWithData(1, new ActionData().setMusics(musics)).show(activity.getSupportFragmentManager(), null);
        settle();
        // The extra row is what ticks deleting the files as well; without it the songs only leave
        // the library.
        if (files) {
            shownDialog(CommonDialog.class).findViewById(R.id.dialog_commen_extra_layout).performClick();
        }
        shownDialog(CommonDialog.class).findViewById(R.id.dialog_button_ok).performClick();
        waitFor(files);
    }

    private void waitFor(boolean files) throws Exception {
        // Ten settles when files are touched, one otherwise.
        for (int i = 0; i < (files ? 10 : 1); i++) {
            settle();
        }
    }

    /**
     * Depth-first search for the first EditText in the tree; returns null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void removedSongsKeepTheirFilesAndTheDirectoryDialogRestoresOrDeletesThem() throws Exception {
        Music alpha = song(-1, "Alpha");
        Music bravo = song(-1, "Bravo");
        delete(Arrays.asList(alpha, bravo), false);
        assertEquals(Collections.singletonList("Charlie"), titles(-1));
        // Removing without files leaves Bravo's file on disk, and set -16 still lists all three
        // songs.
        assertTrue(new File(bravo.getPath()).exists());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(-16));

        DirectoryRestoreDialog.newInstance(song(-16, "Alpha")).show(activity.getSupportFragmentManager(), null);
        settle();
        shownDialog(DirectoryRestoreDialog.class).findViewById(R.id.dialog_directory_restore).performClick();
        settle();
        // Restore puts Alpha back into set -1; Bravo stays out.
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(-1));

        DirectoryRestoreDialog.newInstance(song(-16, "Bravo")).show(activity.getSupportFragmentManager(), null);
        settle();
        shownDialog(DirectoryRestoreDialog.class).findViewById(R.id.dialog_directory_delete).performClick();
        settle();
        // Deleting from the directory dialog asks for confirmation through a CommonDialog before
        // the file goes.
        shownDialog(CommonDialog.class).findViewById(R.id.dialog_button_ok).performClick();
        waitFor(true);
        assertFalse(new File(bravo.getPath()).exists());
        // Once its file is gone, Bravo also leaves set -16.
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(-16));
    }

    @Test
    public void aFileThatCannotBeDeletedLeavesItsSongRemovedNotDeleted() throws Exception {
        Music alpha = song(-1, "Alpha");
        Music bravo = song(-1, "Bravo");
        // A folder with content in the song's place stands for a file that can't be deleted.
        new File(bravo.getPath()).delete();
        // Bravo's path now holds a non-empty directory instead of a file.
        new File(bravo.getPath(), "inside").mkdirs();
        delete(Arrays.asList(alpha, bravo), true);
        assertFalse(new File(alpha.getPath()).exists());
        assertEquals(Collections.singletonList("Charlie"), titles(-1));
        // Alpha is gone from disk and from both sets. Bravo, whose file survived, leaves set -1
        // but stays in set -16.
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(-16));
        // The success toast is still shown, even though one of the two deletes failed.
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLyricFileIsRenamedButNeverOverAnotherAndDeletedWithItsSongsLink() throws Exception {
        File lrc = folder.newFile("old.lrc");
        folder.newFile("taken.lrc");
        Music alpha = song(-1, "Alpha");
        // Links Alpha to the lyric file so that the link can be checked to follow the rename and
        // then be cleared.
        manager.setLyricPath(alpha, lrc.getPath());
        LyricFile file = new LyricFile();
        file.setName(lrc.getName());
        file.setPath(lrc.getPath());
        // The dialog is reopened for each name. The first rename to "taken" is refused, so the
        // LyricFile's old path is still valid for the second attempt.
        for (String name : Arrays.asList("taken", "new")) {
            LrcFileDialog.newInstance(file).show(activity.getSupportFragmentManager(), null);
            settle();
            shownDialog(LrcFileDialog.class).findViewById(R.id.lyric_rename).performClick();
            settle();
            View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            editText(popup).setText(name);
            find(popup, activity.getString(R.string.ok)).performClick();
            waitFor(true);
        }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.name_exist)));
        File renamed = new File(folder.getRoot(), "new.lrc");
        assertTrue(renamed.exists());
        assertFalse(lrc.exists());
        assertTrue(new File(folder.getRoot(), "taken.lrc").exists());
        // After the rename, Alpha's lyric path points at new.lrc, and taken.lrc was never
        // overwritten.
        assertEquals(renamed.getPath(), song(-1, "Alpha").getLyricPath());

        // Points the LyricFile at the renamed file before the delete dialog opens.
        file.setPath(renamed.getPath());
        LrcFileDialog.newInstance(file).show(activity.getSupportFragmentManager(), null);
        settle();
        shownDialog(LrcFileDialog.class).findViewById(R.id.lyric_delete).performClick();
        settle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
        waitFor(true);
        assertFalse(renamed.exists());
        // Deleting the file also clears Alpha's link to it.
        assertNull(song(-1, "Alpha").getLyricPath());
    }
}
