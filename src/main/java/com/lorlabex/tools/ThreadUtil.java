/*
 * Process-wide thread helpers built around one eagerly created instance. Background work runs on a
 * single cached pool whose threads are named KG-Thread-0, KG-Thread-1 and so on. limitExec and
 * limitFirstExec route work through a TaskLimiter built lazily over that same pool, and UI work is
 * posted to a lazily created Handler on the main looper.
 */
package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

import com.lorlabex.tools.limiter.TaskLimiter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtil {

    private static       ThreadUtil INSTANCE     = new ThreadUtil();
    private              Handler mHandler;
    private              AtomicInteger mThreadNumber = new AtomicInteger(0);
    private              TaskLimiter   mTaskLimiter;
    /**
     * Core size 0 with a SynchronousQueue means no task waits in a queue: each one goes to an idle
     * thread or starts a new one, with no upper bound, and threads idle for 60 seconds exit.
     */
    private              ExecutorService mExecutor = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            String name = "KG-Thread-"+ mThreadNumber.getAndIncrement();
            KGLog.i("[sdk-log]", "[ThreadUtil|newThread]==> name: ", name);
            return new Thread(r, name);
        }
    });

    private ThreadUtil() {}

    /**
     * Created on first use under the class lock; the limiter is built with 4 and the shared pool,
     * so limited tasks still run on KG threads.
     */
    private TaskLimiter taskLimiter(){
        if (mTaskLimiter == null) {
            synchronized (ThreadUtil.class) {
                if (mTaskLimiter == null)
                    mTaskLimiter = new TaskLimiter(4, mExecutor);
            }
        }
        return mTaskLimiter;
    }

    private Handler mainHandler(){
        if (mHandler == null) {
            synchronized (ThreadUtil.class) {
                if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
            }
        }
        return mHandler;
    }

    public static ExecutorService executor(){
        return INSTANCE.mExecutor;
    }

    public static void start(Runnable runnable) {
        INSTANCE.mExecutor.execute(runnable);
    }

    public static void limitExec(Runnable runnable) {
        INSTANCE.taskLimiter().execute(runnable);
    }

    public static void limitFirstExec(Runnable runnable) {
        INSTANCE.taskLimiter().firstExe(runnable);
    }

    public static Handler UIHandler(){
        return INSTANCE.mainHandler();
    }

    public static void runOnUI(Runnable runnable) {
        INSTANCE.mainHandler().post(runnable);
    }

    /**
     * delay is in milliseconds, as Handler.postDelayed expects.
     */
    public static void runOnUI(Runnable runnable, long delay) {
        INSTANCE.mainHandler().postDelayed(runnable, delay);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A thread with no Looper has myLooper() null and so counts as a work thread.
     */
    public static boolean isWorkThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }

}
