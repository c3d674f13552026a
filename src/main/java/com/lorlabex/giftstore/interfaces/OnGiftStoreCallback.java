package com.lorlabex.giftstore.interfaces;

import org.json.JSONObject;

/**
 * Receives every result the gift store sends back to the host, as {code, message, data}.
 */
public interface OnGiftStoreCallback {
    /**
     * Successes and failures alike arrive here; the code field tells them apart.
     */
    void onGiftStoreCallback(JSONObject jsonObject);
}
