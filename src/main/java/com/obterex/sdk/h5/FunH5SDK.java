/*
 * Sets up FunWebView pages: create builds the view on the stored context, and loadUrl appends
 * safe-area query parameters before loading. setWebViewClient installs a WebViewClient that
 * forwards page events to the caller's FunWebViewClient. That client also catches two in-page
 * protocols, one opening the system browser and one reporting a JavaScript call, and answers
 * requests containing the asset token from the app's bundled assets. init should supply a context
 * first; create otherwise falls back to the FunSdk activity.
 */
package com.obterex.sdk.h5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.fun_view.FunWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FunH5SDK {
    private static final String TAG = "FunH5SDK";
    private static final String VERSION = "1.0.2";

    private static FunH5SDK instance;
    private Context mContext;
    /**
     * Marker inside a request URL; everything after it is opened as an asset path, so a URL ending
     * in android_asset_font/fonts/a.ttf is served from the asset fonts/a.ttf.
     */
    private static final String INJECTION_TOKEN = "android_asset_font/";

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static FunH5SDK getInstance() {
        if (instance == null) {
            instance = new FunH5SDK();
        }
        return instance;
    }


    public void init(Context context) {
        FunLog.d(TAG, "---init [FunH5SDK]  version :" + VERSION);
        mContext = context;
    }

    /**
     * Falls back to the FunSdk activity only when init never set a context, and keeps that
     * activity for later calls.
     */
    public FunWebView create() {
        if (mContext == null) {
            mContext = FunSdk.getActivity();
        }
        return new FunWebView(mContext);
    }

    /**
     * 代理WebView的loadUrl方法实现，为其重载方法.
     *  @param wv WebView对象
     * @param url  方法url参数
     */
    public void loadUrl(FunWebView wv, String url) {
        // 添加通用参数
        final String addCommonParams = addCommonParams(url);
        // The url must be non-null, since addCommonParams calls startsWith on it before the view
        // is checked; a null view just skips loading.
        if (wv != null) {
            wv.loadUrl(addCommonParams);
        }
    }

    /**
     * 在WebView对象上设置WebViewClient
     */
    public void setWebViewClient(FunWebView wv, FunWebViewClient webViewClient) {
        // A null client logs and returns, leaving whatever client the view already had; wv itself
        // must be non-null.
        if (webViewClient == null) {
            FunLog.e(TAG, "[FunH5SDK | loadUrl] error : webViewClient == null");
            return;
        }
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewClient.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Only the four-argument onReceivedError is passed on to the caller; this overload
            // stops at the default handling.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // These two interface methods have default bodies; if a client class was compiled
                // against an interface without them, the call raises AbstractMethodError, which is
                // printed instead of escaping the WebView callback.
                try {
                    webViewClient.onReceivedHttpError(view, request, errorResponse);
                } catch (AbstractMethodError abstractMethodError) {
                    abstractMethodError.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
                super.onReceivedSslError(view, handler, e);
                try {
                    webViewClient.onReceivedSslError(view, handler, e);
                } catch (AbstractMethodError abstractMethodError) {
                    abstractMethodError.printStackTrace();
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The result comes entirely from the caller's client; the default handling is not
                // consulted.
                return webViewClient.onRenderProcessGone(view, detail);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);

            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FunLog.d(TAG, "[setWebViewClient|shouldOverrideUrlLoading] url:" + url);
                // The built-in protocols are checked first, then the caller's client, and only
                // then the default handling.
                if (overrideUrlLoading(webViewClient, null, url)) return true;
                if(webViewClient.shouldOverrideUrlLoading(view, url)){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Serves the asset through the view's own context; a rejected path or any
                // exception from opening falls through to normal loading.
                if (!TextUtils.isEmpty(url)
                        && url.contains(INJECTION_TOKEN)) {
                    try {
                        String str = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                        if (isAssetPathInBase(str)) {
                            InputStream localCopy = view.getContext().getAssets().open(str);
                            return new WebResourceResponse("application/octet-stream", "UTF8", localCopy);
                        }
                    } catch (Exception e) {
                        FunLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
                    }
                }

                return super.shouldInterceptRequest(view, url);
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Unlike the String overload, this one opens assets through mContext and catches
                // only IOException.
                if (Build.VERSION.SDK_INT >= 21) {
                    String url = request.getUrl().toString();
                    if (url.contains(INJECTION_TOKEN)) {
                        try {
                            String str = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                            if (isAssetPathInBase(str)) {
                                InputStream localCopy =  mContext.getAssets().open(str);
                                return new WebResourceResponse("application/octet-stream", "UTF8", localCopy);
                            }
                        } catch (IOException e) {
                            FunLog.e( "KGNoticeView|shouldInterceptRequest Exception ==> ", "", e);
                        }
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                FunLog.d(TAG, "[setWebViewClient|shouldOverrideUrlLoading new] url:");
                Uri uri = null;
                // Below Lollipop uri stays null, so the built-in protocols are skipped and only
                // the caller's client decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = request.getUrl();
                }
                if (uri != null && overrideUrlLoading(webViewClient, uri, uri.toString())) {
                    return true;
                }
                if(webViewClient.shouldOverrideUrlLoading(view, request)){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
    }
    /**
     * Rejects empty paths and any path with a .. segment; decoding first turns %2E%2E into ..
     * before the check, and splitting on both slash kinds catches backslash forms, so fonts/a.ttf
     * passes and fonts/../x fails.
     */
    private static boolean isAssetPathInBase(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String decoded = Uri.decode(path);
        for (String segment : decoded.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the markers anywhere in the URL path and returns true only when one was handled; a
     * URL with no path returns false.
     */
    private boolean overrideUrlLoading(FunWebViewClient webViewClient, Uri   uri, String url) {
        FunLog.i(TAG, "[overrideUrlLoading]==> url: ", url);
        if (uri == null) {
            uri = Uri.parse(url);
        }
        Uri uri1 = uri;
        String paths = uri1.getPath();
        if (paths == null) {
            return false;
        }
        // Opens the fp_url query value externally and consumes the load even if opening fails.
        if (paths.contains("/fp_systemBrowser")) {
            String fpUrl = uri1.getQueryParameter("fp_url");
            openBrowser(fpUrl);
            return true;
        } else if (paths.contains("/fp_commonProtocol")) {
            // A path ending in /fp_commonProtocol with query fp_func=share&title=hi gives
            // onJavaScriptCall("share", {title=hi}); without fp_func the method name stays empty,
            // and a repeated key keeps its first value.
            Set<String> paramKeys = uri1.getQueryParameterNames();
            Map<String, String> jsProtocolParams = new HashMap<>();
            String fpFunc = "";
            for (String param : paramKeys) {
                String fpParam = uri1.getQueryParameter(param);
                if (param.equals("fp_func")) {
                    fpFunc = fpParam;
                } else {
                    jsProtocolParams.put(param, fpParam);
                }
            }
            webViewClient.onJavaScriptCall(fpFunc, jsProtocolParams);
            return true;
        }
        return false;

    }

    /**
     * 解析 JS 协议扩展,系统浏览器
     *
     * @param fpUrl fp_url
     */
    private void openBrowser(String fpUrl) {
        try {
            Uri content_url = Uri.parse(fpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
            // NEW_TASK lets the intent start from a context that is not an activity; any failure,
            // such as no app able to view the URL, is printed and ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

    }
    /**
     * 添加通用参数
     * @return 重新组装后的 url
     */
    private String addCommonParams(String uri) {
        String url = uri;
        // Only URLs starting with http, which covers https, get parameters; all others come back
        // unchanged.
        if (!url.startsWith("http")) {
            return url;
        }
        // Picks the separator so an existing query string is extended rather than replaced.
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        int notchWidth =   ScreenUtils.getMaxNotchWidth(); // 获取刘海屏宽度
        // topSafe is the notch width plus the screen scale times 14, truncated to int; a notch of
        // 80 and a scale of 1.5 give topSafe=101, so a URL ending in ?a=1 becomes
        // ?a=1&topSafe=101&bottomSafe=0.
        int isFullRatio = (int) (ScreenUtils.calculateScale(new int[]{1280, 720})*14);
        url += "topSafe=" + (notchWidth+isFullRatio)+  "&bottomSafe=0";
        return url;
    }
    /**
     * Callbacks the caller supplies to setWebViewClient; onReceivedHttpError and
     * onReceivedSslError have empty defaults, and onJavaScriptCall receives the fp_commonProtocol
     * calls.
     */
    public interface FunWebViewClient {
        void onPageStarted(WebView view, String url, Bitmap favicon);
        /**
         * url 扩展协议处理
         *
         * @param url  url
         * @return true if the host application wants to leave the current
         * WebView and handle the url itself, otherwise return false.
         */
        boolean shouldOverrideUrlLoading(WebView view, String url);
        /**
         * Called only after the built-in protocols did not match; returning true stops the default
         * handling.
         */
        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);
        /**
         * 页面完全加载完成.
         *
         * @param view WebView
         * @param url  url
         */
        void onPageFinished(WebView view, String url);

        boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * 加载 html 资源时出错
         *
         */

        default void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        }

        /**
         * 拦截 SSL 错误
         *
         * @param view    WebView
         * @param handler SSL Error Handler
         * @param e       SSL 证书出错信息
         */
        default void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
        }

        /**
         * 部分 h5 请求游戏 JS 协议扩展
         *
         * @param method js 方法
         * @param params js 参数.
         */
        void onJavaScriptCall(String method, Map<String, String> params);
    }
}
