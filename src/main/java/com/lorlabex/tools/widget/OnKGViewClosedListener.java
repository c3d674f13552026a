package com.lorlabex.tools.widget;

/**
 * 窗口关闭 (或选择完成) 的回调, result 由窗口决定
 */
public interface OnKGViewClosedListener {
    /**
     * The type of result depends on the window, so callers must cast to match.
     */
    void onClosed(Object result);
}
