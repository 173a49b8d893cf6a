/*
 * Runs file deletions and renames on ThreadPool's executor and posts the outcome through
 * MainHandler. Song deletion takes a list. For each song it deletes the file, drops the MediaStore
 * row when the song has one, and tells a per-file callback. The completion listener then gets all
 * results and the count of successes. Lyric delete and rename share one helper, which wraps a
 * single boolean outcome in a one-element result list.
 */
package app.module.file;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.thread.ThreadPool;

import filetask.core.TaskListeners;
import filetask.core.TaskResult;
import filetask.core.callback.DeleteCallback;
import filetask.model.TaskModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Deletes and renames files in the background; the batch result reaches the listener on the main
 * thread.
 */
public class MusicDeleter {

    /**
     * Deletes the songs' files (and their MediaStore rows). perFile is told about each file on
     * the worker thread.
     */
    public static void delete(final List<Music> musics, final DeleteCallback perFile, final TaskListeners.OnComplete done) {
        // The whole batch is one pool task, so files are handled one after another in list order.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppHolder.getInstance().getApplication();
                final List<TaskResult<? extends TaskModel>> results = new ArrayList<>();
                int succeeded = 0;
                for (Music music : musics) {
                    // A file that is already gone counts as deleted.
                    boolean ok = deleteFile(new File(music.getPath()));
                    // The row is removed whether or not the file delete worked. A failure here is
                    // only logged and leaves ok unchanged.
                    if (music.isInMediaStore()) {
                        try {
                            context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), null, null);
                        } catch (Exception e) {
                            Logger.logException("MusicDeleter", e);
                        }
                    }
                    TaskResult<MusicDeleteModel> result = new TaskResult<>(new MusicDeleteModel(music), ok);
                    // perFile runs on the worker thread before the batch finishes, in list order.
                    perFile.onTaskResult(context, result, ok);
                    results.add(result);
                    if (ok) {
                        succeeded++;
                    }
                }
                // Copied into a final local so the posted runnable can capture it. For example,
                // three songs with one failed delete give 2.
                final int code = succeeded;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        done.onComplete(results, code);
                    }
                });
            }
        });
    }

    public static void delete(final LyricFile lyricFile, final TaskListeners.ResultListener listener) {
        run(listener, new Task() {
            @Override
            public boolean run() {
                return deleteFile(new File(lyricFile.getPath()));
            }
        });
    }

    public static void rename(final LyricFile lyricFile, final String newPath, final TaskListeners.ResultListener listener) {
        run(listener, new Task() {
            @Override
            public boolean run() {
                File target = new File(newPath);
                // An existing target makes the rename fail without touching either file. renameTo
                // can also return false on its own.
                return !target.exists() && new File(lyricFile.getPath()).renameTo(target);
            }
        });
    }

    private interface Task {
        boolean run();
    }

    private static void run(final TaskListeners.ResultListener listener, final Task task) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // Any exception from the task is logged and counted as a failure, so the
                    // listener is still called.
                    ok = task.run();
                } catch (Exception e) {
                    Logger.logException("MusicDeleter", e);
                    ok = false;
                }
                // The single result carries a plain TaskModel, not the lyric file.
                final List<TaskResult<? extends TaskModel>> results = Collections.<TaskResult<? extends TaskModel>>singletonList(new TaskResult<>(new TaskModel(), ok));
                final int succeeded = ok ? 1 : 0;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(results, succeeded);
                    }
                });
            }
        });
    }

    private static boolean deleteFile(File file) {
        // True when delete succeeds or the file is absent afterwards, so a path that never existed
        // reports success.
        return file.delete() || !file.exists();
    }
}
