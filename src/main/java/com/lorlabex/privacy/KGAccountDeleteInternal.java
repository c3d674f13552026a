/*
 * Connects account-deletion requests to the server and to a web page. restoreAccount reads gameId,
 * fpid, lang and token from a JSON params string and sends a cancel request. openDeleteAccountWeb
 * adds SDK details to the params, packs them into a URL and shows a web view. Both report back
 * through callbackResult as a JSON string holding code and msg.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/**
 * A single-constant enum, so every caller shares one instance; it holds no fields of its own.
 */
public enum KGAccountDeleteInternal {
    INSTANCE;

    //取消账号注销
    public void restoreAccount(String webUrl, String params, AccountCallback callback) {
        try {
            JSONObject jsonObject = JsonUtil.buildJSONObject(params);
            // Missing keys fall back to empty strings, so the request is still sent with blank
            // values rather than stopping here.
            String gameId = jsonObject.optString("gameId", "");
            String fpId = jsonObject.optString("fpid", "");
            String lang = jsonObject.optString("lang", "");
            String token = jsonObject.optString("token", "");
            ApiManager.cancelUnregister(webUrl, gameId, fpId, lang, token, new Callback() {
                @Override
                public void onResponse(KGResponse kgResponse) {
                    try {
                        JSONObject restore = kgResponse.toJSONObject();
                        // A reply without a code is passed on as -1; a failure while parsing the
                        // reply becomes code 9999 with the exception text.
                        int code = restore.optInt("code", -1);
                        String msg = restore.optString("msg", "");
                        callbackResult(callback, code, msg);
                    } catch (Throwable throwable) {
                        callbackResult(callback, 9999, "unknown mistake：" + throwable.toString());
                    }
                }

                @Override
                public void onError(KGResponse kgResponse) {
                    callbackResult(callback, 9999, "unknown mistake：" + kgResponse.toString());
                }
            });
        } catch (Throwable throwable) {
            // Any throwable while reading params or starting the request still reaches the caller
            // as code 9999 and is then logged.
            callbackResult(callback, 9999, "unknown mistake：" + throwable.toString());
            KGLog.w("[sdk-log-privacy]", "cancelAccountDelete error=" + throwable.toString());
        }
    }

    /**
     * Wraps code and msg into one JSON string; with a null callback the result is dropped
     * silently.
     */
    private void callbackResult(AccountCallback callback, int code, String msg) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", code);
            JsonUtil.put(result, "msg", msg);
            callback.onResult(result.toString());
        }
    }

    //打开web界面
    public void openDeleteAccountWeb(String url, String params, AccountCallback callback) {
        try {
            JSONObject jsonObject = JsonUtil.buildJSONObject(params);
            // Extra fields for the page: the SDK version, the app label (null if getAppName fails)
            // and the notch width from ScaleUtil.
            JsonUtil.put(jsonObject, "sdk_ver", KGConfig.sdkVersion);
            JsonUtil.put(jsonObject, "game_name", getAppName(KGTools.getActivity()));
            JsonUtil.put(jsonObject, "notch_width", ScaleUtil.getMaxNotchWidth());
            KGLog.d("[sdk-log-privacy]", "openDeleteAccountWeb params = " + jsonObject.toString());
            // The JSON is Base64-encoded without line breaks and then URL-encoded, giving url +
            // "/home?params=" + payload, so the page can decode the same JSON back.
            String webUrl = url + "/home?params=" + KGHttp.encode(Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP));
            KGLog.d("[sdk-log-privacy]", "openDeleteAccountWeb url = " + webUrl);
            Activity activity = KGTools.getActivity();
            // Whatever code the web view reports when it closes is forwarded to the caller with a
            // fixed msg.
            KGDeleteAccountWebView webView = new KGDeleteAccountWebView(activity, webUrl, new KGDeleteAccountWebView.WebCloseListener() {
                @Override
                public void onResult(int code) {
                    callbackResult(callback, code, "No!");
                }
            });
            KGTools.showKGView(webView);
        } catch (Throwable throwable) {
            // Failures here are only logged; the callback is not called, so the caller gets no
            // result.
            KGLog.w("[sdk-log-privacy]", "openDeleteAccountWeb error=" + throwable.toString());
        }
    }

    public synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Resolves the application's label resource id through the context's resources; any
            // exception, including a missing resource, is printed and null is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
