package com.lorlabex.giftstore.impl.views.pack;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Lays out children in a fixed base coordinate space, scaled to the design size. For example, with
 * base width 272 and design width 544, scaleWidth(26) returns 52.
 */
public abstract class BaseScaledLayout extends RelativeLayout {
    private final int designWidth;
    private final int designHeight;
    private int baseWidth;
    private int baseHeight;

    public BaseScaledLayout(Context context, int designWidth, int designHeight) {
        super(context);
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    /**
     * Call this before any scaleWidth or scaleHeight call; until then both base sizes are 0.
     */
    protected void setBaseSize(int baseWidth, int baseHeight) {
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    // Maps a value given in base-size units to the actual design width
    protected int scaleWidth(int value) {
        // The result is truncated toward zero, so small values can round down to 0 px.
        return (int) ((double) (value * designWidth) / (double) baseWidth);
    }

    // Maps a value given in base-size units to the actual design height
    protected int scaleHeight(int value) {
        return (int) ((double) (value * designHeight) / (double) baseHeight);
    }
}
