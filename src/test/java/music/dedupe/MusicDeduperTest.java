/*
 * Runs MusicDeduper.findDuplicates over six entries backed by temporary files: three hold
 * identical bytes, one differs and two name the same absent file. The expected result is the three
 * equal ones in list order, with the callback seeing every index from 0 to 5, missing files
 * included. A second run cancels from inside the callback and expects the scan to stop.
 */
package music.dedupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lb.library.CancelSignal;
import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Duplicates are found by file content; unreadable files are skipped; a cancel stops the scan. */
@RunWith(RobolectricTestRunner.class)
public class MusicDeduperTest {

    /**
     * JUnit creates a fresh folder before the test and deletes it afterwards, so the files made by
     * write() don't outlive the run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsEqualContentSkipsMissingAndStopsOnCancel() throws Exception {
        Music a = music(1, write("a.mp3", "same bytes"));
        Music b = music(2, write("b.mp3", "other bytes"));
        Music c = music(3, write("c.mp3", "same bytes"));
        Music missing = music(4, new File(folder.getRoot(), "gone.mp3").getPath());
        // Same absent path as the entry above; neither appears in the expected result, so two
        // unreadable entries with equal paths are not taken as duplicates of each other.
        Music missingToo = music(5, new File(folder.getRoot(), "gone.mp3").getPath());
        Music d = music(6, write("d.mp3", "same bytes"));
        List<Music> list = Arrays.asList(a, b, missing, c, missingToo, d);

        final List<Integer> progress = new ArrayList<>();
        List<Music> duplicates = MusicDeduper.findDuplicates(list, new CancelSignal(),
                (music, index, total) -> progress.add(index));
        // The first file of the group is returned along with its later copies, all in input order.
        assertEquals(Arrays.asList(a, c, d), duplicates);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), progress);

        // Cancelled while the fourth file is reported: that file is still checked, no later one is.
        final CancelSignal signal = new CancelSignal();
        duplicates = MusicDeduper.findDuplicates(list, signal, (music, index, total) -> {
            if (index == 3) {
                signal.cancel();
            }
        });
        assertTrue(signal.isCanceled());
        // Trace: indices 0 to 3 (a, b, missing, c) are checked, d at index 5 is not, so only a and
        // c match.
        assertEquals(Arrays.asList(a, c), duplicates);
    }

    private String write(String name, String content) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Explicit UTF-8 keeps equal strings byte-identical whatever the platform's default
            // charset.
            out.write(content.getBytes("UTF-8"));
        }
        return file.getPath();
    }

    private static Music music(int id, String path) {
        Music music = new Music(id);
        music.setPath(path);
        return music;
    }
}
