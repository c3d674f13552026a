/*
 * Caps how many tasks run at once on the given executor, with all queueing done by FunTaskLimiter.
 * execute and firstExe differ only in whether a waiting task joins the end or the front of the
 * queue.
 */
package com.lorlabex.tools.limiter;

import com.milavia.sdk.base.utils.thread.limiter.FunTaskLimiter;

import java.util.concurrent.Executor;

/**
 * 任务限流器: 限制同时执行的任务数量, 由 {@link FunTaskLimiter} 实现
 */
public final class TaskLimiter {
    private final FunTaskLimiter mLimiter;

    public TaskLimiter(int maxTaskSize, Executor executor) {
        mLimiter = new FunTaskLimiter(maxTaskSize, executor);
    }

    /**
     * 达到最大并发数时加到等待队列的末尾
     */
    public void execute(Runnable task) {
        mLimiter.exec(task);
    }

    /**
     * 达到最大并发数时加到等待队列的头部
     */
    public void firstExe(Runnable task) {
        mLimiter.firstExec(task);
    }
}
