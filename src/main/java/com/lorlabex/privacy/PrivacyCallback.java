package com.lorlabex.privacy;

/**
 * Host callback for privacy results; the argument is the JSON string built by KGPrivacy, e.g.
 * {"code":0,"type":"action","message":"agree privacy"}.
 */
public interface PrivacyCallback {
    /**
     * Arrives as a string; parse it as JSON to read code, type and message.
     */
    void onPrivacyCallback(String result);
}
