/*
 * Scales design-size values by a factor the implementer supplies. realSize truncates toward zero,
 * so 0.5 × 15 gives 7, while realSizeF keeps 7.5.
 */
package com.lorlabex.tools;

/**
 * 按设计尺寸计算缩放后的实际尺寸
 */
public interface ICalRealScale {

    /**
     * 默认按 1280x720 的设计尺寸适配当前界面
     */
    default float calculateScale() {
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    float currentScale();

    default int realSize(float originSize) {
        return (int) (currentScale() * originSize);
    }

    default float realSizeF(float originSize) {
        return currentScale() * originSize;
    }
}
