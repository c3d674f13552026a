package com.lorlabex.privacy.util;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.PrivacyCallback;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * Statistics of the global privacy flow. The state of the current check (version, area and pop-up
 * type) is kept in the static fields and sent with every event to the host through the privacy
 * callback as {"code":0,"type":"bi","data":{...}}.
 */
public final class BiUtil {

    /**
     * Read each time an event is built, so a change affects only events sent after it.
     */
    public static long Version;
    public static String Area = "";
    public static String PopType = "";

    private BiUtil() {
    }

    public static void checkVersionStart(String lang) {
        send(event("privacy_check_version_start", lang));
    }

    /**
     * result: 0 success, 1 server code, 2 parse exception, 3 transport error, 4 bad input.
     */
    public static void checkVersionResult(String lang, int result, String msg) {
        // The result is sent as a number beside msg; the code meanings are listed above.
        JSONObject data = event("privacy_check_version_result", lang);
        JsonUtil.put(data, "result", result);
        JsonUtil.put(data, "msg", msg);
        send(data);
    }

    public static void showPopup(String lang) {
        send(event("privacy_show_popup", lang));
    }

    public static void click(String action, String lang) {
        JSONObject data = event("privacy_click", lang);
        JsonUtil.put(data, "action", action);
        send(data);
    }

    private static JSONObject event(String name, String lang) {
        JSONObject data = JsonUtil.put("sdkEvent", name);
        JsonUtil.put(data, "lang", lang);
        JsonUtil.put(data, "version", Version);
        JsonUtil.put(data, "area", Area);
        JsonUtil.put(data, "pop_type", PopType);
        return data;
    }

    /**
     * With no callback registered the event is dropped, not queued or retried.
     */
    private static void send(JSONObject data) {
        PrivacyCallback callback = KGPrivacy.getInstance().getPrivacyCallback();
        if (callback == null) {
            return;
        }
        // Wraps the event as {"code":0,"type":"bi","data":event}, which is the shape the host
        // receives.
        JSONObject result = JsonUtil.put("code", 0);
        JsonUtil.put(result, "type", "bi");
        JsonUtil.put(result, "data", data);
        callback.onPrivacyCallback(result.toString());
    }
}
