/*
 * Forwards web page requests from Unity to WebSdk: openUrl moves to the UI thread and hands WebSdk
 * a callback that sends each result to the named Unity object and method, while closeWindow calls
 * WebSdk on the caller's thread.
 */
package com.lorlabex.tools.webview.bridge;

import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.lorlabex.tools.webview.DataCallback;
import com.lorlabex.tools.webview.WebSdk;

public final class WebViewBridge {
    public static void openUrl(final String url, final String ext, final String goName, final String funcName) {
        KGLog.d_F("sdk-log-WebView", "WebViewBridge.go:{0}, func:{1}", goName, funcName);

        ThreadUtil.runOnUI(() -> {
            // If either name is empty the callback is null, so no result is sent to Unity.
            DataCallback callback = TextUtils.isEmpty(goName) || TextUtils.isEmpty(funcName) ? null : data -> KGUnityHelper.sendToUnity(goName, funcName, data);

            KGLog.d_F("sdk-log-WebView", "WebViewBridge.openUrl:{0}, ext:{1}", url, ext);
            WebSdk.openUrl(url, ext, callback);
        });
    }

    public static void closeWindow() {
        KGLog.d("sdk-log-WebView", "WebViewBridge.closeWindow");
        WebSdk.closeWindow();
    }

}
