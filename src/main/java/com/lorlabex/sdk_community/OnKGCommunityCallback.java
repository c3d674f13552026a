package com.lorlabex.sdk_community;

import org.json.JSONObject;

/**
 * Host callback for every community result and event.
 */
public interface OnKGCommunityCallback {
    /**
     * Every community result and event arrives through this single method.
     */
    void onCallback(JSONObject result);
}
