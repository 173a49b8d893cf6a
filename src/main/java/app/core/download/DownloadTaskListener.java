package app.core.download;

/**
 * Download progress for one key (the URL), on the main thread.
 */
public interface DownloadTaskListener {

    void onDownloadStart(String key);

    void onDownloadProgress(String key, long done, long total);

    /**
     * status 0: done, 1: failed, 2: network error, 3: storage error.
     */
    void onDownloadEnd(String key, int status);
}
