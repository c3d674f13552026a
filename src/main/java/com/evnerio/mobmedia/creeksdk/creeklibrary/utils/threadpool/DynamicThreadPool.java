/*
 * A ThreadPoolExecutor over the caller's queue whose factory makes daemon threads named
 * "gss-pool-1", "gss-pool-2" and so on. Because they are daemons, these threads never keep the
 * process alive.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工作线程池: a thread pool whose threads are daemons of the given priority (1..10) and named by number.
 */
public class DynamicThreadPool extends ThreadPoolExecutor {

    public DynamicThreadPool(BlockingQueue<Runnable> queue, int coreSize, int maxSize, long keepAliveSeconds, final int priority) {
        super(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS, queue, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "gss-pool-" + mCount.getAndIncrement());
                t.setDaemon(true);
                // The priority is clamped to 1..10 so setPriority does not throw; for example, 0
                // becomes 1 and 15 becomes 10.
                t.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                return t;
            }
        });
    }
}
