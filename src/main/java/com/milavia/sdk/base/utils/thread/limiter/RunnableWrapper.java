/*
 * Runs a task and then, in a finally block, signals its trigger so the limiter releases the slot
 * whether the task returned or threw.
 */
package com.milavia.sdk.base.utils.thread.limiter;

public final class RunnableWrapper implements Runnable{
    private final Runnable mRun;
    private final Trigger mTrigger;

    public RunnableWrapper(Runnable run, Trigger trigger) {
        mRun = run;
        mTrigger = trigger;
    }

    @Override
    public void run() {
        try {
            mRun.run();
        } finally {
            mTrigger.next();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to itself or to the exact wrapped runnable instance, compared by reference.
        return this == obj || mRun == obj;
    }
}
