/*
 * Coordinates the help center through a lazily created singleton that holds the parsed config, the
 * host callback and the list of open web windows. Callers start with initWithConfig, then send
 * JSON commands to sendMessageToSdk, which copies parameters into the config. It then opens a
 * native window or passes the URL to the web-game bridge or the system browser, depending on a
 * flag read once in the constructor. Results and analytics go back to the host through the
 * callback as objects built by buildJson. Windows enter currentWeb when they open and leave
 * through closeView or closeAllView.
 */
package com.lorlabex.sdk.help_center;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class KGHelpCenter {

    /**
     * Name of an optional bool resource in the host package. If it is missing, isUseSystemBrowser
     * is false.
     */
    private static final String USE_SYSTEM_BROWSER = "kg_help_center__use_system_browser";
    public static final String _TAG = "[sdk-log-help]";
    public static final String GROUP_VIEW_ID = KGHelpCenter.class.getName();
    private static KGHelpCenter INSTANCE;
    private KGConfig mConfig;
    private OnKGHelpCenterCallback mCallback;
    /**
     * Open windows in opening order, oldest first. KGFAQViewImpl reads its size to decide whether
     * a link opens a new window.
     */
    public List<KGFAQView> currentWeb = new ArrayList<>();
    public final boolean isUseSystemBrowser;

    static {
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.sdk.help_center,Version:local-build,commitId:9e27a0f47850a637145cdee093b849cf82a11e1c,buildTime:2023.07.24-15:19:01");
    }

    /**
     * Runs on the first Instance call and needs an activity from KGTools at that moment. The
     * browser flag is fixed for the life of the singleton.
     */
    private KGHelpCenter() {
        Resources resources = KGTools.getActivity().getResources();
        int stringId = resources.getIdentifier(USE_SYSTEM_BROWSER, "bool", KGTools.pkgName);
        // getIdentifier returns 0 for a missing resource, so the id check gives false instead of
        // letting getBoolean throw.
        isUseSystemBrowser = stringId > 0 && resources.getBoolean(stringId);
        KGLog.i(_TAG, "[KGHelpCenter] isUseSystemBrowser:", isUseSystemBrowser);
    }

    /**
     * KGHelpCenter 單例方法
     *
     * @return KGHelpCenter
     */
    public static KGHelpCenter Instance() {
        // The instance is created on the first call and reused after that.
        return null == INSTANCE ? INSTANCE = new KGHelpCenter() : INSTANCE;
    }

    /**
     * 初始化參數配置
     *
     * @param jsonDataStr  參數
     * @param configBuilder 回调
     */
    public void initWithConfig(String jsonDataStr, OnKGHelpCenterCallback configBuilder) {
        KGLog.i(_TAG, "[KGHelpCenter|initWithConfig] configJson:", jsonDataStr);
        // Each call replaces both the callback and the whole config, so fields set by earlier
        // commands are lost.
        this.mCallback = configBuilder;
        mConfig = new KGConfigImpl();
        mConfig.parseConfig(JsonUtil.buildJSONObject(jsonDataStr));
    }

    /**
     * 调用配置
     *
     * @param jsonStr 参数
     */
    public void sendMessageToSdk(String jsonStr) {
        // Commands sent before initWithConfig are logged and dropped.
        if (null == mConfig) {
            KGLog.e(_TAG, "plz init set config");
            return;
        }
        JSONObject jsonData = JsonUtil.buildJSONObject(jsonStr);
        // Three method names are recognised: openFAQ, openTickets and requestUnreadMessage. Any
        // other value does nothing.
        String method = jsonData.optString("method");
        if ("openFAQ".equals(method)) {
            JSONObject params = jsonData.optJSONObject("parameters");
            // If parameters are missing, the earlier config values stay in place and the URL is
            // built from them.
            if (null != params) {
                mConfig.biTrackKey = params.optString("biTrackKey", "");
                mConfig.avatar = params.optString("avatar", "");
                mConfig.portrait = params.optString("portrait", "");
                mConfig.serverTime = params.optString("serverTime", "");
                extractedLogin(params);
                // is_redirect becomes true only for the value 1. A missing key resets it to false,
                // and a missing json_data resets to an empty object, so these two never carry over
                // from an earlier call.
                if (params.has("is_redirect")) {
                    mConfig.isRedirect = params.optInt("is_redirect") == 1;
                } else {
                    mConfig.isRedirect = false;
                }
                if (params.has("json_data")) {
                    mConfig.jsonData = params.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
            }
            // The URL is computed once, so the window, the browser and both reports all use the
            // same string.
            final String url = mConfig.getEncodeFAQUrl();
            if (isUseSystemBrowser) {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openFAQ.isUseSystemBrowser: true");
                // In browser mode the web-game bridge is tried first. The system browser opens
                // only when the bridge call fails.
                if (!sendWebGameMsg(url)) {
                    openSystemBrowser(url);
                }
            } else {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openFAQ.isUseSystemBrowser: false");
                // An open FAQ window is reused by loading the new URL. Otherwise a new root window
                // is shown and pushed onto currentWeb.
                KGFAQView faqView = KGWindowManager.getNativeWindow(KGFAQView.class);
                if (null == faqView) {
                    KGFAQViewImpl viewImpl = new KGFAQViewImpl(KGTools.getActivity(), url,true );
                    KGTools.showKGView(viewImpl);
                    currentWeb.add(viewImpl);
                } else {
                    faqView.loadUrl(url, mConfig.isFaqV2);
                }
            }
            // The entry event is sent on every openFAQ, whichever way the page opened, followed by
            // an open report for window 0.
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "sdkEvent", "sdk_helpCenter_faq_entry");
            JsonUtil.put(result, "url_encode", url);
            JsonUtil.put(result, "url", url);
            JsonUtil.put(result, "biTrackKey", mConfig.biTrackKey);
            mCallback.onCallback(buildJson(0, "bi", "ok", result));
            BiWindowReport(0, 0,url);
        } else if ("openTickets".equals(method)) {
            JSONObject params = jsonData.optJSONObject("parameters");
            if (null != params) {
                mConfig.biTrackKey = params.optString("biTrackKey", "");
                // scene falls back to 1 and pay_amount to 0 when the keys are missing.
                mConfig.scene = params.optInt("scene", 1);
                mConfig.payAmount = params.optInt("pay_amount");
                extractedLogin(params);
                if (params.has("json_data")) {
                    mConfig.jsonData = params.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
            }
            if (isUseSystemBrowser) {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openTickets.isUseSystemBrowser: true");
                String url = mConfig.getTicketsUrl();
                if (!sendWebGameMsg(url)) {
                    openSystemBrowser(url);
                }
            } else {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openTickets.isUseSystemBrowser: false");
                KGCommonViewImpl kgMsgCenterView = KGWindowManager.getNativeWindow(KGCommonViewImpl.class);
                // In native mode an empty tickets URL opens nothing, yet the open report below
                // still fires.
                if (!TextUtils.isEmpty(mConfig.getTicketsUrl())) {
                    if (null == kgMsgCenterView) {
                        KGCommonViewImpl viewImpl = new KGCommonViewImpl(KGTools.getActivity(), mConfig.getTicketsUrl(),true);
                        KGTools.showKGView(viewImpl);
                        currentWeb.add(viewImpl);
                    } else {
                        kgMsgCenterView.loadUrl(mConfig.getTicketsUrl(),mConfig.isFaqV2);
                    }
                }

            }
            // Window 1 stands for tickets and 0 for FAQ, matching the codes closeView reports.
            BiWindowReport(1, 0,mConfig.getTicketsUrl());
        } else if (TextUtils.equals("requestUnreadMessage", method)) {
            JSONObject params = jsonData.optJSONObject("parameters");
            if (null != params) {
                mConfig.scene = params.optInt("scene", 1);
                extractedLogin(params);
                if (params.has("json_data")) {
                    mConfig.jsonData = params.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
                // The unread check runs only when parameters are present. It first reports the
                // loading step, then asks ApiManager.
                BiMsgReport(0, 0);
                getNoticeMsg((code, msg, data) -> {
                    KGLog.w(_TAG, "[KGHelpCenter|getNoticeMsg]==> code: " + code);
                    // The API's code, message and data reach the host unchanged under the type
                    // unread.
                    mCallback.onCallback(buildJson(code, "unread", msg, data));
                });
            }
        }
    }

    /**
     * window is 0 for FAQ and 1 for tickets, and action 0 means open while anything else means
     * close. Without a callback nothing is sent.
     */
    private void BiWindowReport(int window, int action,String url) {
        if (null != mCallback) {
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "sdkEvent", "window");
            JsonUtil.put(result, "window", window);
            JsonUtil.put(result, "action", (action == 0) ? "open" : "close");
            JsonUtil.put(result, "origin", "");
            JsonUtil.put(result, "url", url);
            JsonUtil.put(result, "biTrackKey", mConfig.biTrackKey);
            mCallback.onCallback(buildJson(0, "bi", "ok", result));
        }
    }

    /**
     * action 0 is reported as loading, anything else as turnback, and result is passed through as
     * given.
     */
    public void BiMsgReport(int action, int result) {
        if (null != mCallback) {
            JSONObject result_ = new JSONObject();
            JsonUtil.put(result_, "sdkEvent", "newmsg_request");
            JsonUtil.put(result_, "action", (action == 0) ? "loading" : "turnback");
            JsonUtil.put(result_, "origin", "");
            JsonUtil.put(result_, "biTrackKey", mConfig.biTrackKey);
            JsonUtil.put(result_, "result", result);

            mCallback.onCallback(buildJson(0, "bi", "ok", result_));
        }
    }

    /**
     * Same shape as BiMsgReport, but tagged upload_file.
     */
    public void BiFileUploadReport(int action, int result) {
        if (null != mCallback) {
            JSONObject result_ = new JSONObject();
            JsonUtil.put(result_, "sdkEvent", "upload_file");
            JsonUtil.put(result_, "action", (action == 0) ? "loading" : "turnback");
            JsonUtil.put(result_, "origin", "");
            JsonUtil.put(result_, "biTrackKey", mConfig.biTrackKey);
            JsonUtil.put(result_, "result", result);

            mCallback.onCallback(buildJson(0, "bi", "ok", result_));
        }
    }


    /**
     * Only keys present in params overwrite stored values. Missing login fields keep what an
     * earlier command stored.
     */
    private void extractedLogin(JSONObject params) {
        if (params.has("fpid")) {
            JsonUtil.put(mConfig.userInfo, "fpid", params.optString("fpid", "-1"));
        }
        if (params.has("uid")) {
            JsonUtil.put(mConfig.userInfo, "uid", params.optString("uid", "-1"));
        }
        if (params.has("gameToken")) {
            JsonUtil.put(mConfig.userInfo, "gameToken", params.optString("gameToken", ""));
        }
        if (params.has("name")) {
            mConfig.name = params.optString("name", "");
        }
    }

    /**
     * 获取是否有 unread message
     *
     * @param callback 回调
     */
    public void getNoticeMsg(ApiManager.OnGetNewNoticeListener callback) {
        // Any throwable from the request is logged and swallowed; in that case the listener is not
        // called by this method.
        try {
            ApiManager.getNewNotice(callback);
        } catch (Throwable e) {
            KGLog.w(_TAG, "getNoticeMsg error: " + e.getMessage());
        }
    }

    /**
     * 获取回调
     *
     * @return callback
     */
    public OnKGHelpCenterCallback getCallback() {
        return mCallback;
    }

    /**
     * 获取配置参数
     *
     * @return KGConfig
     */
    public KGConfig getConfig() {
        return mConfig;
    }

    /**
     * 通过反射把打开浏览器的消息发送给 webgame
     *
     * @param actionUrl actionUrl
     * @return 是否发送成功
     */
    private boolean sendWebGameMsg(String actionUrl) {
        // The message sent is {"cmd":"open_in_browser","url":actionUrl}.
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "cmd", "open_in_browser");
        JsonUtil.put(data, "url", actionUrl);
        String msg = data.toString();
        boolean sendMsg = true;
        try {
            // The bridge class is looked up by name. If it is absent, or the lookup or the
            // invocation throws, the method returns false and the caller falls back to the system
            // browser.
            Class<?> claz = Class.forName("com.lorlabex.sdk.webgame.WebGameUnityBridge");
            claz.getMethod("fromUnityMsg", String.class).invoke(claz, msg);
            KGLog.i(_TAG, "[KGHelpCenter|sendWebGameMsg] webgame: true");
        } catch (Exception ex) {
            KGLog.w(_TAG, "[KGHelpCenter.sendWebGameMsg] Exception: " + msg, ex);
            sendMsg = false;
        }
        return sendMsg;
    }

    /**
     * 构建返回数据
     *
     * @param code    errorCode
     * @param data    数据
     * @param message 消息
     * @param type    類別
     * @return JSONObject
     */
    public static JSONObject buildJson(int code, String type, String message, JSONObject data) {
        // Every callback payload uses this envelope of code, type, message and data.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "type", type);
        JsonUtil.put(json, "message", message);
        JsonUtil.put(json, "data", data);
        return json;
    }

    /**
     * 關閉所有KGFAQView WebView 視圖
     */
    public void closeAllView(boolean goBack) {
        // Windows close newest first. The list is then replaced with a new empty one, and goBack
        // decides whether the host gets the closeView event.
        for (int i = currentWeb.size() - 1; i >= 0; i--) {
            currentWeb.get(i).closeCurrentWindow();
        }
        currentWeb = new ArrayList<>();
        if (goBack) {
            notifyCloseCurrentView();
        }
    }

    /**
     * 新增FAQView
     */
    public void addFaqView(String url) {
        // Windows opened from a link are non-root and are stacked on top of the existing ones.
        KGFAQViewImpl viewImpl = new KGFAQViewImpl(KGTools.getActivity(), url,false);
        KGTools.showKGView(viewImpl);
        currentWeb.add(viewImpl);
    }

    /**
     * 关闭当前FAQView
     */
    public void closeView(KGFAQView view) {
        // Tickets windows report as window 1 and all others as 0, with an empty URL.
        if(view instanceof KGCommonViewImpl){
            BiWindowReport(1,1,"");
        }else{
            BiWindowReport(0,1,"");
        }
        currentWeb.remove(view);
        // closeView notifies the host only once the last tracked window has been removed.
        if (currentWeb.size() == 0) {
            notifyCloseCurrentView();
        }
    }

    private void notifyCloseCurrentView() {
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "sdkEvent", "closeView");
        // The event is sent as type action with sdkEvent closeView, through the singleton's
        // callback.
        KGHelpCenter.Instance().getCallback().onCallback(buildJson(0, "action", "ok", result));
    }

    public static void openSystemBrowser(String openUrl) {
        KGLog.i(_TAG, "[KGHelpCenter|openSystemBrowser] openUrl:",openUrl);
        try {
            // ACTION_VIEW lets the system choose an app. Any failure, such as no app being able to
            // handle the URI, is logged and not rethrown.
            Uri uri = Uri.parse(openUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable ex) {
            Log.w("[sdk-log-help]", "[KGHelpCenter.openSystemBrowser] open browser fail", ex);
        }
    }
}
