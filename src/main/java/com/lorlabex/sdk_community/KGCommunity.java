/*
 * Holds the community SDK's single instance, with its parsed config and the host callback, and
 * routes host messages to the community page. initWithConfig must run first. It stores the
 * callback, parses the JSON config and starts init through KGApi, taking the V2 route when
 * baseUrlV2 is set and then optionally requesting entrance data. sendMessageToSdk handles
 * openCommunity: it refreshes user fields from the parameters and opens the page either in a
 * browser or in an in-app view chosen by orientation.
 */
package com.lorlabex.sdk_community;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.lang.reflect.Method;

import org.json.JSONObject;

public final class KGCommunity {
    public static final String _TAG = "[sdk-log-community]";
    private static final String USE_SYSTEM_BROWSER = "kg_help_center__use_system_browser";
    public final static String GROUP_VIEW_ID = KGCommunity.class.getName();
    private static KGCommunity INSTANCE;
    /**
     * Read once in the constructor from a bool resource; it stays false when that resource is not
     * defined.
     */
    public final boolean isUseSystemBrowser;

    static {
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.sdk_community,Version:local-build,commitId:3624b5219815dda164358da01cab9c6da1c6be83,buildTime:2023.07.20-15:11:56");
    }

    private KGConfig mConfig;
    private OnKGCommunityCallback mCallback;

    private KGCommunity(){

        // KGTools.getActivity() must be available when Instance() is first called, because the
        // constructor reads resources from it.
        Resources resources = KGTools.getActivity().getResources();
        // getIdentifier returns 0 when the package defines no such bool, so the id > 0 check
        // guards the lookup.
        int id = resources.getIdentifier(USE_SYSTEM_BROWSER, "bool", KGTools.pkgName);
        isUseSystemBrowser = (id > 0) && resources.getBoolean(id);
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static KGCommunity Instance() {
        if (INSTANCE != null) {
            return INSTANCE;
        } else {
            INSTANCE = new KGCommunity();
            return INSTANCE;
        }
    }

    /**
     * Replaces any earlier callback and config, so calling it again re-runs init with fresh
     * values.
     */
    public void initWithConfig(String json, OnKGCommunityCallback callback) {
        mCallback = callback;
        mConfig   = new KGConfigImpl();

        JSONObject configJson = JsonUtil.buildJSONObject(json);
        mConfig.parseConfig(configJson);

        if (TextUtils.isEmpty(mConfig.baseUrlV2)) {
            KGApi.initApi();
        } else {
            KGApi.initApiV2();

            // Entrance data is requested only on the V2 route; without baseUrlV2 this flag has no
            // effect.
            if (mConfig.isRequestEntranceData) {
                startRequestEntranceData();
            }
        }
    }

    private void startRequestEntranceData() {
        KGApi.getCommunityEntranceData(new KGApi.RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject callback =
                        KGCommunity.buildCallbackJson(0, "entranceData", "ok", data);

                if (mCallback != null) {
                    mCallback.onCallback(callback);
                }
            }

            @Override
            public void onFail(int code, String errorMessage) {
                // -1: bad response data -> 1, otherwise network error -> 2
                JSONObject callback =
                        KGCommunity.buildCallbackJson((code == -1 ? 1 : 2), "entranceData", errorMessage, null);

                // Failures are dropped when no callback is registered.
                if (mCallback != null) {
                    mCallback.onCallback(callback);
                }
            }
        });
    }

    /**
     * Only the "openCommunity" method is handled; other methods are ignored. Without parameters,
     * articleId, articleType and extend stay null, and biTrackKey and the user fields keep their
     * old values.
     */
    public void sendMessageToSdk(String json) {
        JSONObject result = JsonUtil.buildJSONObject(json);
        String method = result.optString("method");
        if ("openCommunity".equals(method)) {
            JSONObject parameters = result.optJSONObject("parameters");

            String articleId = null;
            String articleType = null;
            String extend = null;
            if (parameters != null) {
                // Overwritten on every open; a missing biTrackKey becomes an empty string, which
                // BiUtil then sends.
                mConfig.biTrackKey = parameters.optString("biTrackKey");
                updateUserInfo(parameters);

                articleId = parameters.optString("articleId");
                articleType = parameters.optString("articleType");
                extend = parameters.optString("extend");
            }

            if (isUseSystemBrowser) {
                String url = mConfig.getH5Url(articleId, articleType, extend);
                // The web game bridge is tried first. The system browser opens only when the
                // bridge cannot be reached or its call throws.
                if (!sendWebGameMsg(url)) {
                    openSystemBrowser(url);
                }
            } else {
                // No new view is shown while a KGH5View window is already open, so repeated opens
                // are ignored.
                if (KGWindowManager.getNativeWindow(KGH5View.class) == null) {
                    if (mConfig.orientation == 0) {
                        KGTools.showKGView(new KGH5ViewImpl(KGTools.getActivity(), mConfig.getH5Url(articleId, articleType, extend)));
                    } else {
                        String url = mConfig.getH5Url(articleId, articleType, extend);
                        KGTools.showKGView(new KGH5ViewPortraitImpl(KGTools.getActivity(), url));
                    }
                }
            }
        }
    }

    private void updateUserInfo(JSONObject parameters) {
        if (parameters == null || mConfig.userInfo == null) {
            return;
        }

        // These fields are overwritten even when absent and become empty strings. Only transLang
        // keeps its old value when the new one is empty.
        mConfig.userInfo.name = parameters.optString("name");
        mConfig.userInfo.avatar = parameters.optString("avatar");
        String transLang = parameters.optString("transLang");
        if (!TextUtils.isEmpty(transLang)) {
            mConfig.userInfo.transLang = transLang;
        }
        mConfig.userInfo.portrait = parameters.optString("portrait");
        mConfig.userInfo.serverTime = parameters.optString("serverTime");
        mConfig.userInfo.cityLV = parameters.optString("cityLV");
        mConfig.userInfo.lordLV = parameters.optString("lordLV");
        mConfig.userInfo.vipLV = parameters.optString("vipLV");
    }


    public OnKGCommunityCallback getCallback() {
        return mCallback;
    }

    public KGConfig getConfig() {
        return mConfig;
    }

    /** use system browser to open url  */
    private void openSystemBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(it);
        } catch (Throwable t) {
            Log.e(_TAG, "[KGCommunity.openSystemBrowser] open browser fail", t);
        }
    }

    /** send web game msg which can open browser in web game */
    private boolean sendWebGameMsg(String url) {
        // Calls the bridge's static fromUnityMsg by reflection with
        // {"cmd":"open_in_browser","url":...}. It returns false when the class or method is
        // missing or the call throws, which lets the caller fall back to the system browser.
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "cmd", "open_in_browser");
        JsonUtil.put(jsonObject, "url", url);

        String message = jsonObject.toString();
        try {
            Class<?> clazz = Class.forName("com.lorlabex.sdk.webgame.WebGameUnityBridge");
            Method method = clazz.getMethod("fromUnityMsg", String.class);
            method.invoke(clazz, message);
        } catch (IllegalArgumentException e) {
            KGLog.e("[KGCommunity.sendWebGameMsg IllegalArgumentException] v:[{1}]", message, e);
            return false;
        } catch (Exception e) {
            KGLog.e("[KGCommunity.sendWebGameMsg Exception] v:[{1}]", message, e);
            return false;
        }
        return true;
    }

    /**
     * Shared shape of the host callbacks: code, type, message and data. Code 0 marks success in
     * the calls here.
     */
    public static JSONObject buildCallbackJson(int code, String type, String message, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "code", code);
        JsonUtil.put(jsonObject, "type", type);
        JsonUtil.put(jsonObject, "message", message);
        JsonUtil.put(jsonObject, "data", data);

        return jsonObject;
    }
}
