/*
 * Singleton facade over ThreadUtil: the main handler, UI posting and limited background execution
 * forward there unchanged. postToUI is static; the other methods need getInstance().
 */
package com.lorlabex.tools;

import android.os.Handler;

/**
 * 线程池入口, 由 {@link ThreadUtil} 实现
 */
public final class ThreadPools {
    private static final ThreadPools INSTANCE = new ThreadPools();

    private ThreadPools() {
    }

    public static ThreadPools getInstance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return ThreadUtil.UIHandler();
    }

    public static void postToUI(Runnable runnable) {
        ThreadUtil.runOnUI(runnable);
    }

    public void limitExecute(Runnable runnable) {
        ThreadUtil.limitExec(runnable);
    }
}
