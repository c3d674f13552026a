package com.lorlabex.privacy.util;

import com.lorlabex.sdk_community.Util;
import com.lorlabex.tools.UIUtil;

/**
 * Design-size scaling shared by the privacy windows: sizes are given for a 1136x640 screen and
 * multiplied by how much of that fits the current content view.
 */
public final class ScaleUtil {

    /**
     * Created eagerly; every privacy window shares this one scale.
     */
    private static final ScaleUtil INSTANCE = new ScaleUtil();

    private float scale;

    private ScaleUtil() {
    }

    public static ScaleUtil INSTANCE() {
        return INSTANCE;
    }

    /**
     * Measured on first use after the content view has a size; 0 until then, so it is measured
     * again on the next call.
     */
    public float currentScale() {
        if (scale <= 0) {
            scale = UIUtil.calculateScale(new int[]{1136, 640});
        }
        return scale;
    }

    public int realSize(float designSize) {
        // Truncates toward zero: at scale 0.75 a design size of 45 gives 33.
        return (int) (currentScale() * designSize);
    }

    public float realSizeF(float designSize) {
        return currentScale() * designSize;
    }

    public static int getMaxNotchWidth() {
        return Util.getMaxNotchWidth();
    }
}
