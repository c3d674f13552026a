/*
 * Hosts a GSSWebView together with a loading panel and an error panel, and switches between them
 * as pages load. The page is shown only if it finishes with no main-frame load error and no HTTP
 * error on its own URL. The view also receives calls from page script through JavascriptInter and
 * hands most of them to the WebViewInfoInterface and WebViewCallback set by its owner. Replies go
 * back through GSSWebView.jsCallback with status 0 for data or 1 for none. Callback names
 * registered by the page are kept in mGetParameterFunction and eventMap, so native code can push
 * data later through openShortVideo, getParameterCallback and eventExecute. Without
 * setWebViewInfoInterface, the calls that depend on it do nothing or answer with status 1.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.JavascriptInter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompatWebView extends FrameLayout implements JavascriptInter.JavascriptCallback {

    private static final String TAG = CompatWebView.class.getSimpleName();

    private final GSSWebView mGSSWebView;
    private CommonLoadingView loading_page;
    private PlayerErrorView mErrorView;
    private ImageView close_web;

    private static final int PAGE_CONTEXT_FLAG = 0;
    private static final int PAGE_ERROR_FLAG = 1;
    private static final int PAGE_LOADING_FLAG = 2;
    /**
     * Maps an event type to the script callback name. Only "Subscribe_Status_Change" is stored
     * here, by addEventListener, and eventExecute reads it back.
     */
    private final HashMap<String, String> eventMap = new HashMap<>();
    private JavascriptInter javascriptInter;
    private WebViewCallback mCallback;
    /**
     * Holds the latest callback from addEventListener for any other event type, or for params that
     * are null or can't be parsed. openShortVideo and getParameterCallback send data to it.
     */
    private String mGetParameterFunction;
    private WebViewInfoInterface webViewInfoInterface;
    /**
     * load_error and http_error are cleared in onPageStarted, set by the error callbacks, and read
     * in onPageFinished to pick the panel shown.
     */
    private boolean load_error;
    private InputBoxDialog mInputBoxDialog;
    private boolean http_error;

    public CompatWebView(Context context) {
        this(context, null);
    }


    /**
     * onStart is called from onPageStarted, and onFinish or onError from onPageFinished.
     * handleEvent is called from addEventListener with the raw params and callback name.
     */
    public interface WebViewCallback {
        void onStart();

        void onFinish();

        void onError();

        void handleEvent(String eventData, String callbackFunction);
    }

    public ImageView getClose_web() {
        return close_web;
    }

    /**
     * All view setup happens here; the one-argument constructor delegates to this one. The error
     * panel's refresh button reloads the current page, which starts a new load cycle through
     * onPageStarted.
     */
    public CompatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gss_rescompat_rank_view_layout, this);
        mGSSWebView = findViewById(R.id.rank_page);
        loading_page = findViewById(R.id.loading_page);
        close_web = (ImageView) findViewById(R.id.close_web);
        mErrorView = findViewById(R.id.error_page);
        mErrorView.setOfflineLayout(false);
        mErrorView.setLabelLayoutParamsInRankView();
        mErrorView.setRefreshListener(v -> mGSSWebView.reload());
        initWebView(context);
    }

    private void initWebView(Context context) {
        javascriptInter = new JavascriptInter(context);
        javascriptInter.setJavascriptCallback(this);
        mGSSWebView.setBackgroundColor(Color.TRANSPARENT);
        // Page script reaches the bridge under the global name "javascriptInter".
        mGSSWebView.addJavascriptInterface(javascriptInter, "javascriptInter");
        WebSettings settings = mGSSWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8388608 bytes, that is 8 MiB.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        mGSSWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure marks the page as failed; failures of subresources
                // such as images are only logged and reported.
                if (request.isForMainFrame()) {
                    load_error = true;
                }
                LogHelper.e(TAG, "onReceivedError");
                // WebResourceError.getErrorCode and getDescription exist from API 23, so older
                // versions log the objects' toString instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("aaa", "req = " + request.getUrl() + " - error code = " + error.getErrorCode() + ", error desc = " + error.getDescription());
                    LoganHelper.DataStoreModuleReport("WebView_onReceivedError", "req = " + request.getUrl() + " - error code = " + error.getErrorCode() + ", error desc = " + error.getDescription());
                } else {
                    Log.e("aaa", "req = " + request.toString() + " - error = " + error.toString());
                    LoganHelper.DataStoreModuleReport("WebView_onReceivedError", "req = " + request.toString() + " - error = " + error.toString());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.e(TAG, "onPageStarted: URL = " + url);
                // Each load starts with only the loading panel visible and both error flags
                // cleared, so a reload after a failure can succeed.
                loading_page.setVisibility(VISIBLE);
                mGSSWebView.setVisibility(GONE);
                mErrorView.setVisibility(GONE);
                load_error = false;
                http_error = false;
                if (mCallback != null) {
                    mCallback.onStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.e(TAG, "onPageFinished: URL = " + url);
                // http_error is checked first, so when both flags are set the WebView_loadError
                // report is skipped. Both error branches show the same error panel.
                if (http_error) {
                    if (mCallback != null) {
                        mCallback.onError();
                    }
                    loading_page.setVisibility(GONE);
                    mGSSWebView.setVisibility(GONE);
                    mErrorView.setVisibility(VISIBLE);
                } else if (load_error) {
                    loading_page.setVisibility(GONE);
                    mGSSWebView.setVisibility(GONE);
                    mErrorView.setVisibility(VISIBLE);
                    LoganHelper.DataStoreModuleReport("WebView_loadError", "url = " + url);
                    if (mCallback != null) {
                        mCallback.onError();
                    }
                } else {
                    loading_page.setVisibility(GONE);
                    mGSSWebView.setVisibility(VISIBLE);
                    mErrorView.setVisibility(GONE);
                    if (mCallback != null) {
                        mCallback.onFinish();
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogHelper.e(TAG, "onReceivedHttpError: URL = " + request.getUrl().toString() + ", statuscode = " + response.getStatusCode());
                    LoganHelper.DataStoreModuleReport("WebView_onReceivedHttpError", "req = " + request.getUrl() + " - error code = " + response.getStatusCode() + ", error data = " + response.getData());
                    // Only an HTTP error on the URL the GSSWebView is loading counts. For example,
                    // a 404 on a stylesheet is reported but the page still shows.
                    if (request.getUrl().toString().equals(mGSSWebView.url)) {
                        http_error = true;
                        LogHelper.e(TAG, "onReceivedHttpError: http_error = " + http_error);
                    }
                } else {
                    // Here any HTTP error, for any resource, marks the page as failed.
                    http_error = true;
                }
            }
        });
    }

    public GSSWebView getWebView() {
        return mGSSWebView;
    }

    public void loadPage(String url) {
        // Clears http_error before the load starts; load_error is cleared once onPageStarted runs.
        http_error = false;
        mGSSWebView.loadWebUrl(url);
    }

    @Override
    public void userProfileOpenModule(String params) {
        if (webViewInfoInterface != null) {
            webViewInfoInterface.openModuleView(params);
        }
    }

    @Override
    public void rtm(String params, String callback) {
        if (webViewInfoInterface != null) {
            webViewInfoInterface.rtm(this, params, callback);
        }
    }

    @Override
    public void getParameter(String params, String callback) {
        updateParameterToJs(callback);
    }

    @Override
    public void addEventListener(String params, String callback) {
        // Parseable params with a "type" are first passed to mCallback.handleEvent, then the
        // callback is stored by type. A missing "type" makes getString throw, which skips
        // handleEvent, so that case, like null params, falls through to set mGetParameterFunction.
        if (params != null) {
            try {
                JSONObject object = new JSONObject(params);
                String type = object.getString("type");
                if (mCallback != null) {
                    mCallback.handleEvent(params, callback);
                }
                if (TextUtils.equals("Subscribe_Status_Change", type)) {
                    eventMap.put(type, callback);
                } else {
                    mGetParameterFunction = callback;
                }
                return;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        mGetParameterFunction = callback;
    }

    @Override
    public void removeEventListener(String params, String callback) {

    }

    @Override
    public void scheduleEventCallback(String params, String callback) {
        // Needs the keys status, isFirst and streamerId. If any key is missing or the JSON is
        // invalid, the exception is caught and neither the dialog nor the subscription update
        // happens. The callback is never answered here.
        try {
            JSONObject object = new JSONObject(params);
            boolean isSubscribe = object.getBoolean("status");
            boolean isFirst = object.getBoolean("isFirst");
            long streamer = object.getLong("streamerId");
            // The schedule dialog is offered only for a first subscription that succeeded, not for
            // unsubscribing.
            if (isFirst && isSubscribe) {
                //第一次订阅成功校验是否需要弹窗
                DialogHelperInstance.getInstance().showScheduleInfoDialog(getContext());
            }
            RequestUtils.getLiveViewModel().changeSubscribeData(streamer, isSubscribe);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void scheduleParameterCallback(String params, String callback) {
        // Answers the same way as getParameter, with the parameter JSON from webViewInfoInterface.
        updateParameterToJs(callback);
    }

    private void showToast(String msg) {
        if (webViewInfoInterface != null) {
            webViewInfoInterface.showToast(this, msg);
        }
    }

    @Override
    public void closeLoading(String params, String callbackFunction) {
        if (webViewInfoInterface != null) {
            webViewInfoInterface.closeLoading(this, callbackFunction);
        }
    }

    @Override
    public void toast(String params, String callback) {
        // A missing "text" key throws and is caught, so no toast appears.
        try {
            JSONObject paramsJson = new JSONObject(params);
            String text = paramsJson.getString("text");
            if (!TextUtils.isEmpty(text)) {
                showToast(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void alert(String params, String callback) {
        // All four keys are required; if any is missing, getString throws and no dialog is shown.
        try {
            JSONObject paramsJson = new JSONObject(params);
            String title = paramsJson.getString("title");
            String text = paramsJson.getString("text");
            String cancelText = paramsJson.getString("cancelText");
            String okText = paramsJson.getString("okText");
            if (webViewInfoInterface != null) {
                webViewInfoInterface.showDialog(this, title, text, cancelText, okText, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeWebView(String params, String callback) {
        if (webViewInfoInterface != null) {
            webViewInfoInterface.closeWebView(this, params, callback);
        }
    }

    @Override
    public void showInputDialog(String params, String callback) {

        String confirmText = null;
        String defaultText = null;
        // If "text" is missing, confirmText keeps its parsed value and defaultText stays null. If
        // "confirmText" is missing, both stay null.
        try {
            JSONObject jsonObject = new JSONObject(params);
            confirmText = jsonObject.getString("confirmText");
            defaultText = jsonObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String finalConfirmText = confirmText;
        final String finalDefaultText = defaultText;
        // The dialog is built and shown from the view's message queue, whatever thread delivered
        // this call.
        post(() -> showInputBoxDialog(callback, finalConfirmText, finalDefaultText));
    }

    @Override
    public void openModule(String params, String callback) {
        JSONObject jsonObject;
        int id = 0;
        String model = null;
        // Keys are read in order. For example, {"id":5} sets id to 5, then getString("params")
        // throws, so the module opens with "". A missing or zero id leaves id at 0 and nothing
        // opens.
        try {
            jsonObject = new JSONObject(params);
            id = jsonObject.getInt("id");
            model = jsonObject.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webViewInfoInterface != null && id > 0) {
            webViewInfoInterface.openModuleView(id, model == null ? "" : model.toString()); //启动模块
        }
    }

    /**
     * 当前webview上的直播点击
     *
     * @param type
     * @param streamerId
     */
    public void openShortVideo(String type, String streamerId) {
        // Sends {"type":type} plus "streamerId" when given, with status 0, to the callback the
        // page registered through addEventListener. Nothing is sent until one is registered.
        if (TextUtils.isEmpty(mGetParameterFunction)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            if (!TextUtils.isEmpty(streamerId)) {
                object.put("streamerId", streamerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeToJsParams(mGetParameterFunction, object);
    }


    /**
     * 把参数回调给h5
     */
    public void getParameterCallback() {
        if (TextUtils.isEmpty(mGetParameterFunction)) {
            return;
        }
        LogHelper.i(TAG, "getParameterCallback() -->" + mGetParameterFunction);
        updateParameterToJs(mGetParameterFunction);
    }

    /**
     * 通知h5已注册的事件
     *
     * @param type
     */
    public void eventExecute(String type, JSONObject jsonObject) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Types the page never registered are ignored.
        String callback = eventMap.get(type);
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        nativeToJsParams(callback, jsonObject);
    }

    /**
     * When there is no webViewInfoInterface, or it returns null, the page gets status 1 with "{}".
     */
    private void updateParameterToJs(final String function) {
        JSONObject params = null;
        if (webViewInfoInterface != null) {
            params = webViewInfoInterface.getParameterJson(this, function);
        }
        nativeToJsParams(function, params);
    }

    /**
     * 把数据回调给h5
     *
     * @param callback
     */
    public void nativeToJsParams(JSONObject jsonObject, String callback) {
        // This public overload drops calls with no callback name; the private one below does not
        // check.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        nativeToJsParams(callback, jsonObject);
    }

    private void nativeToJsParams(String callback, JSONObject params) {
        String paramStr;
        int status;
        // A null JSONObject becomes status 1 with "{}"; any object, even an empty one, is status
        // 0.
        if (params != null) {
            status = 0;
            paramStr = params.toString();
        } else {
            status = 1;
            paramStr = new JSONObject().toString();
        }
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(callback, status, paramStr);
        }
    }

    public void nativeToJsParams(String callback, String params) {

        int status = 0;
        String paramStr = params;
        // A null or empty string becomes status 1 with "{}"; any other text is passed as is with
        // status 0.
        if (!TextUtils.isEmpty(params)) {
            status = 0;
        } else {
            status = 1;
            paramStr = "{}";
        }

        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(callback, status, paramStr);
        }
    }


    private String getString(String key) {
        LanguageUtils opt = LanguageUtils.getInstance();
        return opt.getString(key);
    }

    public void release() {
        // Child views are removed before destroy; after this the web view must not be loaded
        // again.
        mGSSWebView.removeAllViews();
        mGSSWebView.destroy();
    }

    public void dialogCallback(boolean confirm, String callbackFunction) {
        int status;
        // A confirmed dialog sends status 0 and a cancelled one sends status 1, both with an empty
        // JSON body.
        status = confirm ? 0 : 1;
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(callbackFunction, status, "{}");
        }

    }

    private void showInputBoxDialog(final String callbackFunction, String confirmText, String defaultText) {
        // While the dialog is showing, a second request returns here, and its callback never gets
        // a reply.
        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
            return;
        }
        // One dialog is created and reused. The key listener is set once, but the cancel and send
        // listeners are set again on every call so they answer the latest callback.
        if (mInputBoxDialog == null) {

            mInputBoxDialog = new InputBoxDialog(getContext());

            mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mInputBoxDialog == null || !mInputBoxDialog.isShowing()) {
                        return false;
                    }
                    // Back is handled with dismiss, not cancel, and the event is consumed. So the
                    // cancel listener below does not run and the page gets no reply on this path.
                    mInputBoxDialog.dismiss();
                    return true;
                }
                return false;
            });
        }
        mInputBoxDialog.setOnCancelListener(dialog -> {
            //点击取消
            String text = mInputBoxDialog.getInputText();
            // On cancel, non-null text is sent back with confirm false.
            if (text != null) {
                inputWebEditView(callbackFunction, text, false);
            }
        });

        mInputBoxDialog.setOnSendClickListener(v -> {
            String text = mInputBoxDialog.getInputText();
            // An empty input does nothing, so the dialog stays open until text is entered.
            if (!TextUtils.isEmpty(text)) {
                inputWebEditView(callbackFunction, text, true);
                mInputBoxDialog.dismiss();
            }
        });
        mInputBoxDialog.initEditText(confirmText, defaultText);
        mInputBoxDialog.show();

    }

    private void inputWebEditView(String callback, String text, boolean status) {
        JSONObject jsonObject = new JSONObject();
        // execute becomes 1 only if a put throws; the JSON built so far is still sent.
        int execute = 0;
        try {
            jsonObject.put("confirm", status);
            jsonObject.put("text", text);
            execute = 0;
        } catch (JSONException e) {
            e.printStackTrace();
            execute = 1;
        }
        if (mGSSWebView != null) {
            mGSSWebView.jsCallback(callback, execute, jsonObject.toString());
        }
    }

    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        this.webViewInfoInterface = webViewInfoInterface;
    }

    @Override
    public void showIntroDlg(String title, String content) {
        IntroductionDialog dialog = new IntroductionDialog(getContext());
        dialog.show(title, content);
    }

    public void setCallback(WebViewCallback callback) {
        this.mCallback = callback;
    }

    public void setModuleFunctionBridge(String method, JavascriptInter.BusinessFunctionBridge bridge) {
        // javascriptInter is created in the constructor, so bridges can be added right after the
        // view is built.
        javascriptInter.addModuleFunction(method, bridge);
    }

    public void setErrorTipText(String text) {
        mErrorView.setLabel(text);
    }
}
