package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.obterex.host.HostSupport;

/** The streaming SDK started and inited for the page tests, and a player's touch gestures; the rest is CreekHost's. */
public final class CreekUiHost {

    private CreekUiHost() {
    }

    /** The host started and the streaming SDK inited with the stand-in's app key. */
    public static void start() throws Exception {
        CreekHost.start();
        CreekHost.initOk();
    }

    /** A finger's tap in the middle of a view: down, then up. */
    public static void tap(View v) throws Exception {
        // Both events share the down time t; the up comes 50 ms after it. A view with zero size is
        // tapped at 0,0.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Only tap settles; pullDown and pullUp leave settling to the caller.
        HostSupport.settle(300);
    }

    /** A finger pulling a list down from its top: a pull-to-refresh. */
    public static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // There are seven moves, at y = 40, 100, ..., 400, each timed t + y, so the finger travels
        // 390 px down over 400 ms.
        for (int y = 40; y <= 400; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** A finger pushing a list up from its bottom: a pull-up to load more. */
    public static void pullUp(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px above the bottom; on a view shorter than 10 px the start is
        // negative.
        int b = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, b, 0));
        for (int y = 40; y <= 400; y += 60) {
            // This mirrors pullDown: the finger moves up to b - 400 over the same seven steps.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, b - y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, b - 400, 0));
    }
}
