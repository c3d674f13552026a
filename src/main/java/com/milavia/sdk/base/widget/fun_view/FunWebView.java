/*
 * A WebView preconfigured with JavaScript, DOM storage, wide viewport and in-view navigation, plus
 * a helper that calls a page's JavaScript function with one string argument and a static helper
 * that tears a WebView down on the UI thread. callJSApi builds a single string that serves both as
 * a log line and, from a recorded offset, as the script to run. destroyWebView queues the parent's
 * child removal ahead of the WebView's own teardown on the main handler.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

@SuppressLint("SetJavaScriptEnabled")
public class FunWebView extends WebView {
    public FunWebView(Context context) {
        super(context);
        setClickable(true);
        initWebViewSettings();
    }

    @SuppressLint({"SetJavaScriptEnabled", "UseCheckPermission"})
    private void initWebViewSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Stops scripts loaded from file URLs from reaching other origins, on API 16 and above
        // where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, lets secure pages load some insecure content in compatibility mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.setWebViewClient(new WebViewClient(){

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false from both overloads makes the WebView load every navigation
                // itself; the request overload is only called on API 21 and above.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               return false;
            }
        });
    }

    public void callJSApi(String funcName, String pJSON) {
        // Sizes the builder as 64 characters for the fixed text plus the url, function name and
        // argument lengths, so it rarely has to grow.
        int capacity = (64 + FunStrUtil.length(this.getUrl())) + FunStrUtil.length(funcName) + FunStrUtil.length(pJSON);
        StringBuilder callStr = (new StringBuilder(capacity)).append("[KGWebView|callJSApi]==> url: ").append(this.getUrl()).append("\n[Call_JS] --> ");
        // Marks where the script begins; the text before it belongs only to the log line.
        int start = callStr.length();
        callStr.append("javascript:").append(funcName).append('(');
        // Example: funcName "show" and pJSON {"a":"x'y"} give javascript:show('{"a":"x\'y"}'); a
        // null or empty pJSON gives javascript:show().
        if (!TextUtils.isEmpty(pJSON)) {
            // escape so the argument stays a single-quoted JS string literal
            String escaped = pJSON.replace("\\", "\\\\").replace("'", "\\'");
            callStr.append('\'').append(escaped).append('\'');
        }

        callStr.append(')');
        String js = callStr.substring(start);
        FunLog.i("F+Sdk", callStr.toString());
        // evaluateJavascript exists from API 19; older versions run the script by loading it as a
        // javascript: url.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(js, null);
        } else {
            this.loadUrl(js);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            // Exceptions from the superclass are logged and swallowed instead of propagating to
            // the caller.
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            FunLog.w("F+Sdk", "[KGWebView|setOverScrollMode]", e);
        }
    }

    public static FunWebView destroyWebView(final ViewGroup oParent, final FunWebView originWebView) {
        try {
            if (oParent != null) {
                // runOnUI runs each block at once on the main thread or posts it to the same main
                // handler, so in both cases parent removal runs before the WebView teardown.
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        oParent.removeAllViews();
                    }
                });
            }
            if (originWebView != null) {
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        originWebView.clearCache(true);
                        // Loading a blank page before destroy replaces the current page so its
                        // content stops running.
                        originWebView.loadUrl("about:blank");
                        originWebView.freeMemory();
                        originWebView.stopLoading();
                        originWebView.onPause();
                        originWebView.clearHistory();
                        originWebView.destroyDrawingCache();
                        originWebView.removeAllViews();
                        // destroy is the last call; the WebView must not be used after it.
                        originWebView.destroy();
                    }
                });
            }
        } catch (Exception e) {
            FunLog.w("F+Sdk","[FunLog | destroyWebView] ==> destroy webview failed", e);
        }
        // Always returns null so a caller can write webView = destroyWebView(parent, webView) to
        // drop its reference.
        return null;
    }
}
