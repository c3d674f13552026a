/*
 * A window that hosts a web page and is configured by a JSON string. bg_color overrides the
 * background, show_loading equal to 1 adds a spinner, and show_close (default 1) adds a close
 * button. On attach the page loads with a timestamp parameter appended. The page calls
 * JsHandler.callSdk, which is forwarded on the UI thread to handleJSEvents. Fixed commands hide
 * the spinner, close the window, reload or hide the close button, and any other payload goes to
 * DataCallback as {"from":"js"}. Lifecycle and error events go to DataCallback as
 * {"from":"sdk","cmd":...}. Load and SSL errors show a local error page. Sizes are scaled against
 * a 1280x720 reference.
 */
package com.lorlabex.tools.webview;

import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLocalHtmlUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

public final class SdkWebView extends KGViewGroup implements ICalRealScale {
    /**
     * Used as both the window group and the window id.
     */
    public static final String VID = "com.lorlabex.tools.webview.SdkWebView";
    /**
     * Computed once in the constructor and used by every size conversion.
     */
    private final float SCALE;
    /**
     * Null unless show_loading is 1; every spinner helper checks for null first.
     */
    private final View mLoading;
    private final String mOpenUrl;
    private final DataCallback mCallback;
    private final boolean hasCloseButton;
    private ImageView btnClose;
    private KGWebView mWebView;

    public SdkWebView(String openUrl, String windowConfig, DataCallback callback) {
        super(KGTools.getActivity());
        setCancelable(false);
        setWindowGroupAndId(VID, VID);

        SCALE = calculateScale();
        mCallback = callback;

        mOpenUrl = openUrl;
        JSONObject configs = JsonUtil.buildJSONObject(windowConfig);

        mWebView = new KGWebView(getContext());
        try {
            // Theme colour from a resource applied first; a bg_color in the config, set below,
            // replaces it.
            int colorId = UIUtil.findColorId(getContext(), "sdk_webview__bg_color");
            if (colorId > 0){
                int color = getResources().getColor(colorId);
                mWebView.setBackgroundColor(color);
            }
        } catch(Throwable e) {
            Log.d("sdk-log-WebView", "SdkWebView: get color error...", e);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mWebView, params);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The bridge object holds only a handler that leads to handleJSEvents, so the page reaches
        // no other method of this view.
        mWebView.addJavascriptInterface(new JsInterface(this::handleJSEvents), "JsHandler");
        mWebView.setWebViewClient(createWebViewClient());

        String bgColor = configs.optString("bg_color");
        if (!TextUtils.isEmpty(bgColor)) {
            KGLog.d("sdk-log-WebView", "SdkWebView: bg_color -> " + bgColor);
            try {
                int color = Color.parseColor(bgColor);
                mWebView.setBackgroundColor(color);
            } catch (Throwable t) {
                Log.d("sdk-log-WebView", "SdkWebView: parse bg color error...", t);
            }
        }

        // Must equal exactly 1; a missing key reads as 0, so no spinner is created.
        if (configs.optInt("show_loading") == 1) {
            mLoading = new View(getContext());
            int intId = UIUtil.findIntId(getContext(), "sdk_webview__loading_size");
            // Without the resource the size is 64 scaled. Example: SCALE 1.5 gives 96 px.
            int size = realSize(intId > 0 ? getResources().getInteger(intId) : 64);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mLoading, lp);
            ImgLoader.load("android_asset://kg-sdk-webview/loading.png").skipMemoryCache().size(size).asDrawable().into(mLoading);
        } else {
            mLoading = null;
        }

        // Defaults to 1, so the button appears unless show_close is set to another value such as
        // 0.
        hasCloseButton = configs.optInt("show_close", 1) == 1;
        if (hasCloseButton) {
            btnClose = new ImageView(getContext());
            btnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int intId = UIUtil.findIntId(getContext(), "sdk_webview__close_size");
            int size = realSize(intId > 0 ? getResources().getInteger(intId) : 60);
            // Scaled 10-unit gap from the top and right edges.
            int space = realSize(10f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0, space, space, 0);
            addView(btnClose, lp);
            ImgLoader.load("android_asset://kg-sdk-webview/close.png").skipMemoryCache().size(size).asBitmap().into(btnClose);
            btnClose.setOnClickListener(this::clickClose);
        }
    }

    /**
     * Adds sdk_cts with "&" or "?" depending on whether a query exists. Example: "page?a=1"
     * becomes "page?a=1&sdk_cts=<ms>", and "page" becomes "page?sdk_cts=<ms>".
     */
    private String loadUrl() {
        if (mOpenUrl == null) {
            return null;
        }

        if (mOpenUrl.contains("?")) {
            return mOpenUrl + "&sdk_cts=" + System.currentTimeMillis();
        } else {
            return mOpenUrl + "?sdk_cts=" + System.currentTimeMillis();
        }
    }

    /**
     * Commands match case-insensitively; any payload not listed is forwarded unchanged.
     */
    private void handleJSEvents(String data) {
        if ("close_loading".equalsIgnoreCase(data)) {
            hideLoading();
            return;
        }
        if ("close_webview".equalsIgnoreCase(data)) {
            closeCurrentWindow();
            return;
        }
        if ("reload_page".equalsIgnoreCase(data)) {
            if (mWebView == null) {
                return;
            }
            try {
                mWebView.stopLoading();
            } catch (Throwable t) {
                Log.w("sdk-log-WebView", "WebViewClient.handleJSEvents exception", t);
            }
            // A failure in stopLoading is logged but does not block the reload. The reload is
            // posted so it runs after the current stop and carries a fresh timestamp.
            mWebView.post(() -> mWebView.loadUrl(loadUrl()));
            return;
        }

        if("close_webview_close".equalsIgnoreCase(data)){
            hideCloseButton();
            return;
        }
        // Example: "buy" is sent on as {"from":"js","data":"buy"}.
        callbackJsData(data);
    }

    @Override
    protected void onAttached() {
        showLoading();
        mWebView.loadUrl(loadUrl());
    }

    private void startLoadingAnim() {
        if (mLoading == null) {
            return;
        }
        // Spins about its own centre, repeating forever at a linear speed.
        Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(false);
        int intId = UIUtil.findIntId(getContext(), "sdk_webview__loading_anim_duration");
        // Duration is taken from a resource when present, otherwise 1000 ms.
        anim.setDuration(intId > 0 ? getResources().getInteger(intId) : 1000L);
        mLoading.startAnimation(anim);
    }

    private void showLoading() {
        if (mLoading == null) {
            return;
        }
        mLoading.setVisibility(View.VISIBLE);
        startLoadingAnim();
    }

    private void hideLoading() {
        if (mLoading == null) {
            return;
        }
        // The infinite animation is cleared before hiding, so it does not keep running on a hidden
        // view.
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Used on load failure, so the button returns even after the page hid it with
     * close_webview_close.
     */
    private void showCloseButton(){
        if(hasCloseButton && btnClose != null){
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    private void hideCloseButton(){
        if(hasCloseButton && btnClose != null){
            btnClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetached() {
        hideLoading();
        mWebView.removeJavascriptInterface("JsHandler");
        mWebView = KGTools.destroyWebView(this, mWebView);
        callbackSdkData("destroy_window");
    }

    private void clickClose(View v) {
        closeCurrentWindow();
        callbackSdkData("click_close_window");
    }

    /**
     * Hides the spinner, restores the close button and loads the local error page. The load is
     * posted to run after stopLoading, and load_failed is reported.
     */
    private void loadFailed(WebView webView) {
        hideLoading();
        showCloseButton();

        try {
            webView.stopLoading();
        } catch (Throwable t) {
            Log.w("sdk-log-WebView", "WebViewClient.onReceivedError", t);
        }
        webView.post(()-> webView.loadUrl(KGLocalHtmlUtil.defErrorHtmlPath(webView)));
        callbackSdkData("load_failed");
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {



            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onPageFinished: " + url);
                hideLoading();
                WebSettings settings = view.getSettings();
                // Turns image auto-loading back on whenever a page finishes with it switched off.
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }
            }



            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onReceivedError: " + description);
                loadFailed(view);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onReceivedSslError: " + error);
                // Cancelling refuses the page behind the certificate error, and the same failure
                // path as a load error follows.
                handler.cancel();
                loadFailed(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads route through overrideUrlLoading; this older one passes a null
                // Uri, which the check does not read.
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }



            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (overrideUrlLoading(view, uri, uri.toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
                // This exact URL is treated as a reload request. It shows the spinner, reloads
                // with a fresh timestamp and reports click_reload.
                if ("local://sdk.default.html/error/refresh".equals(url)) {
                    showLoading();
                    view.loadUrl(loadUrl());
                    callbackSdkData("click_reload");
                    return true;
                }
                return false;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail r) {
                // Returning true tells WebView the app has handled the lost renderer, so the app
                // process is not killed with it. The dead web view is dropped by closing the window.
                closeCurrentWindow();
                // Returning true tells WebView the lost renderer has been handled, so the app
                // process is not killed with it.
                return true;
            }
        };
    }

    private void callbackJsData(String data) {
        // Page payloads are tagged "from":"js"; nothing is sent when no callback was given.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "from", "js");
        JsonUtil.put(json, "data", data);
        if (mCallback != null) {
            mCallback.onPostData(json.toString());
        }
    }

    private void callbackSdkData(String cmd) {
        // Events from this class are tagged "from":"sdk" with the event name under "cmd".
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "from", "sdk");
        JsonUtil.put(json, "cmd", cmd);
        if (mCallback != null) {
            mCallback.onPostData(json.toString());
        }
    }

    @Override
    public float calculateScale() {
        // Scale relative to a 1280x720 reference layout.
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float size) {
        // Truncates toward zero. Example: 60 × 1.333 gives 79.98, which becomes 79.
        return (int) (size * SCALE);
    }

    @Override
    public float realSizeF(float size) {
        return (size * SCALE);
    }

    private static class JsInterface {
        private final DataCallback mCallback;

        private JsInterface(DataCallback callback) {
            mCallback = callback;
        }

        @JavascriptInterface
        public void callSdk(String data) {
            KGLog.d("sdk-log-WebView", "JsInterface.callSdk: " + data);
            // JavascriptInterface methods run on a WebView background thread, so the payload is
            // moved to the UI thread before it touches any view.
            ThreadUtil.runOnUI(()-> mCallback.onPostData(data));
        }
    }

}
