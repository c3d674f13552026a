/*
 * WebView preset with JavaScript, DOM storage, zoom and wide-viewport settings, plus a helper that
 * calls a named JavaScript function. callJSApi builds one string holding a log prefix followed by
 * the script, logs the whole string, and runs only the script part: through evaluateJavascript on
 * API 19 and later, or loadUrl on older versions.
 */
package com.lorlabex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.StrUtil;

@SuppressLint("SetJavaScriptEnabled")
public class KGWebView extends WebView {

    public static final String JS_BRIDGE_PEX = "http://jsbridge.example/message";

    public KGWebView(Context context) {
        super(context);

        setClickable(true);
        initWebViewSettings();
    }

    @SuppressWarnings("deprecation")
    private void initWebViewSettings() {
        WebSettings set = getSettings();

        set.setJavaScriptEnabled(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setAllowFileAccess(true);
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        set.setSupportZoom(true);
        set.setTextZoom(100);
        set.setBuiltInZoomControls(false);
        set.setDisplayZoomControls(false);
        set.setUseWideViewPort(true);
        set.setSupportMultipleWindows(true);
        set.setLoadWithOverviewMode(true);
        set.setDefaultTextEncodingName("utf-8");
        set.setDomStorageEnabled(true);
        set.setGeolocationEnabled(true);
        set.setPluginState(WebSettings.PluginState.ON_DEMAND);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        set.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Universal file-URL access is switched off where the setter exists, which is API 16 and
        // later.
        if (Build.VERSION.SDK_INT >= 16)
            set.setAllowUniversalAccessFromFileURLs(false);
        // On API 21 and later, HTTP content inside HTTPS pages is never loaded.
        if (Build.VERSION.SDK_INT >= 21)
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void callJSApi(String method, String jsonParam) {
        // Presized for the log prefix and punctuation plus the three strings; if the estimate is
        // short, the builder simply grows.
        final int len = 64 + StrUtil.length(getUrl()) + StrUtil.length(method) + StrUtil.length(jsonParam);
        final StringBuilder sb = new StringBuilder(len);

        sb.append("[KGWebView|callJSApi]==> url: ").append(getUrl())
                .append("\n").append("[Call_JS] --> ");
        // start marks where the script begins, so substring(start) yields only the script.
        // Example: method "onLogin" with param {"a":1} gives javascript:onLogin('{"a":1}').
        final int start = sb.length();

        sb.append("javascript:").append(method).append('(');
        // A null or empty param gives an empty call, such as javascript:onLogin().
        if (!TextUtils.isEmpty(jsonParam))
            sb.append('\'').append(jsonParam.replace("'", "\\'")).append('\'');
        sb.append(')');

        final String script = sb.substring(start);
        KGLog.i("[sdk-log]", sb.toString());
        // evaluateJavascript exists from API 19; the null callback discards the result.
        if (Build.VERSION.SDK_INT >= 19)
            evaluateJavascript(script, null);
        else
            loadUrl(script);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any exception from the platform call is logged and swallowed, so changing the mode never
        // throws.
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[KGWebView|setOverScrollMode]",e);
        }
    }
}
