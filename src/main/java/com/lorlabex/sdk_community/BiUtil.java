/*
 * Reports web-page loading events to the host as "bi" callbacks. Each method builds a JSON payload
 * holding the current biTrackKey and event fields, then passes it through KGCommunity's registered
 * callback, wrapped by buildCallbackJson with code 0. Nothing is sent while no callback is
 * registered.
 */
package com.lorlabex.sdk_community;

import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public final class BiUtil {
    public static final String LOAD_FAIL = "failed";
    public static final String LOAD_START = "webview_start";
    public static final String LOAD_END = "webview_end";

    /**
     * The payload carries only the track key, the event name and the caller's status string, which
     * is passed through unchecked.
     */
    public static void loadWebView(String status) {
        OnKGCommunityCallback callback = KGCommunity.Instance().getCallback();

        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "biTrackKey", KGCommunity.Instance().getConfig().biTrackKey);
            JsonUtil.put(data, "sdkEvent", "sdk_homepage_loading_failed");
            JsonUtil.put(data, "status", status);

            callback.onCallback(KGCommunity.buildCallbackJson(0, "bi", "ok", data));
        }
    }

    //     url    网页报错的url地址
    //     code   网页报错的错误码
    //     msg    网页报错的错误信息
    public static void loadWebView(String url, int code, String msg) {
        // Status is fixed to LOAD_FAIL here. The device's network info and client IP are sent with
        // the failing url, the error code and the message.
        OnKGCommunityCallback callback = KGCommunity.Instance().getCallback();

        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "biTrackKey", KGCommunity.Instance().getConfig().biTrackKey);
            JsonUtil.put(data, "sdkEvent", "sdk_homepage_loading_failed");
            JsonUtil.put(data, "status", LOAD_FAIL);
            JsonUtil.put(data, "network", KGDevice.NETWORK_INFO);
            JsonUtil.put(data, "userIp", KGDevice.CLIENT_IP);
            JsonUtil.put(data, "url", url);
            JsonUtil.put(data, "errorCode", code);
            JsonUtil.put(data, "msg", msg);

            callback.onCallback(KGCommunity.buildCallbackJson(0, "bi", "ok", data));
        }
    }

}
