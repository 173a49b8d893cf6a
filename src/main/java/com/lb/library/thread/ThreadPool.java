/*
 * One shared fixed pool of four daemon threads behind the Executor interface; jobs beyond four
 * wait in the pool's unbounded queue.
 */
package com.lb.library.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The one background executor for short jobs. */
public final class ThreadPool implements Executor {

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ExecutorService service;

    private ThreadPool() {
        // Names the threads ThreadPool-1, ThreadPool-2 and so on as the pool creates them.
        final AtomicInteger count = new AtomicInteger();
        service = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThreadPool-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive for their jobs.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ThreadPool getExecutor() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        // The service is never shut down here, so its threads live as long as the process.
        service.execute(command);
    }
}
