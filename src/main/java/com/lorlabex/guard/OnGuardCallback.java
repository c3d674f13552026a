package com.lorlabex.guard;

import org.json.JSONObject;

/**
 * Host callback for guard results (device ids, captcha outcome).
 */
public interface OnGuardCallback {
    /**
     * Every kind of guard result arrives through this one method.
     */
    void onCallback(JSONObject result);
}
