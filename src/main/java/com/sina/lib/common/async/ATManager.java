/*
 * getInstance builds one ATManager on first call, using double-checked locking, and getExecutor
 * returns that instance's fixed pool of four threads.
 */
package com.sina.lib.common.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the shared background pool that runs the bodies of async operations.
 */
public class ATManager {
    private static final int POOL_SIZE = 4;
    /**
     * volatile, so a thread that reads a non-null instance outside the lock also sees the executor
     * fully built.
     */
    private static volatile ATManager instance;

    private final ExecutorService executor;

    private ATManager() {
        final AtomicInteger count = new AtomicInteger();
        // Threads are named async-operation-1, -2 and so on from the shared counter, and are
        // daemons, so queued work does not keep the JVM alive.
        executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "async-operation-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ATManager getInstance() {
        if (instance == null) {
            synchronized (ATManager.class) {
                if (instance == null) {
                    instance = new ATManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
