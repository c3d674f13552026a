/*
 * Singleton entry point: initKGSocial stores the callback and builds a Config from a JSON object.
 * sendMessage then opens an account web window for a login, register or FAQ request, and the
 * window reports login and register results back through the stored callback. sendMessage does
 * nothing until initialization has succeeded, and returns early while KGWindowManager already
 * reports an account window.
 */
package com.lorlabex.kgsocial;

import android.app.Activity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

public class KGSocial {

    static final String _TAG = "[sdk-log-KGSocial]";

    private static final String SDK_VERSION_CODE = "1.0";

    /**
     * Sent in the "eventCode" field of the callback JSON.
     */
    public static final int CALLBACK_LOGIN_SUCCEED = 1001;     //登录成功回调
    public static final int CALLBACK_REGISTER_SUCCEED = 1002;  //注册成功回调

    private static KGSocial INSTANCE;
    private KGSocialCallback mCallback;
    private Config mConfig;
    /**
     * True only after all four config keys were read; a later failed init sets it back to false.
     */
    private boolean initialized;

    private KGSocial() {
        KGLog.i(_TAG, "[KGSocial] ==> sdk_version=" + SDK_VERSION_CODE + " & build_code=19.09.29_14:03");
    }

    public static KGSocial getInstance() {
        // Created lazily on the first call.
        if (INSTANCE == null) INSTANCE = new KGSocial();
        return INSTANCE;
    }

    /**
     * The callback is stored even when parsing fails; any missing key throws JSONException and
     * leaves initialized false.
     */
    public void initKGSocial(JSONObject json, KGSocialCallback callback) {
        mCallback = callback;
        mConfig = new Config(SDK_VERSION_CODE);
        try {
            mConfig.gameId = json.getString("gameId"); //游戏ID
            mConfig.baseUrl = json.getString("kgSocialBaseUrl");
            mConfig.deviceId = json.getString("deviceId");
            mConfig.deviceName = json.getString("deviceName");
            initialized = true;

            KGLog.i(_TAG, "[KGSocial | initKGSocial] ==> KGSocial load init config succeed: " + json.toString());
        } catch (JSONException e) {
            initialized = false;

            KGLog.w(_TAG, "[KGSocial | initKGSocial] ==> KGSocial init config parse failed", e);
        }
    }

    public void sendMessage(Activity activity, JSONObject data) {
        KGLog.i(_TAG, "[KGSocial | sendMessage] ==> " + data.toString());
        if (!initialized) {
            KGLog.w(_TAG, "[KGSocial | sendMessage] ==> KGSocial config initialize failed");
            return;
        }
        if (KGWindowManager.getNativeWindow(KGAccountView.class) != null) return;

        // optString returns "" for a missing key, so without "lang" the URL still gets "lang="
        // with an empty value.
        String method = data.optString("method");
        String language = data.optString("lang");
        String openUrl = null;
        if ("login".equals(method)) {
            String defaultKGAccount = data.optString("defaultKGAccount");
            // Yields base +
            // "/login_client?gid=…&deviceId=…&deviceName=…&sdk=1.0&type=sdkLogin&defaultKGAccount=…&lang=…&time_stamp=…".
            openUrl = mConfig.buildUrl("/login_client", "type", "sdkLogin", "defaultKGAccount", defaultKGAccount, "lang", language);
        } else if ("register".equals(method)) {
            openUrl = mConfig.buildUrl("/client/register", "type", "sdkRegister", "lang", language);
        } else if ("whatIsKGAccount".equals(method)) {
            openUrl = mConfig.buildUrl("/client/faq", "lang", language);
        } else {
            // An unknown method leaves openUrl null, so no window is opened.
            KGLog.w(_TAG, "[KGSocial | sendMessage] ==> no such method:" + method);
        }
        if (openUrl != null) {
            KGTools.showKGView(activity, new KGAccountView(activity, openUrl));
        } else {
            KGLog.w(_TAG, "[KGSocial | sendMessage] ==> open window failed, openUrl is null");
        }
    }

    public interface KGSocialCallback {
        void onKGSocialCallback(JSONObject jsonObject);
    }

    public KGSocialCallback getCallback() {
        return mCallback;
    }
}
