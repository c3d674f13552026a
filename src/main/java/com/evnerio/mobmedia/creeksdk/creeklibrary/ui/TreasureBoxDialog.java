/*
 * Shows a full-screen, transparent dialog around a WebView that runs the treasure-box page. A
 * JavascriptInter exposed to the page as "javascriptInter" forwards page calls to this dialog's
 * JavascriptCallback methods. Each answer goes through callback, which ignores the page's data and
 * sends a JSON object holding the access token, channel id, bundle id, reward id and language via
 * jsCallback. updateRewardId and updateChannelId must therefore run before the page asks for
 * parameters. addEventListener only stores a function name, and addEventListenerCallback answers
 * it later.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.JavascriptInter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName TreasureBoxDialog
 * @Description 开宝箱的webview dialog
 */
public class TreasureBoxDialog extends GSSDialog implements JavascriptInter.JavascriptCallback {
    private static final String TAG = "TreasureBoxDialog";

    private GSSWebView webView;
    private String mAddEventListenerFunction;
    /**
     * Starts as an empty string so rewardID is always present in replies.
     */
    private String mRewardId = "";
    /**
     * Null until updateChannelId; Android's JSONObject.put with a null value drops the key, so
     * replies carry no channelID until it is set.
     */
    private Long mChannelId;

    public TreasureBoxDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.gss_res_treasure_box_dialog_layout, null);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        final Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Hides the status bar while the dialog is shown, together with the MATCH_PARENT size
            // set below.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // On API 28 and later, lets the page extend into a display cutout on the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(layoutParams);
        }
        initView(context);
        setType(TYPE.WEB);
    }

    @Override
    protected void initView(Context context) {
        JavascriptInter inter = new JavascriptInter(context);
        inter.setJavascriptCallback(this);
        webView = findViewById(R.id.treasure_result_page);
        // Colour 0 is fully transparent, so the window's transparent background shows around the
        // page content.
        webView.setBackgroundColor(0);
        // The page's JavaScript reaches the bridge object under this exact name.
        webView.addJavascriptInterface(inter, "javascriptInter");
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes of application cache.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // Only logs page start, load errors and finish; no retry or error UI is driven from here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.e(TAG,"onPageStarted()");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogHelper.e(TAG,"onReceivedError()");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.e(TAG,"onPageFinished(): URL = " + url);
            }
        });
    }

    @Override
    protected void initTextView() {

    }

    /**
     * 加载H5页面
     *
     * @param url         H5链接
     * @param addHeadFormH5 header 参数
     */
    public void loadPage(String url, Map<String, String> addHeadFormH5) {
        // The map is sent as extra HTTP request headers with the page request.
        webView.loadUrl(url, addHeadFormH5);
    }

    /**
     * 更新奖励ID
     */
    public void updateRewardId(String rewardId) {
        mRewardId = rewardId;
    }

    /**
     * 更新宝盒所属的频道ID
     */
    public void updateChannelId(Long channelId) {
        mChannelId = channelId;
    }

    @Override
    public void tapToContinue(String data, String function) {
        // The reply is sent before dismiss, so the page receives it while the dialog is still
        // open.
        LogHelper.i(TAG, "tapToContinue()");
        callback(data, function, 0);
        //表示完成 关闭dialog
        this.dismiss();
    }

    @Override
    public void getParameter(String data, String function) {
        // Answers at once with the current token, ids and language; the data argument only reaches
        // the log.
        LogHelper.i(TAG, "getParameter()");
        callback(data, function, 0);
    }

    @Override
    public void addEventListener(String type, String function) {
        // Only the most recent function name is kept, and the event type is not used.
        LogHelper.i(TAG, "addEventListener()");
        //这里记录 等webView加载完成后 回调
        mAddEventListenerFunction = function;
    }

    @Override
    public void removeEventListener(String type, String function) {
        // Only logs; a stored listener function stays set.
        LogHelper.i(TAG, "removeEventListener()");
    }

    @Override
    public void addEventListenerCallback() {
        // Does nothing until the page has registered a function through addEventListener.
        LogHelper.i(TAG, "addEventListenerCallback()");
        //webpage 添加完成后 回传事件
        if (mAddEventListenerFunction != null) {
            JSONObject obj = new JSONObject();
            callback(obj.toString(), mAddEventListenerFunction, 0);
        }
    }


    /**
     * H5的js传回来的方法
     *
     * @param data     data
     * @param function functionName
     * @param status   状态   0代表成功  1代表失败
     */
    private void callback(String data, String function, int status) {
        LogHelper.i(TAG, "callback(): parameters = " + data);
        LogHelper.i(TAG, "callback(): function = " + function);
        // Guards against a reply arriving before initView has bound the WebView.
        if (webView == null)
            return ;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", GSSLib.getAccessToken());
            jsonObject.put("channelID", mChannelId);
            jsonObject.put("bundleID", GSSLib.getBundleID());
            jsonObject.put("rewardID", mRewardId);
            jsonObject.put("language", GSSLib.geLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put reports status 1 with an empty JSON object instead of a partial one.
            status = 1;
            jsonObject = new JSONObject();
        }
        LogHelper.i(TAG, "status = " + status);
        webView.jsCallback(function, status, jsonObject.toString());
    }

    @Override
    public void release() {
        // After this the WebView is destroyed, so loadPage and the bridge replies must not be used
        // again.
        super.release();
        webView.removeAllViews();
        webView.destroy();
    }
}
