package com.obterex.sdk.h5;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.milavia.sdk.base.FunSdk;

/**
 * 屏幕信息: 刘海宽度, 相对设计尺寸的缩放
 */
public final class ScreenUtils {

    /**
     * The largest inset of the display cutout on any side; 0 without a cutout or before API 28.
     */
    public static int getMaxNotchWidth() {
        Activity activity = FunSdk.getActivity();
        // DisplayCutout exists only from API 28.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // Root insets are null until the decor view is attached; that case also gives 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    /**
     * Scale of the content area against a design size {width, height}: the smaller of the two
     * ratios.
     */
    public static float calculateScale(int[] windowSize) {
        Activity activity = FunSdk.getActivity();
        if (activity == null) {
            return 0;
        }
        // Before layout the content size is 0, which gives a scale of 0. For example, content of
        // 1080x2000 against a design of 720x1280 gives min(1.5, 1.5625) = 1.5. A zero design size
        // gives Infinity or NaN.
        View content = activity.findViewById(android.R.id.content);
        float scaleX = content.getWidth() * 1.f / windowSize[0];
        float scaleY = content.getHeight() * 1.f / windowSize[1];
        return Math.min(scaleX, scaleY);
    }
}
