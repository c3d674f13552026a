package com.lorlabex.cms.utils;

import com.lorlabex.tools.UIUtil;

/**
 * Design-size scaling of the CMS tab bar: sizes are given for a 1280x720 screen.
 */
public final class ScaleUtil {

    private ScaleUtil() {
    }

    /**
     * The cast truncates toward zero, so 10.9 scaled pixels become 10.
     */
    public static int realSize(float designSize) {
        return (int) (UIUtil.calculateScale(new int[]{1280, 720}) * designSize);
    }
}
