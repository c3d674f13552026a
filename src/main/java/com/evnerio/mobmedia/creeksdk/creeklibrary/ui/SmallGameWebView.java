/*
 * Hosts a web page inside a frame layout and acts as the native end of its script bridge. The
 * constructor inflates the layout, and initWebView registers a JavascriptInter object whose
 * callback is this view, so page calls reach the JavascriptCallback methods here. Those methods
 * parse a JSON argument, then either handle it here (input, schedule and intro dialogs, gift
 * requests, parameter replies) or forward it to the GameWebViewInterface set by
 * setWebViewInfoInterface. Replies go back through jsCallback on the web view with the page's
 * callback name, a code and a JSON string. A WebViewClient switches between loading, content and
 * error views as each page loads.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GameWebViewInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.JavascriptInter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallGameWebView extends FrameLayout implements JavascriptInter.JavascriptCallback {
    private static final String TAG = "SmallGameWebView";

    View root;
    private GSSWebView mGSSWebView;
    private String urlName;
    private ImageView close_web;
    private CommonLoadingView loading_page;
    private GameWebErrorView mErrorView;
    /**
     * Set only for main-frame errors and cleared in onPageStarted, so it describes the current
     * page load when onPageFinished reads it.
     */
    private boolean load_error;
    /**
     * Set by any HTTP error response, subresources included, and cleared by loadPage.
     */
    private boolean http_error ;
    private static final int PAGE_CONTEXT_FLAG = 0;
    private static final int PAGE_ERROR_FLAG = 1;
    private static final int PAGE_LOADING_FLAG = 2;

    /**
     * Callback name from the most recent addEventListener call whose type was neither of the two
     * handled types; openShortVideo and getParameterCallback reply to it and do nothing while it
     * is empty.
     */
    private String mGetParameterFunction;

    /**
     * Maps an event type to the page callback subscribed for it; a repeated subscription
     * overwrites the earlier callback, so only the latest one is kept.
     */
    private final HashMap<String, String> eventMap = new HashMap<>();

    private GameBoxH5Dialog mGameBoxH5Dialog;
    private InputBoxDialog mInputBoxDialog;
    private String mInputCallback;
    private ScheduleInfoDialog mScheduleInfoDialog;

    public SmallGameWebView(Context context) {
        this(context, null);
    }

    public SmallGameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent and added with addView below, so the layout's root becomes this
        // frame's single child.
        root = LayoutInflater.from(context).inflate(R.layout.gss_res_small_game_web_layout, null);
        mGSSWebView = root.findViewById(R.id.rank_page);
        loading_page = root.findViewById(R.id.loading_page);
        close_web =root.findViewById(R.id.close_web);
        mErrorView = root.findViewById(R.id.error_page);
        mErrorView.setLabelLayoutParamsInRankView();
        mErrorView.mRefreshBtn.setOnClickListener(v -> {
            // Reloads whatever the web view's url field holds, so a retry repeats the last load
            // made through loadWebUrl.
            mGSSWebView.loadWebUrl(mGSSWebView.url);
        });
        addView(root);
        initWebView(context);
    }

    public void setParentDialog(GameBoxH5Dialog gameBoxH5Dialog){
        mGameBoxH5Dialog = gameBoxH5Dialog;

    }

    public GameBoxH5Dialog getGameBoxH5Dialog(){
        return mGameBoxH5Dialog;
    }

    private GameWebViewInterface webViewInfoInterface;

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public ImageView getClose_web() {
        return close_web;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView(Context context) {
        JavascriptInter javascriptInterface = new JavascriptInter(context);
        javascriptInterface.setJavascriptCallback(this);
        // A color of 0 is fully transparent ARGB, so the page is drawn over whatever lies behind
        // this view.
        mGSSWebView.setBackgroundColor(0);
        mGSSWebView.addJavascriptInterface(javascriptInterface, "javascriptInter");
        WebSettings webSettings = mGSSWebView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, lets page media play without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        mGSSWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure switches the view to the error page; failed
                // subresources are just logged.
                if (request.isForMainFrame()) {
                    load_error = true;
                }
                LogHelper.e(TAG, "onReceivedError");
                // The error code and description getters are only used from API 23; older levels
                // fall back to toString.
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
                // Every new load starts on the loading view with the page and error views hidden,
                // and clears the error flag for this load.
                loading_page.setVisibility(View.VISIBLE);
                mGSSWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                load_error = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.e(TAG, "onPageFinished: URL = " + url);
                // Chooses between error and content using the flag left by onReceivedError since
                // onPageStarted, then tells mCallback, if set, through onError or onFinish.
                if (load_error) {
                    if (root != null) {
                        root.setBackgroundColor(getResources().getColor(R.color.gss_rescolor_e6000000));
                    }
                    loading_page.setVisibility(View.GONE);
                    mGSSWebView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    LoganHelper.DataStoreModuleReport("WebView_loadError", "url = " + url);
                    if (mCallback != null)
                        mCallback.onError();
                } else {
                    if (root != null) {
                        // Alpha 00 makes the root background transparent once the page has loaded
                        // without error.
                        root.setBackgroundColor(ColorUtils.parseColor("#00ffffff"));
                    }
                    loading_page.setVisibility(View.GONE);
                    mGSSWebView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                    if (mCallback != null)
                        mCallback.onFinish();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The status code is only logged from API 21; the flag below is set at any level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogHelper.e(TAG, "onReceivedHttpError: URL = " + request.getUrl().toString() + ", " +
                            "statuscode = " + errorResponse.getStatusCode());
                    LoganHelper.DataStoreModuleReport("WebView_onReceivedHttpError", "req = " +  request.getUrl() + " - error code = " + errorResponse.getStatusCode() + ", error data = " + errorResponse.getData());
                }
                http_error = true;
            }



        });
    }

    public GSSWebView getWebView() {
        return mGSSWebView;
    }

    /**
     * load page
     *
     * @param pageUrl
     */
    public void loadPage(String pageUrl) {
        // Clears the HTTP error flag before each load this method starts; reloads from the refresh
        // button do not clear it.
        http_error = false;
        mGSSWebView.loadWebUrl(pageUrl);
    }

    @Override
    public void rtm(String obj, String callback) {
        if (webViewInfoInterface != null) {
            webViewInfoInterface.rtm(this, obj, callback);
        }
    }

    @Override
    public void getParameter(String obj, String callback) {
        // Replies at once with the parameter JSON built by updateParameterToJs.
        updateParameterToJs(callback);
    }

    /**
     * 游戏开始回调
     * @param obj
     * @param callback
     */
    @Override
    public void gameStartCallback(String obj, String callback) {

    }

    /**
     * 订阅事件
     * @param obj
     * @param callback
     */
    @Override
    public void addEventListener(String obj, String callback) {
        // A null or malformed argument, or a type other than the two below, stores the callback as
        // mGetParameterFunction. For example, {"type":"Subscribe_Status_Change"} puts the callback
        // in eventMap, and a later eventExecute with that key sends JSON to it.
        if (obj != null) {
            try {
                JSONObject jsonObject = new JSONObject(obj);
                String type = jsonObject.getString("type");
                if (TextUtils.equals("Subscribe_Status_Change", type)) {
                    eventMap.put(type, callback);
                    return;
                }
                if (TextUtils.equals("minigame_show", type)) {
                    // This branch returns even when no interface is set, so a minigame_show
                    // callback never becomes mGetParameterFunction.
                    if (webViewInfoInterface != null){
                        Log.e("aaa", "JavascriptInter_minigame_show");
                        webViewInfoInterface.gameH5(this, obj, callback);
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mGetParameterFunction = callback;
    }

    @Override
    public void removeEventListener(String obj, String callback) {

    }

    @Override
    public void scheduleEventCallback(String obj, String callback) {
        // All three keys are required; if any is missing, the caught exception skips both the
        // dialog and the subscription update.
        try {
            JSONObject jsonObject = new JSONObject(obj);
            boolean status = jsonObject.getBoolean("status");
            boolean isFirst = jsonObject.getBoolean("isFirst");
            long streamId = jsonObject.getLong("streamerId");
            // The schedule dialog appears only when isFirst and status are both true; the view
            // model is updated in every case that parses.
            if (isFirst && status) {
                showScheduleInfoDialog();
            }
            RequestUtils.getLiveViewModel().changeSubscribeData(streamId, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scheduleParameterCallback(String obj, String callback) {
        updateParameterToJs(callback);
    }

    private void showToast(String message) {
        if (webViewInfoInterface != null){
            webViewInfoInterface.showToast(this, message);
        }
    }

    /**
     * 关闭H5游戏加载状态
     * @param obj
     * @param callback
     */
    @Override
    public void closeLoading(String obj, String callback) {
        getClose_web().setVisibility(GONE);
        if (webViewInfoInterface != null){
            webViewInfoInterface.closeLoading(this, callback);
        }
    }

    /**
     *  全局提示message
     * @param obj
     * @param callback
     */
    @Override
    public void toast(String obj, String callback) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            String message = jsonObject.getString("text");
            // A missing "text" key throws and is caught; an empty text shows nothing.
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void alert(String obj, String callback) {
        try {
            // title, text, cancelText and okText are all required; if one is missing, no dialog is
            // shown and the page gets no reply.
            JSONObject jsonObject = new JSONObject(obj);
            String title = jsonObject.getString("title");
            String text = jsonObject.getString("text");
            String cancelText = jsonObject.getString("cancelText");
            String enterText = jsonObject.getString("okText");
            if (webViewInfoInterface != null){
                webViewInfoInterface.showDialog(this, title, text, cancelText, enterText, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeWebView(String obj, String callback) {
        if (webViewInfoInterface != null){
            webViewInfoInterface.closeWebView(this, obj, callback);
        }
    }

    @Override
    public void webHide(String obj, String callback) {
        if (webViewInfoInterface != null){
            webViewInfoInterface.webHide(this, obj, callback);
        }
    }

    @Override
    public void showInputDialog(String obj, String callback) {
        String sendTip = null;
        String hintWord = null;
        try {
            JSONObject jsonObject = new JSONObject(obj);
            sendTip = jsonObject.getString("confirmText");
            hintWord = jsonObject.getString("text");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Either value stays null if parsing stopped before it was read.
        final String sendStr = sendTip;
        final String hintStr = hintWord;
        // post() queues the dialog onto this view's UI thread, so it is built there whichever
        // thread called this method.
        post(() -> {
            showInputBoxDialog(callback, sendStr, hintStr);
        });
    }

    @Override
    public void openModule(String obj, String callback) {
        // moduleID stays 0 when "id" is missing or unreadable, which the check below treats as
        // nothing to open. With {"id":3} and no "params", the module still opens with an empty
        // string.
        int moduleID = 0;
        String params = null;
        try {
            JSONObject jsonObject = new JSONObject(obj);
            moduleID = jsonObject.getInt("id");
            params = jsonObject.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webViewInfoInterface != null && moduleID > 0){
            webViewInfoInterface.openModuleView(moduleID, params == null ? "" : params.toString());
        }
    }

    @Override
    public void openGiftListModule(String obj, String callback) {
        if (webViewInfoInterface != null){
            webViewInfoInterface.openGiftListModule(obj, callback);
        }
    }

    @Override
    public void sendGiftModule(String obj, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            String gift_id = jsonObject.getString("giftID");
            int game_num = jsonObject.getInt("count");
            long live_id = jsonObject.getLong("channelID");
            long streamId = jsonObject.getLong("streamerID");
            // The page's count, channel and streamer IDs are read as numbers; a missing key or
            // wrong type ends in the catch below with no reply to the page.
            RequestUtils.sendGiftRequest(getContext(), String.valueOf(streamId), live_id, gift_id, game_num, 1, new RequestUtils.DataStateInterface() {
                @Override
                public void onSuccess(BaseModel result) {
                    Object object = result.getData();
                    // Only a SendGiftBean payload is passed on, rewrapped with code 0 and an empty
                    // message; any other payload gets no reply.
                    if (object instanceof SendGiftBean) {
                        SendGiftBean bean = (SendGiftBean) object;
                        BaseModel<SendGiftBean> baseModel = new BaseModel();
                        baseModel.setCode(0);
                        baseModel.setMessage("");
                        baseModel.setData(bean);
                        if (null != mGSSWebView) {
                            // The jsCallback code is 0 in both branches; success and failure are
                            // told apart by the code field inside the JSON body.
                            mGSSWebView.jsCallback(callback, 0, GsonUtils.bean2Json(baseModel));
                        }
                    }
                }
                @Override
                public void onFailure(String msg) {
                    BaseModel<SendGiftBean> baseModel = new BaseModel();
                    baseModel.setCode(1);
                    baseModel.setMessage(msg);
                    if (null != mGSSWebView) {
                        mGSSWebView.jsCallback(callback, 0, GsonUtils.bean2Json(baseModel));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gameOverCallback(String obj, String callback) {
        if (webViewInfoInterface != null){
            webViewInfoInterface.gameOverCallback(obj, callback);
        }
    }

    /**
     * Sends to mGetParameterFunction. For example, open=true, enter="room", params="x" gives
     * {"open":true,"room":"x","enter":"room"}, while an empty enter with null params gives
     * {"open":true,"params":""}.
     */
    public void openShortVideo(boolean open, String enter, String params) {
        if (TextUtils.isEmpty(mGetParameterFunction)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("open", open);
            if (!TextUtils.isEmpty(enter)) {
                object.put(enter, params == null ? "" : params);
                object.put("enter", enter);
            } else {
                object.put("params", params == null ? "" : params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeToJsParams(mGetParameterFunction, object);
    }

    /**
     * Resends the parameter JSON to the callback stored by addEventListener, if there is one.
     */
    public void getParameterCallback() {
        if (TextUtils.isEmpty(mGetParameterFunction)) {
            return;
        }
        LogHelper.i(TAG, "getParameterCallback() -->" + mGetParameterFunction);
        updateParameterToJs(mGetParameterFunction);
    }

    /**
     * Does nothing when the key is empty or no callback is subscribed for it.
     */
    public void eventExecute(String key, JSONObject jsonObject) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String function = eventMap.get(key);
        if (TextUtils.isEmpty(function)) {
            return;
        }
        nativeToJsParams(function, jsonObject);
    }

    private void updateParameterToJs(String callback) {
        JSONObject parameterJson = null;
        // An attached interface supplies the parameters; otherwise the token, language and suid
        // built here are sent.
        if (webViewInfoInterface != null) {
            parameterJson = webViewInfoInterface.getParameterJson(this, callback);
        } else {
            parameterJson = getGameBoxParameterJson();
        }
        nativeToJsParams(callback , parameterJson);
    }

    /**
     * Public overload with the arguments in reverse order; unlike the private one it drops calls
     * with an empty function name.
     */
    public void nativeToJsParams(JSONObject object, String function) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        nativeToJsParams(function, object);
    }

    private void nativeToJsParams(String function, JSONObject json) {
        // A null JSON is sent as code 1 with body "{}", otherwise code 0 with the object's text.
        int code = 1;
        String retJson = null;
        if (json != null) {
            code = 0;
            retJson = json.toString();
        } else {
            retJson = new JSONObject().toString();
        }
        Log.e("aaa","mGSSWebView::" + mGSSWebView);
        if (null != mGSSWebView) {
            mGSSWebView.jsCallback(function, code, retJson);
        }
    }

    private void showScheduleInfoDialog(){
        // Built once and reused, so its listeners are attached only on first use.
        if (mScheduleInfoDialog == null) {
            mScheduleInfoDialog = new ScheduleInfoDialog(getContext());
            mScheduleInfoDialog.setOnCancelListener(dialog -> {

            });
            // Swallow the back key so the dialog cannot be dismissed with it
            mScheduleInfoDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            });
        }
        // A second request while the dialog is open does not show it again.
        if (!mScheduleInfoDialog.isShowing()) {
            mScheduleInfoDialog.show();
        }
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * Destroys the web view and clears the field; the jsCallback paths then check for null and
     * send nothing, while loadPage and the refresh button expect this not to have been called.
     */
    public void release() {
        mGSSWebView.removeAllViews();
        mGSSWebView.destroy();
        mGSSWebView = null;
    }

    public void dialogCallback(boolean isConfirm, String callback) {
        if (null != mGSSWebView) {
            // Code 0 means confirmed, 1 means not confirmed; the body is always empty.
            mGSSWebView.jsCallback(callback, !isConfirm ? 1 : 0, "");
        }
    }

    private void showInputBoxDialog(String callback, String sendTip, String hintWord) {
        // A request that arrives while the dialog is open is dropped, and the first callback keeps
        // the reply.
        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
            return;
        }
        // The listeners are attached once but read this field, so each showing replies to the
        // callback of the request that opened it.
        mInputCallback = callback;
        if (mInputBoxDialog == null) {
            mInputBoxDialog = new InputBoxDialog(getContext());
            mInputBoxDialog.setOnCancelListener(dialog -> {
                // On cancel, any non-null text is sent with confirm false.
                String inputStr = mInputBoxDialog.getInputText();
                if (inputStr != null) {
                    inputWebEditView(mInputCallback, inputStr, false);
                }
            });
            mInputBoxDialog.setOnSendClickListener(v -> {
                String inputStr = mInputBoxDialog.getInputText();
                // Send is ignored while the input is empty; otherwise the text goes back with
                // confirm true and the dialog closes.
                if (!TextUtils.isEmpty(inputStr)) {
                    inputWebEditView(mInputCallback, inputStr, true);
                    mInputBoxDialog.dismiss();
                }
            });
            mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                        // dismiss() does not fire the cancel listener, so closing with the back
                        // key sends no reply to the page.
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }
                return false;
            });
        }
        // Runs on every showing, so a reused dialog takes the current request's button text and
        // hint.
        mInputBoxDialog.initEditText(sendTip, hintWord);
        mInputBoxDialog.show();
    }

    private void inputWebEditView(String callbackStr, String inputStr, boolean isSend) {
        int code = 0;
        JSONObject json = new JSONObject();
        try {
            json.put("confirm", isSend);
            json.put("text", inputStr);
        } catch (JSONException e) {
            e.printStackTrace();
            code = 1;
        }
        if (null != mGSSWebView) {
            mGSSWebView.jsCallback(callbackStr, code, json.toString());
        }
    }

    public void setWebViewInfoInterface(GameWebViewInterface webViewInfoInterface){
        this.webViewInfoInterface = webViewInfoInterface;
    }

    @Override
    public void showIntroDlg(String obj, String callback) {
        // A new dialog is built for every call, and it is handed the raw JSON and callback.
        IntroductionDialog dialog = new IntroductionDialog(getContext());
        dialog.show(obj, callback);
    }

    public interface WebViewCallback {
        public void onError();
        public void onFinish();
    }

    public void setCallback(WebViewCallback callback) {
        mCallback = callback;
    }
    /**
     * Optional; onPageFinished checks it for null before calling onError or onFinish.
     */
    private WebViewCallback mCallback;

    private JSONObject getGameBoxParameterJson(){
        JSONObject jsonArray = null;
        try {
            // Created before any put, so a failing put still returns the keys added so far rather
            // than null.
            jsonArray = new JSONObject();
            jsonArray.put("token", GSSLib.getAccessToken());
            jsonArray.put("language", GSSLib.geLanguage());
            // Concatenating with "" turns the id into a string before it is put.
            jsonArray.put("suid", "" + GSSLib.getsSUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
