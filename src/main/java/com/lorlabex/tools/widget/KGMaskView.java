/*
 * Translucent KGView that KGTools.showKGView places over an Activity and that closes itself after
 * a given number of seconds. showAndAutoClose must run first, because it records the show time and
 * creates the autoClose task. resetCloseTime reschedules that task, and onDetached cancels it.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.R;

public class KGMaskView extends KGView {
    private long showTime;
    private Runnable autoClose;
    private Activity activity;

    public KGMaskView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(getResources().getColor(R.color.kg_tools__translucent));
    }

    /**
     * 显示mask view并设置倒计时关闭
     *
     * @param time 关闭时间（秒）
     */
    public void showAndAutoClose(long time) {
        // The time is stored in whole seconds; closeCurrentWindow subtracts it to log how long the
        // mask stayed.
        showTime = System.currentTimeMillis() / 1000;
        KGTools.showKGView(activity, this);
        // Seconds become milliseconds, so a time of 3 posts the close 3000 ms later.
        postDelayed(autoClose = new Runnable() {
            @Override
            public void run() {
                closeCurrentWindow();
            }
        }, time * 1000);
        KGLog.i("[sdk-log]", "[KGMaskView|showAndAutoClose]==> show mask view: seconds=", time);
    }

    /**
     * 重新设置自动关闭时间
     * <p></p>
     * 定时关闭任务会在设置关闭时间的瞬间重新开始计时
     *
     * @param time 关闭时间（秒）
     */
    public void resetCloseTime(long time) {
        KGLog.i("[sdk-log]", "[KGMaskView|resetCloseTime]==> reset close time: seconds=", time);
        removeCallbacks(autoClose);
        postDelayed(autoClose, time * 1000);
    }

    @Override
    public void closeCurrentWindow() {
        super.closeCurrentWindow();
        if (KGLog.isLogV()) {
            KGLog.v("[sdk-log]", "[KGMaskView|closeCurrentWindow]==> time difference: " + (System.currentTimeMillis() / 1000 - showTime));
        }
    }

    @Override
    protected void onDetached() {
        // Cancelling here stops a pending close from running after the view has left its window.
        removeCallbacks(autoClose);
    }
}
