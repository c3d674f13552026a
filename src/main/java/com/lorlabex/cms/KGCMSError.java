/*
 * Each constant is a code and message pair turned into the JSON result the CMS callback delivers;
 * None, code 0, marks success.
 */
package com.lorlabex.cms;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * Result codes sent to the game; every CMS callback is {"code":..,"message":..[,"data":{...}]}.
 */
public enum KGCMSError {
    None(0, "success"),
    CmsInitFailed(1001, "cms init failed"),
    InvalidConfigData(1002, "invalid config data");

    private final int code;
    private final String message;

    KGCMSError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public JSONObject toJSONObj() {
        JSONObject result = JsonUtil.put("code", code);
        JsonUtil.put(result, "message", message);
        return result;
    }

    public JSONObject toJSONObj(JSONObject data) {
        // Same object with the caller's data under data, as BiUtil sends for events.
        JSONObject result = toJSONObj();
        JsonUtil.put(result, "data", data);
        return result;
    }
}
