/*
 * Runs a one-shot page fetch off the main thread and hands the parsed image URLs back on it. start
 * launches a FetchThread, which downloads the text at buildUrl() through HttpStringFetcher, passes
 * it to the subclass's parseUrls, and posts a FetchResult to MainHandler. On the main thread,
 * deliver clears thread and calls the callback if one is still set, so cancel before delivery
 * suppresses the result.
 */
package com.prisario.music.model.image.fetch;

import com.lb.library.MainHandler;
import com.lb.library.http.HttpClient;

import java.util.List;

public abstract class AbstractFetcher {

    protected final String url;
    private FetchCallback callback;
    private FetchThread thread;

    public AbstractFetcher(String url) {
        this.url = url;
    }

    /**
     * Clearing callback stops delivery. thread is cleared only in deliver, so start does nothing
     * until deliver has run.
     */
    public void cancel() {
        callback = null;
        Thread current = thread;
        if (current != null) {
            current.interrupt();
        }
    }

    public void start() {
        if (thread == null) {
            thread = new FetchThread();
            thread.start();
        }
    }

    public abstract String buildUrl();

    public abstract List<String> parseUrls(String html);

    public void setCallback(FetchCallback callback) {
        this.callback = callback;
    }

    private final class FetchThread extends Thread {

        @Override
        public void run() {
            // buildUrl and parseUrls both run on this background thread, not on the main thread.
            String html = HttpClient.execute(new HttpStringFetcher(buildUrl()));
            FetchResult result;
            // HttpStringFetcher yields null on errors and on replies other than 200, which becomes
            // code 1 with no list; any body becomes code 0 with the parsed list.
            if (html == null) {
                result = new FetchResult(1, null);
            } else {
                List<String> urls = parseUrls(html);
                result = new FetchResult(0, urls);
            }
            MainHandler.getInstance().post(() -> deliver(result));
        }

        private void deliver(FetchResult result) {
            thread = null;
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }


    public interface FetchCallback {
        void onResult(FetchResult result);
    }

}
