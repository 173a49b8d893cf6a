/*
 * Lazily creates a single Handler bound to the main looper, so code on any thread can post work to
 * the UI thread.
 */
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/** The one handler on the main looper. */
public class MainHandler extends Handler {

    /**
     * volatile ensures that double-checked locking publishes a fully constructed instance to other
     * threads.
     */
    private static volatile MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                // This second check inside the lock stops two threads that both saw null from
                // creating two handlers.
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }
}
