/*
 * Tests lyric reading. LyricReader.parse turns an .lrc file into a time-sorted Lyric with the
 * offset tag applied, and read decodes UTF-8 with a byte-order mark and falls back to GBK. A full
 * scan-and-dialog flow shows LrcSearchDialog opening LrcEditDialog on the lyric file beside the
 * song, with the editor saving and linking it. Files live in the temporary folder; settle and
 * shown let main-looper work run and find the dialog that is showing.
 */
package app.module.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lb.library.AppHolder;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.entity.Lyric;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.data.db.MusicManager;
import app.dialog.LrcEditDialog;
import app.dialog.LrcSearchDialog;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LyricReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the bytes to a new file in the temporary folder, which JUnit deletes after each test.
     */
    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void parsesTimeTagsSortedWithTheOffsetApplied() throws Exception {
        File file = write("song.lrc", ("[ti:Song]\n[ar:Someone]\n[offset:+500]\n"
                + "[00:12.30][01:02.5]Chorus\n[00:05.00]First\nno time here\n[00:20]Plain\n").getBytes("UTF-8"));
        Lyric lyric = LyricReader.parse(file, Lyric.STATUS_LOADED);
        assertEquals(4, lyric.size());
        assertEquals(4500, lyric.get(0).getTime());
        assertEquals("First", lyric.get(0).getText());
        assertEquals(11800, lyric.get(1).getTime());
        assertEquals(19500, lyric.get(2).getTime());
        assertEquals(62000, lyric.get(3).getTime());
        assertEquals("Chorus", lyric.get(3).getText());
        // findIndex gives the last line at or before the time, or -1 before the first: 4000 is
        // below 4500, so -1; 15000 lies between 11800 and 19500, so 1; 99000 is past 62000, so 3.
        assertEquals(-1, lyric.findIndex(4000));
        assertEquals(1, lyric.findIndex(15000));
        assertEquals(3, lyric.findIndex(99000));

        // A negative offset shifts lines later: 1000 + 250 = 1250.
        File late = write("late.lrc", "[offset:-250]\n[00:01.00]x\n".getBytes("UTF-8"));
        assertEquals(1250, LyricReader.parse(late, 0).get(0).getTime());
    }

    @Test
    public void readsUtf8WithBomAndFallsBackToGbk() throws Exception {
        // The three leading bytes are the UTF-8 byte-order mark, which read is expected to leave
        // out of the returned text.
        File bom = write("bom.lrc", new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '[', '0', '0', ':', '0', '1', ']', 'A'});
        Lyric lyric = new Lyric(0, bom.getPath(), null);
        assertEquals("[00:01]A", LyricReader.read(lyric));
        // These GBK bytes are not valid UTF-8, so parse has to fall back to GBK to give the two
        // characters back.
        File gbk = write("gbk.lrc", "[00:01]\u4f60\u597d".getBytes("GBK"));
        assertEquals("\u4f60\u597d", LyricReader.parse(gbk, 0).get(0).getText());
        // A file that does not exist gives null instead of an exception.
        assertNull(LyricReader.read(new Lyric(0, new File(folder.getRoot(), "none.lrc").getPath(), null)));
    }

    /**
     * Fifteen rounds of idling plus 20 ms sleeps, about 300 ms in all, so results posted back from
     * background threads get handled.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the dialog of the first fragment of the given type whose dialog is showing, or null
     * when none is.
     */
    private static <T extends DialogFragment> Dialog shown(Class<T> type, FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    /** Opens the lyric search for the song; returns its edit/add button once the search reports. */
    private static TextView search(FragmentActivity activity, Music music) throws Exception {
        LrcSearchDialog.newInstance(music).show(activity.getSupportFragmentManager(), null);
        settle();
        return shown(LrcSearchDialog.class, activity.getSupportFragmentManager()).findViewById(R.id.dialog_button_search_edit);
    }

    @Test
    public void theSearchDialogEditsTheLyricBesideTheSongAndTheEditorSavesAndLinksIt() throws Exception {
        // Marks the app holder initialised and nulls the static instance of the three singletons
        // by reflection, so each is rebuilt against this test's application.
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppHolder.getInstance().setInitialized(true);
        for (Class<?> type : new Class<?>[]{MusicManager.class, MusicPreference.class, AudioController.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A 100 KB zero-filled file, given a title and a 200 s duration in the shadow metadata
        // retriever, is what the scan lists as the song; track.lrc beside it is the lyric the
        // dialog should find.
        File audio = write("track.mp3", new byte[100 * 1024]);
        write("track.lrc", "[00:01]beside".getBytes("UTF-8"));
        DataSource source = DataSource.toDataSource(audio.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Track");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        MusicManager.getInstance().scanMusic(Collections.singletonList(folder.getRoot().getPath()));
        Music music = MusicManager.getInstance().getMusics(new MusicSet(-1)).get(0);
        ActivityEdit activity = Robolectric.buildActivity(ActivityEdit.class).setup().get();

        TextView edit = search(activity, music);
        // A lyric file exists beside the song, so the button offers edit, not add.
        assertEquals(activity.getString(R.string.equalizer_edit), edit.getText().toString());
        edit.performClick();
        settle();
        Dialog editor = shown(LrcEditDialog.class, activity.getSupportFragmentManager());
        EditText text = editor.findViewById(R.id.lrc_edit_input);
        assertEquals("[00:01]beside", text.getText().toString());
        text.setText("[00:03]typed");
        editor.findViewById(R.id.dialog_button_ok).performClick();
        // Repeated settle rounds give the save and the work it posts time to finish before the
        // library is read again.
        for (int i = 0; i < 5; i++) {
            settle();
        }
        // Read again from MusicManager so the asserts see the stored lyric path, not the object
        // fetched before the save.
        music = MusicManager.getInstance().getMusics(new MusicSet(-1)).get(0);
        // The editor is expected to save to the path LrcNetService derives from the song and the
        // title "Track".
        assertEquals(LrcNetService.getLyricPath(music, "Track"), music.getLyricPath());
        assertEquals("typed", LrcSearchManager.find(music).get(0).getText());
        assertEquals(Lyric.STATUS_LOADED, LrcSearchManager.find(music).getStatus());

        // "NONE" marks a song without lyric: the dialog offers to add one.
        music.setLyricPath("NONE");
        assertEquals(activity.getString(R.string.add), search(activity, music).getText().toString());
    }
}
