package com.lb.library.thread;

import com.lb.library.MainHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed debounce: one registry of delayed tasks by tag. A new task under a tag replaces the
 * pending one. Tasks run on the main thread (PlayQueue, which the TAG_PLAY_NEXT task drives,
 * refuses other threads); callers move slow work off it themselves.
 */
public final class DelayExecutor {

    private static final Map<String, Runnable> TASKS = new HashMap<>();

    private DelayExecutor() {
    }

    public static void execute(final String key, final Runnable runnable, long delayMs) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (TASKS) {
                    if (TASKS.get(key) != this) {
                        return;
                    }
                    TASKS.remove(key);
                }
                runnable.run();
            }
        };
        synchronized (TASKS) {
            Runnable old = TASKS.put(key, task);
            if (old != null) {
                MainHandler.getInstance().removeCallbacks(old);
            }
        }
        MainHandler.getInstance().postDelayed(task, delayMs);
    }

    public static void remove(String key) {
        synchronized (TASKS) {
            Runnable old = TASKS.remove(key);
            if (old != null) {
                MainHandler.getInstance().removeCallbacks(old);
            }
        }
    }

    public static void clear() {
        synchronized (TASKS) {
            for (Runnable r : TASKS.values()) {
                MainHandler.getInstance().removeCallbacks(r);
            }
            TASKS.clear();
        }
    }
}
