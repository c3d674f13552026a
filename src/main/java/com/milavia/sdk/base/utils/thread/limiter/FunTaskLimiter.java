/*
 * Caps how many tasks run at once on a given Executor and holds the rest in a waiting list. Each
 * task is wrapped so that when it finishes, even by throwing, it calls back into scheduleNext,
 * which frees its slot and starts the next waiting task. The running count and the list are
 * guarded by this object's lock.
 */
package com.milavia.sdk.base.utils.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public final class FunTaskLimiter {
    private final Trigger mTrigger;
    private final Executor mExecutor;
    private final LinkedList<RunnableWrapper> mTaskList;
    private final int mMaxTaskSize;
    /**
     * Number of wrapped tasks handed to the executor and not yet finished; it changes only while
     * the lock is held.
     */
    private int mCurrentTaskCount;

    /**
     * 创建任务限流器
     *
     * @param maxTaskSize 最大同时执行的任务数量
     * @param executor    执行Task的executor
     */
    public FunTaskLimiter(int maxTaskSize, Executor executor) {
        // The wrapper's finally block calls this trigger, which runs scheduleNext.
        mTrigger = this::scheduleNext;
        mMaxTaskSize = maxTaskSize;
        mExecutor = executor;
        mTaskList = new LinkedList<>();
    }

    /**
     * 执行一个任务,达到最大并发数时加到缓存队列的末尾
     *
     * @param task 需要执行的任务
     */
    public void exec(Runnable task) {
        schedule(new RunnableWrapper(task, mTrigger));
    }

    /**
     * 执行一个任务,达到最大并发数时加到缓存队列的头部
     *
     * @param task 需要执行的任务
     * @see #exec(Runnable)
     */
    public void firstExec(Runnable task) {
        firstSchedule(new RunnableWrapper(task, mTrigger));
    }

    /**
     * 清除所有等待中的Task,该函数使用<code>firstExec</code>
     * 使得清除操作排在任务队列最前面
     *
     * @see #firstExec(Runnable)
     */
    public void clearTasks() {
        // The clearing task is itself limited: it waits at the head of the list until a slot
        // frees, then drops every task still waiting at that moment; tasks already running are not
        // affected.
        firstExec(() -> {
            // Takes the same monitor as the synchronized schedule methods, because this body runs
            // on an executor thread.
            synchronized (FunTaskLimiter.this) {
                mTaskList.clear();
            }
        });
    }

    /**
     * 真正执行task的方法<br>
     * 在该方法前的判断结果是:<br>
     * 任务队列数据没有达到最大限制,{@code mCurrentTaskCount < mMaxTaskSize}
     *
     * @param task 任务
     */
    private void startTask(Runnable task) {
        if (task == null) {
            return;
        }
        mCurrentTaskCount++;
        mExecutor.execute(task);
    }

    /**
     * 使用该方法调度是为了让等待中的任务处在队列最前端
     *
     * @param task 任务
     * @see #exec(Runnable)
     */
    private synchronized void firstSchedule(RunnableWrapper task) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(task);
        } else {
            mTaskList.addFirst(task);
        }
    }

    /**
     * 同{@link #firstSchedule(RunnableWrapper)}的唯一区别是等待中的任务加到队列末尾
     *
     * @param task 任务
     */
    private synchronized void schedule(RunnableWrapper task) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(task);
        } else {
            mTaskList.addLast(task);
        }
    }

    /**
     * 调度下一个
     */
    private synchronized void scheduleNext() {
        // Example with a limit of 2: three exec calls start two tasks and queue the third; when
        // one finishes the count drops from 2 to 1, the queued task starts, and the count is back
        // to 2.
        if (--mCurrentTaskCount < mMaxTaskSize) {
            if (!mTaskList.isEmpty()) {
                startTask(mTaskList.pollFirst());
            }
        }
    }
}
