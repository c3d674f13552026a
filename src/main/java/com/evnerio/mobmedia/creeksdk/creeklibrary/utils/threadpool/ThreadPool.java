/*
 * Static hub for running work on Android threads: a main-thread Handler, one background
 * HandlerThread with its Handler, a shared dynamic pool, and a single-thread scheduled executor.
 * startup must run on the main thread before the UI, worker and pool methods do anything; until
 * then UI and pool posts are dropped, while worker methods rely on the handler startup creates.
 * The scheduled methods work without startup, since that executor exists from class load.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	private static final boolean DEBUG = false;

	/**
	 * Read only by startup, so it must be set before startup to affect pool sizing.
	 */
	public static int CPU_CORES = 1;
	private static final ScheduledThreadPoolExecutor scheduledPool = new ScheduledThreadPoolExecutor(1);
	private static DynamicThreadPool sDynamicPool;

	private static Handler sUiHandler = null;

	private static HandlerThread sHandlerThread = null;

	private static Handler sWorkerHandler = null;

	@Deprecated
	public static void runOnPool(Runnable task) {
		if (sDynamicPool == null){
			return;
		}
		sDynamicPool.execute(task);
	}

	public static Executor getPoolExecutor() {
		return sDynamicPool;
	}

	public static void runOnUi(Runnable task) {
		if (sUiHandler == null || task == null)
			return;

		// On the main thread the task runs at once, before this call returns; otherwise it is
		// queued.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			task.run();
		} else {
			sUiHandler.post(task);
		}
	}

	public static void postOnUiDelayed(Runnable task, long delayMillis) {
		if (sUiHandler == null){
			return;
		}
		sUiHandler.postDelayed(task, delayMillis);
	}

	public static void removeTaskOnUi(Runnable task) {
		if (sUiHandler == null){
			return;
		}
		sUiHandler.removeCallbacks(task);
	}

	public static void runOnWorker(Runnable task) {
		sWorkerHandler.post(task);
	}

	public static void postOnWorkerDelayed(Runnable task, int delayMillis) {
		sWorkerHandler.postDelayed(task, delayMillis);
	}

	public static Looper getWorkerLooper() {
		return sHandlerThread.getLooper();
	}

	public static Handler getWorkerHandler() {
		return sWorkerHandler;
	}

	public static ScheduledFuture<?> scheduleAtFixedRate(Runnable command,
														 long initialDelay, long period, TimeUnit unit) {
		return scheduledPool.scheduleAtFixedRate(command, initialDelay, period, unit);
	}

	public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable command,
															long initialDelay, long delay, TimeUnit unit) {
		return scheduledPool.scheduleWithFixedDelay(command, initialDelay, delay, unit);
	}

	public static void startup() {
		ensureUiThread();

		if (sDynamicPool == null) {
			// With CPU_CORES 4, core size is 4 and max size is 2 + 16 = 18; with the default 1,
			// core size is 2 and max size is 6.
			int coreSize = Math.max(2, CPU_CORES);
			int maxSize = 2 + 4 * CPU_CORES;
			int PRIORITY_WORKER = 2;
			sDynamicPool = new DynamicThreadPool(new LinkedBlockingQueue<Runnable>(), coreSize, maxSize, 0, PRIORITY_WORKER);
		}
		// Binds to the calling thread's looper, which ensureUiThread has just checked is the main
		// one.
		sUiHandler = new Handler();
		sHandlerThread = new HandlerThread("internal");
		sHandlerThread.setPriority(Thread.NORM_PRIORITY - 1);
		sHandlerThread.start();
		// getLooper waits until the started thread has prepared its looper, so start must come
		// first.
		sWorkerHandler = new Handler(sHandlerThread.getLooper());
	}

	public static void shutdown() {
		if (sWorkerHandler != null) {
			// A null token removes every pending callback and message.
			sWorkerHandler.removeCallbacksAndMessages(null);
		}

		if (sHandlerThread != null) {
			sHandlerThread.quit();
		}
	}

	public static void ensureUiThread() throws IllegalStateException {
		if (!isUiThread()) {
			throw new IllegalStateException("ensureUiThread: thread check failed");
		}
	}

	public static void ensureNonUiThread() throws IllegalStateException {
		if (isUiThread()) {
			throw new IllegalStateException("ensureNonUiThread: thread check failed");
		}
	}

	public static boolean isUiThread() {
		Looper myLooper = Looper.myLooper();
		Looper uiLooper = Looper.getMainLooper();
		// myLooper is null on threads without a looper, so this returns false there.
		return uiLooper.equals(myLooper);
	}
}
