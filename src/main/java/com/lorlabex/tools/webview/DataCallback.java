package com.lorlabex.tools.webview;

/**
 * 网页窗口的数据回调 (JSON 字符串)
 */
public interface DataCallback {
    /**
     * One callback receives both page and window events.
     */
    void onPostData(String data);
}
