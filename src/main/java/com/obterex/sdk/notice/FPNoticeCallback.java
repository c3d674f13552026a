/*
 * Implemented by callers of FPNoticeSDK.open, which also calls onClosed when no notice page is
 * shown.
 */
package com.obterex.sdk.notice;

import java.util.Map;

public interface FPNoticeCallback {
    // 关闭当前页面
    void onClosed();
    // js回调的处理
    void onJavaScriptCallback(String type, Map<String, String> parameter);
}
