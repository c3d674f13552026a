package com.lorlabex.sharesdk;

import org.json.JSONObject;

/**
 * Host callback for share and auth results.
 */
public interface OnShareSDKCallback {
    /**
     * Share and auth results both arrive here; auth results carry "type":"auth".
     */
    void onShareSDKCallback(JSONObject result);
}
