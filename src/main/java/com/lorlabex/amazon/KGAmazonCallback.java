/*
 * Receives the JSON result built by KGAmazon's authorization listener.
 */
package com.lorlabex.amazon;

import org.json.JSONObject;

public interface KGAmazonCallback {
    void onAmazonCallback(JSONObject authResult);
}
