/*
 * Builds a full-screen notice overlay: a translucent dark backdrop holding a web view from
 * FunH5SDK that fills it. The constructor installs the web view client and the close listener
 * before loading the url, so both are in place for the first page event. A page can close the
 * overlay with a JavaScript call named close, and a lost renderer closes it too. The close
 * listener dismisses the loading view and reports onClosed.
 */
package com.obterex.sdk.notice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.notice.FPNoticeCallback;
import com.obterex.sdk.role_management.view.FPLoadingView;

import java.util.Map;

/**
 * Full-screen notice page in a web view. The loading view shown with it is dismissed when the
 * page finishes or fails; closing the view reports onClosed.
 */
public class FPH5View extends FunViewGroup<FPH5View> {

    private final FunWebView webView;
    private final FPNoticeCallback callback;

    private FPH5View(Context context, String url, FPNoticeCallback callback) {
        super(context);
        this.callback = callback;
        // This is black at alpha 0x90, about 56% opaque, so the game stays dimly visible behind
        // the page.
        setBackgroundColor(Color.parseColor("#90000000"));

        // The FunH5SDK singleton creates the web view, so its settings come from there.
        webView = FunH5SDK.getInstance().create();
        addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FunH5SDK.getInstance().setWebViewClient(webView, new FunH5SDK.FunWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load every link itself; the request-based
                // overload below does the same.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading view is hidden once the page has loaded.
                FPLoadingView.dismissView();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                FunLog.w("[FPH5View|onRenderProcessGone] close notice");
                // The view is closed because this web view cannot render any more.
                closeCurrentView();
                // Returning true tells WebView the app handled the renderer loss, so the app
                // process is not killed with it.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                FunLog.w("[FPH5View|onReceivedError] {0}: {1}", errorCode, description);
                // Only the loading view is dismissed; the overlay stays open showing whatever the
                // web view has.
                FPLoadingView.dismissView();
            }

            @Override
            public void onJavaScriptCall(String method, Map<String, String> params) {
                // 页面要求关闭
                if ("close".equals(method)) {
                    // The view starts closing before the callback runs, and every JavaScript call,
                    // close included, is forwarded when a callback exists.
                    closeCurrentView();
                }
                if (FPH5View.this.callback != null) {
                    FPH5View.this.callback.onJavaScriptCallback(method, params);
                }
            }
        });
        setOnCloseListener(view -> {
            FPLoadingView.dismissView();
            // The callback is optional, hence the null checks here and in the JavaScript handler.
            if (FPH5View.this.callback != null) {
                FPH5View.this.callback.onClosed();
            }
        });
        // Loading comes last, after the client and close listener are set.
        FunH5SDK.getInstance().loadUrl(webView, url);
    }

    /**
     * Only builds the view; the caller adds and shows it.
     */
    public static FPH5View create(Context context, String url, FPNoticeCallback callback) {
        return new FPH5View(context, url, callback);
    }
}
