package app.module.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.lb.library.AppHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import filetask.core.TaskListeners;
import filetask.core.TaskResult;
import filetask.core.callback.DeleteCallback;
import filetask.model.TaskModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicDeleterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private void waitFor(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Music music(int id, File file) {
        Music music = new Music(id);
        music.setPath(file.getPath());
        return music;
    }

    @Test
    public void deletesEachSongFileAndReportsPerFileThenOnce() throws Exception {
        File a = folder.newFile("a.mp3");
        // A folder with content stands for a file that can't be deleted.
        File b = new File(folder.getRoot(), "b.mp3");
        new File(b, "inside").mkdirs();
        MusicDeleter.delete(Arrays.asList(music(1, a), music(2, b)), new DeleteCallback() {
            @Override
            public void onTaskResult(Context context, TaskResult<? extends TaskModel> result, boolean ok) {
                events.add(((MusicDeleteModel) result.getModel()).getMusic().getId() + " " + ok);
            }
        }, new TaskListeners.OnComplete() {
            @Override
            public void onComplete(List<TaskResult<? extends TaskModel>> results, int code) {
                events.add("done " + results.size() + " " + code + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        waitFor(3);
        assertFalse(a.exists());
        assertEquals(Arrays.asList("1 true", "2 false", "done 2 1 true"), events);
    }

    @Test
    public void renamesALyricFileButNeverOverAnother() throws Exception {
        File lrc = folder.newFile("old.lrc");
        folder.newFile("taken.lrc");
        final LyricFile file = new LyricFile();
        file.setPath(lrc.getPath());
        TaskListeners.ResultListener listener = new TaskListeners.ResultListener() {
            @Override
            public void onResult(List<TaskResult<? extends TaskModel>> results, int succeeded) {
                events.add(String.valueOf(succeeded));
            }
        };
        MusicDeleter.rename(file, new File(folder.getRoot(), "taken.lrc").getPath(), listener);
        waitFor(1);
        MusicDeleter.rename(file, new File(folder.getRoot(), "new.lrc").getPath(), listener);
        waitFor(2);
        assertEquals(Arrays.asList("0", "1"), events);
        assertTrue(new File(folder.getRoot(), "new.lrc").exists());
        file.setPath(new File(folder.getRoot(), "new.lrc").getPath());
        MusicDeleter.delete(file, listener);
        waitFor(3);
        assertEquals("1", events.get(2));
        assertFalse(new File(folder.getRoot(), "new.lrc").exists());
    }
}
