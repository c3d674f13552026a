package com.lorlabex.tools;

/**
 * 把设计图尺寸换算为屏幕尺寸: 按宽高两个方向中较小的比例等比缩放
 */
public final class SizeAdapter {
    private final float mScale;

    /**
     * @param screenWidth  屏幕宽
     * @param screenHeight 屏幕高
     * @param designWidth  设计图宽
     * @param designHeight 设计图高
     */
    public SizeAdapter(int screenWidth, int screenHeight, int designWidth, int designHeight) {
        // The smaller ratio is used so both dimensions fit. For example, a 1080 by 1920 screen
        // against a 1280 by 720 design gives min(0.84375, 2.67), which is 0.84375.
        mScale = Math.min(screenWidth * 1f / designWidth, screenHeight * 1f / designHeight);
    }

    public int widthMatch(float size) {
        // Width and height use the same scale, so the proportions stay the same.
        return (int) (size * mScale);
    }

    public int heightMatch(float size) {
        return (int) (size * mScale);
    }
}
