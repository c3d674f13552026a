/*
 * Drops clicks that come less than 300 ms after the last accepted click.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.view.View;

/**
 * 防止View被连续点击，屏蔽二次点击
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    // 两次点击按钮之间的点击间隔不能少于300ms
    private static final int MIN_CLICK_DELAY_TIME = 300;
    /**
     * Static, so every listener of this class shares one gate. Example: a click at 1000 ms passes,
     * a second at 1200 ms is dropped, and one at 1300 ms passes.
     */
    private static long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onMultiClick(v);
        }
    }
}
