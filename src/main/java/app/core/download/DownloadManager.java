/*
 * Static download service keyed by URL. download registers the listener and claims the URL, unless
 * a task for it already holds it. A pool thread then streams the response into file + ".tmp" and
 * renames that to file. start, progress and end events go to the main thread. cancelAll bumps a
 * generation counter that every running transfer compares against after each chunk. All map access
 * is guarded by the class lock.
 */
package app.core.download;

import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.thread.ThreadPool;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads URLs to files over HTTP(S), one task per URL, and reports to the listeners
 * registered under that URL (held weakly, as list rows rebind often).
 */
public class DownloadManager {

    /**
     * A state exists only while a task for the URL is queued or running; the task removes it just
     * before its end event.
     */
    public static final int STATE_QUEUED = 1;
    public static final int STATE_DOWNLOADING = 2;

    /**
     * Keyed by URL. Cleared references stay in the lists; post skips them.
     */
    private static final Map<String, List<WeakReference<DownloadTaskListener>>> LISTENERS = new HashMap<>();
    private static final Map<String, Integer> STATES = new HashMap<>();
    /**
     * Volatile so that a bump from another thread is seen inside the transfer loop.
     */
    private static volatile int generation;

    public static synchronized void addListener(String key, DownloadTaskListener listener) {
        List<WeakReference<DownloadTaskListener>> list = LISTENERS.get(key);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(key, list);
        }
        for (WeakReference<DownloadTaskListener> reference : list) {
            // Compares by identity, so registering the same listener twice for a URL has no
            // effect.
            if (reference.get() == listener) {
                return;
            }
        }
        list.add(new WeakReference<>(listener));
    }

    /**
     * 0 when the key has no running task.
     */
    public static synchronized int getState(String key) {
        Integer state = STATES.get(key);
        return state == null ? 0 : state;
    }

    /**
     * Downloads the URL to the file unless a task for it is already running.
     */
    public static void download(final String url, final File file, DownloadTaskListener listener) {
        // The listener is added even when a task is already running, so a row rebinding
        // mid-download still gets that task's events.
        addListener(url, listener);
        synchronized (DownloadManager.class) {
            // The check and the put share one lock, so two calls for the same URL start only one
            // task.
            if (STATES.containsKey(url)) {
                return;
            }
            STATES.put(url, STATE_QUEUED);
        }
        // Captured before queueing, so a cancelAll made while the task still waits in the pool
        // stops it at its first chunk.
        final int taskGeneration = generation;
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager.class) {
                    STATES.put(url, STATE_DOWNLOADING);
                }
                post(url, -1, 0, 0);
                int status = transfer(url, file, taskGeneration);
                synchronized (DownloadManager.class) {
                    // The state is removed before the end event is posted, so getState gives 0
                    // inside onDownloadEnd and a new download for the URL can start there.
                    STATES.remove(url);
                }
                post(url, status, 0, 0);
            }
        });
    }

    private static int transfer(String url, File file, int taskGeneration) {
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any response other than 200 ends with status 1, before any file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            // This is -1 when the server sends no length; listeners receive that -1 as total.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return 3;
            }
            try {
                out = new FileOutputStream(temp);
            } catch (IOException e) {
                return 3;
            }
            byte[] buffer = new byte[16384];
            long done = 0;
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                // Checked only after a read returns, so a stalled read waits for the 15 s timeout
                // before the cancel is seen.
                if (taskGeneration != generation) {
                    return 1;
                }
                out.write(buffer, 0, n);
                done += n;
                // One progress event is posted for every chunk read, each at most 16384 bytes.
                post(url, -2, done, total);
            }
            out.close();
            // Cleared so that finally does not close the stream a second time.
            out = null;
            // After a successful rename the temp path no longer exists, so the delete in finally
            // removes only a partial file.
            return temp.renameTo(file) ? 0 : 3;
        } catch (IOException e) {
            Logger.logException("DownloadManager", e);
            // Connect, read and write failures end with 2. A failure to open the temp file was
            // caught earlier as 3.
            return 2;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
            temp.delete();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * status -1: start, -2: progress, else the end status.
     */
    private static void post(final String url, final int status, final long done, final long total) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Listeners are copied under the lock and called outside it, so a callback can
                // call addListener or download without altering the list being iterated.
                List<DownloadTaskListener> listeners = new ArrayList<>();
                synchronized (DownloadManager.class) {
                    List<WeakReference<DownloadTaskListener>> list = LISTENERS.get(url);
                    if (list != null) {
                        for (WeakReference<DownloadTaskListener> reference : list) {
                            if (reference.get() != null) {
                                listeners.add(reference.get());
                            }
                        }
                    }
                }
                for (DownloadTaskListener listener : listeners) {
                    if (status == -1) {
                        listener.onDownloadStart(url);
                    } else if (status == -2) {
                        listener.onDownloadProgress(url, done, total);
                    } else {
                        listener.onDownloadEnd(url, status);
                    }
                }
            }
        });
    }

    /**
     * Stops the running downloads; they end with status 1.
     */
    public static void cancelAll() {
        // STATES is left as is; each running or queued task removes its own entry when it ends
        // with status 1.
        generation++;
    }

    /**
     * Stops the downloads and forgets the listeners.
     */
    public static synchronized void release() {
        cancelAll();
        // Events still queued look up LISTENERS when they run on the main thread, so the end
        // events of the cancelled tasks reach no one.
        LISTENERS.clear();
    }
}
