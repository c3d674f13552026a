package com.lorlabex.cms;

import org.json.JSONObject;

/**
 * Receives every CMS result and event, built by KGCMSError.toJSONObj.
 */
public interface OnCMSCallback {
    /**
     * One object per result or event, always shaped code, message, optional data.
     */
    void onCMSCallback(JSONObject result);
}
