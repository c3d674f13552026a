/*
 * Fetches new help-center notices. getNewNotice reads the shared KGConfig from KGHelpCenter and
 * builds a JSON body of app, device, user, scene and timestamp fields. It signs that body with
 * signature and POSTs it to the notice endpoint. The listener is called on each outcome: a 200
 * body, a non-200 status, an exception while handling the response, a transport error, or missing
 * config. Successful and failed HTTP responses are also reported through BiMsgReport.
 */
package com.lorlabex.sdk.help_center;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunJson;
import com.lorlabex.sdk.help_center.utils.DeviceData;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.Iterator;

import org.json.JSONObject;

public class ApiManager {

    private static String GET_NOTICE_API = "/api/v2/notice";

    /**
     * Receives the code, the message and the optional data object; data is null on every path
     * except a 200 response whose body has a data object.
     */
    public interface OnGetNewNoticeListener {
        void onGetNewNoticeFinish(int code, String msg, JSONObject data);
    }

    public static void getNewNotice(final OnGetNewNoticeListener onGetNewNoticeListener) {
        KGConfig config = KGHelpCenter.Instance().getConfig();
        // Both the config and its userInfo must exist; otherwise the listener gets 1001 "init
        // fail" and no request is made.
        if (config != null && config.userInfo != null) {
            JSONObject reportData = new JSONObject();
            JsonUtil.put(reportData, "appId", config.appId);
            FunJson.put(reportData, "device_id", DeviceData.getAndroidId());
            // fpid and uid are optional and left out when absent, while gameId is always sent,
            // converted through NumberUtil.toLong.
            if (config.userInfo.has("fpid")) {
                JsonUtil.put(reportData, "fpid", NumberUtil.toLong(config.userInfo.optString("fpid")));
            }
            JsonUtil.put(reportData, "gameId", NumberUtil.toLong(config.userInfo.optString("gameId")));
            // A negative scene, such as the default -1, is sent as 1; zero or positive values pass
            // through unchanged.
            FunJson.put(reportData, "scene", config.scene < 0 ? 1 : config.scene);
            JsonUtil.put(reportData, "ts", System.currentTimeMillis());
            if (config.userInfo.has("uid")) {
                JsonUtil.put(reportData, "uid", NumberUtil.toLong(config.userInfo.optString("uid")));
            }
            // The signature covers every field added so far, so auth must be added after them and
            // no field may be added after it.
            String signature = signature(config.secretKey, reportData);
            JsonUtil.put(reportData, "auth", signature);

            // The ticket base URL takes precedence; baseUrl is used only when commonTicketsBaseUrl
            // is null or empty.
            String apiUrl = TextUtils.isEmpty(config.commonTicketsBaseUrl) ? config.baseUrl : config.commonTicketsBaseUrl;

            KGRequestBody body = new KGRequestBody().json(reportData.toString());

            new KGRequest()
                    .url(apiUrl + GET_NOTICE_API)
                    .post()
                    .body(body)
                    .callback(new Callback() {
                        @Override
                        public void onResponse(KGResponse response) {
                            try {
                                if (response.code() == 200) {
                                    KGLog.i("[sdk-log-help]", "[from-unity|getNewNotice]==> ", response.string());
                                    JSONObject resp = JsonUtil.buildJSONObject(response.string());
                                    // Fields missing from the body default to code -1, an empty
                                    // msg and null data.
                                    int code = resp.has("code") ? resp.optInt("code") : -1;
                                    String msg = resp.has("msg") ? resp.optString("msg") : "";
                                    JSONObject data = resp.has("data") ? resp.optJSONObject("data") : null;

                                    onGetNewNoticeListener.onGetNewNoticeFinish(code, msg, data);
                                    KGHelpCenter.Instance().BiMsgReport(1, 1);
                                } else {
                                    // Non-200 statuses pass the HTTP code and message straight to
                                    // the listener.
                                    onGetNewNoticeListener.onGetNewNoticeFinish(response.code(), response.message(), null);
                                    KGHelpCenter.Instance().BiMsgReport(1, 0);
                                }
                            } catch (Throwable e) {
                                // Any exception while reading or parsing the body is reported as
                                // code 1001 with the exception's message.
                                onGetNewNoticeListener.onGetNewNoticeFinish(1001, e.getMessage(), null);
                                KGHelpCenter.Instance().BiMsgReport(1, 0);
                            }
                        }

                        @Override
                        public void onError(KGResponse response) {
                            // Transport-level failures pass the response's code and message to the
                            // listener; unlike onResponse, this path sends no BiMsgReport.
                            KGLog.i("[sdk-log-help]", "[from-unity|getNewNotice]  error==> ", response.code());
                            onGetNewNoticeListener.onGetNewNoticeFinish(response.code(), response.message(), null);
                        }
                    })
                    .start();
        } else {
            onGetNewNoticeListener.onGetNewNoticeFinish(1001, "init fail", null);
        }
    }
    
    /**
     * Joins key=value pairs with "&" in the order the object's key iterator returns them, with no
     * separator after the last pair, then HMAC-SHA256 signs that string with secretKey through
     * KGEncrypt. For example, keys appId, device_id, gameId, scene and ts give
     * "appId=…&device_id=…&gameId=…&scene=1&ts=…".
     */
    private static String signature(String secretKey, JSONObject parameter) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> keysItr = parameter.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = parameter.opt(key);
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(value);
            if (keysItr.hasNext()) {
                stringBuilder.append("&");
            }
        }

        return KGEncrypt.hmacSHA256Encrypt(secretKey, stringBuilder.toString());
    }
}
