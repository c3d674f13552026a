/*
 * Decides whether a RUM event is sent. initialize reads a sample rate and four name lists from
 * config. It then fixes a send flag by drawing one random number and storing the result with the
 * rate through LocalStorageUtils; a later initialize with the same rate reuses the stored flag
 * instead of drawing again. isEventShouldBeSent checks an event's user id, event name and service
 * name against the lists and otherwise returns that flag, which is true until initialize runs.
 */
package com.obterex.sdk.rum;

import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RumSampler {

    private static final RumSampler instance = new RumSampler();

    /**
     * Used as sets: keys are the listed strings and values are always null. A null field means the
     * list was absent or empty, and its check is skipped.
     */
    private HashMap<String, Object> eventWhiteMap = null;
    private HashMap<String, Object> serviceNameWhiteMap = null;
    private HashMap<String, Object> userWhiteMap = null;
    private HashMap<String, Object> userBlackMap = null;

    private static final String KEY_RUM_IS_SAMPLED_OUT = "rum_is_sampled_out";
    private static final String KEY_RUM_SAMPLE_RATE = "rum_sample_rate_f";
    private boolean mIsSampledOut = true;

    public static RumSampler getInstance() {
        return instance;
    }

    private HashMap<String, Object> convertJsonArrayToMap(JSONArray jsonArray) {
        // A null or empty array yields null rather than an empty map, so callers only need to test
        // for null.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        final HashMap<String, Object> map = new HashMap<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            final String value = jsonArray.optString(i);
            if (value != null) {
                map.put(value, null);
            }
        }
        return map;
    }

    public void initialize(JSONObject samplerConfig) throws Exception {
        float rumSampleRate = 1;
        if (samplerConfig != null) {
            rumSampleRate = (float) samplerConfig.optDouble("sample_rate", 1);
            eventWhiteMap = convertJsonArrayToMap(samplerConfig.optJSONArray("event_white_list"));
            serviceNameWhiteMap = convertJsonArrayToMap(samplerConfig.optJSONArray("service_name_white_list"));
            userWhiteMap = convertJsonArrayToMap(samplerConfig.optJSONArray("user_white_list"));
            userBlackMap = convertJsonArrayToMap(samplerConfig.optJSONArray("user_black_list"));
        }
        // Runs even with a null config, using rate 1; the lists then keep whatever earlier calls
        // set.
        mIsSampledOut = isUserSampledOut(rumSampleRate);
    }

    private boolean isUserSampledOut(float rumSampleRate) {

        final boolean isSampledOut = LocalStorageUtils.retrieveBoolean(KEY_RUM_IS_SAMPLED_OUT, false);
        final float savedSampleRate = LocalStorageUtils.retrieveFloat(KEY_RUM_SAMPLE_RATE, -1);
        // This is an exact float comparison. The stored default of -1 never equals a rate between
        // 0 and 1, so the first run always draws.
        if (savedSampleRate == rumSampleRate) {
            return isSampledOut;
        }

        final double makeSampledOut = Math.random();
        boolean result = false;
        // Example: rate 0.3 with a draw of 0.25 gives true, so events are sent. Rate 1 always
        // gives true because Math.random is below 1, and rate 0 always gives false.
        if (makeSampledOut < rumSampleRate) {
            result = true;
        }
        LocalStorageUtils.save(KEY_RUM_IS_SAMPLED_OUT, result);
        LocalStorageUtils.save(KEY_RUM_SAMPLE_RATE, rumSampleRate);
        return result;
    }


    public boolean isEventShouldBeSent(RumBaseEvent rumBaseEvent) {

        if (rumBaseEvent.getAttributes() == null || rumBaseEvent.getProperties() == null) {
            return this.mIsSampledOut;
        }

        final String userId = rumBaseEvent.getAttributes().optString("user_id");
        // The blacklist is checked first, so a user on both the black and white lists is still
        // dropped. optString gives an empty string for a missing key, which skips each lookup.
        if (userBlackMap != null && !userId.isEmpty()) {
            if (userBlackMap.containsKey(userId)) {
                return false;
            }
        }

        final String eventName = rumBaseEvent.getAttributes().optString("event");
        if (eventWhiteMap != null && !eventName.isEmpty()) {
            if (eventWhiteMap.containsKey(eventName)) {
                return true;
            }
        }

        final String serviceName = rumBaseEvent.getProperties().optString("service_name");
        if (serviceNameWhiteMap != null && !serviceName.isEmpty()) {
            if (serviceNameWhiteMap.containsKey(serviceName)) {
                return true;
            }
        }

        if (userWhiteMap != null && !userId.isEmpty()) {
            if (userWhiteMap.containsKey(userId)) {
                return true;
            }
        }

        return this.mIsSampledOut;
    }

}
