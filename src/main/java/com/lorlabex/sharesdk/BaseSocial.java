package com.lorlabex.sharesdk;

import com.lorlabex.tools.KGLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * One share platform; instances are created by name in KGShareSDK.
 */
public abstract class BaseSocial {

    public interface ShareCallback {
        /**
         * @param platform the platform's social type
         * @param result   0 on success, -1 on failure
         */
        void onResult(String platform, int result);
    }

    public abstract void initWithConfig(JSONObject cfg);

    /**
     * The default only logs. No callback is called, so the caller receives no result.
     */
    public void auth(Map<String, String> params) {
        KGLog.w(KGShareSDK._TAG, "[BaseSocial|auth]==> auth not supported: " + getSocialType());
    }

    /**
     * Platforms without sharing report -1 at once; callback must not be null here.
     */
    public void share(Map<String, Object> shareInfo, ShareCallback callback) {
        KGLog.w(KGShareSDK._TAG, "[BaseSocial|share]==> share not supported: " + getSocialType());
        callback.onResult(getSocialType(), -1);
    }

    public abstract String getSocialType();
}
