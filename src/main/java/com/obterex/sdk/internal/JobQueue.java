/*
 * FIFO of Jobs backed by ConcurrentLinkedQueue, so add, poll and clear may be called from
 * different threads; poll returns the oldest job, or null when none is left.
 */
package com.obterex.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 安装完成前到达的生命周期任务按加入顺序排队, 安装完成后依次执行.
 */
public class JobQueue {

    public interface Job {
        void run();
    }

    private final ConcurrentLinkedQueue<Job> jobs = new ConcurrentLinkedQueue<>();

    public void add(Job job) {
        jobs.add(job);
    }

    public Job poll() {
        return jobs.poll();
    }

    public void clear() {
        jobs.clear();
    }
}
