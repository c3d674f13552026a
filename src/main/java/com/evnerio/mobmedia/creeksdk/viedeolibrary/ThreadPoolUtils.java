/*
 * Wraps one ThreadPoolExecutor whose tasks wait in an unbounded FIFO queue while the core threads
 * are busy.
 */
package com.evnerio.mobmedia.creeksdk.viedeolibrary;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A small pool for the player's background work (preloading).
 */
public class ThreadPoolUtils {
    private final ThreadPoolExecutor mExecutor;

    public ThreadPoolUtils(int corePoolSize, int maximumPoolSize) {
        // Throws IllegalArgumentException if core exceeds maximum or maximum is not positive. Idle
        // extra threads end after 30 seconds.
        mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
