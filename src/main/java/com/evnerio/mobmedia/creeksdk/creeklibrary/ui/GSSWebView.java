/*
 * WebView subclass that loads pages with extra HTTP headers from JWTInterceptor, publishes SDK and
 * screen details to each page's localStorage, and calls back into page JavaScript. init runs from
 * every constructor and installs a WebChromeClient. Each time a page title arrives, that client
 * writes the JSON from getInfoString under the APP_SDK_INFO key. jsCallback carries native results
 * back into the page and only calls dotted identifier names. Vertical scrolling is held at zero.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.JWTInterceptor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class GSSWebView extends WebView {
    private static final String TAG = GSSWebView.class.getSimpleName();
    /**
     * Accepts a JavaScript identifier or a dot-separated path. Each segment starts with a letter,
     * underscore or dollar and continues with letters, digits, underscores or dollars. For example
     * "bridge.onResult" matches, while "a..b", "1a" and "cb()" do not.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");
    /**
     * Last address passed to loadWebUrl; it keeps its previous value when a page is loaded through
     * loadUrl directly.
     */
    public String url = "";

    public GSSWebView(Context context) {
        super(context);
        init();
    }

    public GSSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GSSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The hardware layer is requested only from KitKat on.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String info = getInfoString();
                    LogHelper.i(TAG, "onReceivedTitle =" + info);
                    // The info is written on every title event, so later pages loaded in the same
                    // view also receive it; below KitKat it is skipped, since evaluateJavascript
                    // is not available there.
                    view.evaluateJavascript("localStorage.setItem('APP_SDK_INFO','" + info + "')", null);
                }
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Resets the vertical offset to 0 after every scroll while keeping the horizontal one, so
        // content can only move sideways.
        scrollTo(l, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Keys are filled in order; if a put throws, the exception is printed and the object built so
     * far is still returned as a string.
     */
    private String getInfoString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", GSSLib.getLanguage());
            jsonObject.put("bundleId", GSSLib.getBundleID());
            jsonObject.put("appChannel", GSSLib.getPkgChannel());
            jsonObject.put("gameId", GSSLib.getGameId());
            jsonObject.put("version", DeviceUtils.getSDKversionName());
            jsonObject.put("deviceId", DeviceUtils.getAndroidId(getContext()));

            JSONObject jsonObject1 = new JSONObject();
            // top carries the status bar height in pixels, the other insets are fixed at 0, and
            // width and height are the full screen size in pixels.
            jsonObject1.put("top", getTitleBarHeight());
            jsonObject1.put("left", 0);
            jsonObject1.put("right", 0);
            jsonObject1.put("bottom", 0);
            jsonObject1.put("width", DeviceUtils.getScreenWidthPixels(getContext()));
            jsonObject1.put("height", DeviceUtils.getScreenHeightPixels(getContext()));
            jsonObject.put("bangsInfo", jsonObject1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private int getTitleBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform dimen status_bar_height by name; an id of 0 means it was not
        // found, which leaves the height at 0.
        int resourceId = getContext().getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getContext().getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public void loadWebUrl(String url) {
        this.url = url;
        // The address is recorded before loading, so the url field holds the requested address
        // even while the page is still loading.
        loadUrl(url, JWTInterceptor.getAdditionalHttpHeaders(getContext()));
    }

    /**
     * js回调
     *
     * @param function js方法名
     * @param code     js code
     * @param webJson  解析后的字符串
     */
    public void jsCallback(String function, int code, String webJson) {
        // Every call is reported before validation, including calls with rejected names.
        LoganHelper.DataStoreModuleReport("WebView_jsCallback","function ="+function+", status = "+code+", json = "+webJson);
        if (function == null || !JS_FUNCTION_NAME.matcher(function).matches()) {
            LogHelper.i(TAG, "invalid js function name =" + function);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // For function "bridge.cb", code 0 and webJson {"ok":true}, this evaluates
            // bridge.cb(0,{"ok":true}). webJson is inserted as is, so it must already be a valid
            // JavaScript expression. Below KitKat nothing is sent.
            evaluateJavascript("javascript:" + function + "(" + code + "," + webJson + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogHelper.i(TAG, "web js value =" + value);
                }
            });
        }
    }
}
