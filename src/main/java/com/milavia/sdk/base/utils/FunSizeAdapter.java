/*
 * Converts sizes from a fixed design resolution to the current activity's content area, scaling
 * uniformly by the smaller of the width and height ratios so the whole design fits. obtain keeps
 * one shared adapter and reuses it while the same design size is asked for; a new one measures the
 * content view, or the display when the content view has not been laid out yet.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;

/**
 * 将设计图中的尺寸转换为实际屏幕上的对应尺寸.
 *
 * 转换以屏幕空间填充最大化为准.
 *
 * <p> e.g.
 * <code>
 * //first obtain
 * FunSizeAdapter sa = FunSizeAdapter.obtain(1920, 1080);
 * sa.realSize(150); //return (int) (150 * realScale())
 * </code>
 *
 */
public final class FunSizeAdapter {

    // #################################### Cache ####################################
    private static int sWidth;
    private static int sHeight;
    private static FunSizeAdapter sCache = null;

    /**
     * The cache key is only the design size, so a repeat call returns the scale measured when the
     * adapter was built, even if the screen or content size has changed since.
     */
    public static FunSizeAdapter obtain(int width, int height) {
        // 当尺寸一致时使用上一个结果
        if (sWidth == width && sHeight == height && sCache != null) {
            return sCache;
        }
        sWidth = width;
        sHeight = height;
        sCache = new FunSizeAdapter(width, height);
        return sCache;
    }

    // #################################### Object ####################################
    //转换的缩放信息
    private final float mScale;
    //当前屏幕的大小
    private final int mScreenWidth;
    private final int mScreenHeight;

    private FunSizeAdapter(int width, int height) {
        // 优先使用内容视图的尺寸, 尚未布局时退回到屏幕尺寸
        ViewGroup viewGroup = getActivityContentView();
        // A width or height of 0 means the content view has not been laid out yet, so the display
        // metrics are used instead.
        if (viewGroup.getWidth() != 0 && viewGroup.getHeight() != 0) {
            mScreenWidth = viewGroup.getWidth();
            mScreenHeight = viewGroup.getHeight();
        } else {
            DisplayMetrics dm = FunSdk.getActivity().getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        }

        float widthScale = mScreenWidth * 1f / width;
        float heightScale = mScreenHeight * 1f / height;
        // Example: design 1920x1080 on a 2340x1080 content area gives ratios 1.21875 and 1.0, so
        // the scale is 1.0; the design's height fills the area and its width leaves room.
        mScale = Math.min(widthScale, heightScale);
    }

    /**
     * 计算缩放系数
     */
    public float realScale() {
        return mScale;
    }

    /**
     * 根据设计图中的尺寸计算实际屏幕上的尺寸.最少返回 1
     *
     * @param size 设计图中的尺寸值
     */
    public int realSize(float size) {
        // Truncates rather than rounds, then clamps so a tiny or zero design size still maps to at
        // least 1 pixel; e.g. scale 0.5 and size 1 give 0, returned as 1.
        return Math.max(1, (int) (mScale * size));
    }

    /**
     * 根据设计图中的尺寸计算实际屏幕上的尺寸
     *
     * @param size 设计图中的尺寸值
     */
    public float realSizeF(float size) {
        return mScale * size;
    }

    /**
     * 当前屏幕的宽度
     */
    public int scWidth() {
        return mScreenWidth;
    }

    /**
     * 当前屏幕的高度
     */
    public int scHeight() {
        return mScreenHeight;
    }

    @Override
    public String toString() {
        return "FunSizeAdapter{" +
                "mScale=" + mScale +
                ", mScreenWidth=" + mScreenWidth +
                ", mScreenHeight=" + mScreenHeight +
                '}';
    }

    private ViewGroup getActivityContentView() {
        Activity activity = FunSdk.getActivity();
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    // ##################################### 辅助类 #####################################
    public static class FPSize {
        public final int width;
        public final int height;

        public FPSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
