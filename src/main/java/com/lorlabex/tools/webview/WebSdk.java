package com.lorlabex.tools.webview;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

/**
 * 网页窗口入口: 打开 {@link SdkWebView}, 同一时间只有一个
 */
public final class WebSdk {

    /**
     * @param url      要打开的地址
     * @param ext      窗口配置 (JSON: bg_color, show_loading ...)
     * @param callback 网页和窗口事件的回调, 可为 null
     */
    public static void openUrl(String url, String ext, DataCallback callback) {
        // With no activity, nothing opens and the callback is never called.
        if (KGTools.getActivity() == null) {
            KGLog.w("sdk-log-WebView", "WebSdk.openUrl: no activity");
            return;
        }
        // Any open web window is closed first, so at most one is ever shown.
        KGWindowManager.closeWindow(SdkWebView.VID);
        KGTools.showKGView(KGTools.getActivity(), new SdkWebView(url, ext, callback));
    }

    public static void closeWindow() {
        KGWindowManager.closeWindow(SdkWebView.VID);
    }
}
