package com.lorlabex.sdk.help_center;

import org.json.JSONObject;

/**
 * Receives every help-center result and BI event as {"code","type","message","data"}.
 */
public interface OnKGHelpCenterCallback {
    /**
     * Results and BI events both come through this single method.
     */
    void onCallback(JSONObject result);
}
