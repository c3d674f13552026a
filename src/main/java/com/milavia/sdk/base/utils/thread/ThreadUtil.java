/*
 * Provides one process-wide cached thread pool for background work and a lazily created
 * main-thread Handler for posting work to the UI thread. Every public method is static and goes
 * through the single INSTANCE, so all callers share the same pool and handler.
 */
package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具类<br>
 *
 */
public final class ThreadUtil {
    private static final ThreadUtil INSTANCE = new ThreadUtil();
    private final AtomicInteger mThreadNumber = new AtomicInteger(0);
    private final ExecutorService mExecutor;;
    private Handler mHandler;
    private ThreadUtil(){
        // Core size 0 with a SynchronousQueue means a task never waits in a queue: it is handed to
        // an idle thread or a new thread is created, and a thread idle for 30 seconds exits.
        mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L,
                TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
            // Names are numbered from 0 in creation order, so the third thread ever created is
            // Fun-Thread-2.
            final String threadName = "Fun-Thread-" + mThreadNumber.getAndIncrement();
            FunLog.d("[ThreadUtil|newThread] name: {0}", threadName);
            return new Thread(r, threadName);
        });
    }


    /**
     * Built on first use and then reused; the lock keeps concurrent first calls from building more
     * than one Handler.
     */
    private Handler mainHandler() {
        if (mHandler == null) {
            synchronized (ThreadUtil.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mHandler;
    }

    /**
     * 获取线程池
     *
     * @return 线程池
     */
    public static ExecutorService executor(){
        return INSTANCE.mExecutor;
    }


    /**
     * 执行异步线程
     *
     * @param runnable 线程
     */
    public static void exec(Runnable runnable) {
        INSTANCE.mExecutor.execute(runnable);
    }

    /**
     * 运行在UI线程中
     *
     * @param runnable 线程
     */
    public static void runOnUI(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns; from any other
        // thread it is queued behind messages already posted.
        if (isUIThread()) {
            runnable.run();
        } else {
            INSTANCE.mainHandler().post(runnable);
        }
    }

    /**
     * 运行在UI线程中
     *
     * @param runnable 线程
     * @param delayMillis 延迟时间
     */
    public static void runOnUI(Runnable runnable, long delayMillis){
        // Always posts, even from the main thread, so the runnable never runs inline.
        INSTANCE.mainHandler().postDelayed(runnable, delayMillis);
    }


    /**
     * 当前是否为UI线程
     *
     * @return true:UI线程
     *          false:非UI线程
     */
    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
