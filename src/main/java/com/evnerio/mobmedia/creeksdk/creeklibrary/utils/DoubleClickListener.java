/*
 * Tells single clicks from double clicks on a view by timing each click against the last single
 * click. A single click is delivered after 350 ms, unless a second click within 300 ms cancels it
 * and delivers a double click at once. Subclasses implement the two callbacks, which the handler
 * runs.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 双击事件区分
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private final int DOUBLE_CLICK = 0;
    private final int SINGLE_CLICK = 1;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        Message msg = new Message();
        msg.obj = v;
        //判断是否双击
        if ((clickTime - lastClickTime) < 300) {
            // Example: with clicks at 0 and 200 ms, the single-click message queued for 350 ms is
            // removed and only a double click is delivered.
            doubleClickHandler.removeMessages(SINGLE_CLICK);
            msg.what = DOUBLE_CLICK;
            doubleClickHandler.sendMessage(msg);
        } else {    //单击
            msg.what = SINGLE_CLICK;
            lastClickTime = clickTime;
            doubleClickHandler.sendMessageDelayed(msg, 350);    //等待判断的间隔
        }
    }

    /**
     * Bound to the looper of the thread that constructs the listener, so both callbacks run on
     * that thread.
     */
    private final Handler doubleClickHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            View v = (View) msg.obj;
            switch (msg.what) {
                case DOUBLE_CLICK:
                    onDoubleclick(v);
                    break;

                case SINGLE_CLICK:
                    onSingleClick(v);
                    break;

                default:
                    break;
            }
        }
    };

    protected abstract void onSingleClick(View v);

    protected abstract void onDoubleclick(View v);
}
