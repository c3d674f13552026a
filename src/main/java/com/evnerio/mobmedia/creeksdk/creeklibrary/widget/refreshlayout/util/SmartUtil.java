/*
 * Converts dp to pixels with the system density, rounding: 10dp at 2.625 gives 26.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util;

import android.content.res.Resources;

public class SmartUtil {
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * DENSITY);
    }
}
