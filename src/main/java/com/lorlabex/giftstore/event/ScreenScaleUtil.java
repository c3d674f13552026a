/*
 * Computes once, on first use of the class, a scale factor from the activity content view's size
 * against a 1920x1080 design. It then multiplies design pixel values by it.
 */
package com.lorlabex.giftstore.event;

import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;

public class ScreenScaleUtil {
    private static float scale;

    public static float getScale() {
        return scale;
    }

    // scale relative to a 1920x1080 design size
    static {
        ViewGroup decorView = KGTools.getActivityContentView(KGTools.getActivity());
        float scalew = (float) decorView.getWidth() * 1.0f / 1920.0f;
        float scaleh = (float) decorView.getHeight() * 1.0f / 1080.0f;
        // The smaller ratio keeps the design inside both dimensions. For example, 2400x1080 gives
        // 1.25 and 1.0, so the scale is 1.0. A content view not yet laid out has width 0, which
        // gives a scale of 0.
        scale = Math.min(scalew, scaleh);
    }

    public static int toScaledPx(float pxVal) {
        // The cast truncates toward zero, so 0.5 × 3 gives 1.
        return (int) (scale * pxVal);
    }

    public static float toScaledFloat(float pxVal) {
        return scale * pxVal;
    }
}
