/*
 * Debounces taps: a call within 600 ms of the last accepted one counts as fast. The method is
 * synchronized, so concurrent callers share lastClickTime.
 */
package com.obterex.sdk.account.utils;

import com.milavia.sdk.base.log.FunLog;

public class FPClickUtils {
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        if (timeD < 600) {
            FunLog.d("FPClickUtils" + "  fast click");
            return true;
        }

        // Only accepted clicks move the window; rejected taps leave it where it was.
        lastClickTime = time;
        return false;
    }
}
