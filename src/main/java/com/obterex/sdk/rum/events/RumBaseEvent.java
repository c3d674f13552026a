/*
 * Builds the common RUM event payload. The constructor fills attributes with app, event, device,
 * time, session and user identifiers, and fills properties with app version, device, OS, IP and
 * channel, reading current values from the SDK's context and device helpers. Subclasses call super
 * and then add their own properties. trace logs the payload and passes the event on, and
 * RumSampler reads the same two objects through the getters.
 */
package com.obterex.sdk.rum.events;

import android.app.Activity;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.rum.RumEventQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.SystemUtil;
import com.lorlabex.tools.KGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RumBaseEvent {

    private static final String LOG_TAG = RumBaseEvent.class.getSimpleName();

    /**
     * Both are assigned before the try block, so they are never null after construction, even if
     * filling them fails.
     */
    protected JSONObject attributes;
    protected JSONObject properties;
    protected String eventName;

    public RumBaseEvent(String eventName) {

        this.eventName = eventName;

        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();

        String userIdStr = null;
        if (userInfo != null) {
            userIdStr = userInfo.getUid();
        }
        // Joins version name and code with a dot, e.g. name 1.2.0 and code 15 give 1.2.0.15.
        String appVersion = DeviceUtils.getGameVersionName(activity) + "." + DeviceUtils.getGameVersionCode(activity);

        attributes = new JSONObject();
        properties = new JSONObject();
        // If any put throws, the remaining keys are skipped and the event keeps the entries
        // already written.
        try {
            attributes.put("app_id", RumEventQueue.getAppId());
            attributes.put("data_version", RumEventQueue.getRumVersion());
            attributes.put("event", eventName);
            attributes.put("rum_id", DeviceUtils.getAndroidId(activity));

            long timestamp = SystemUtil.getAppLiveTime();
            KGLog.i(LOG_TAG,"rum base event ts :"+timestamp);

            // A positive app live time is stored as a number. Otherwise the ternary below sees a
            // non-positive value and stores the local clock as a string, marked with ts_from.
            if (timestamp > 0){
                attributes.put("ts", timestamp);
            } else {
                attributes.put("ts", timestamp > 0 ? timestamp : System.currentTimeMillis() + "");
                attributes.put("ts_from", "from_local");
            }

            if (ContextUtils.getSessionId() != null) {
                attributes.put("session_id", ContextUtils.getSessionId());
            }
            if (userIdStr != null) {
                attributes.put("user_id", userIdStr);
            }
            properties.put("app_version", appVersion);
            properties.put("device", DeviceUtils.getDeviceName());
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());
            properties.put("pkg_channel", ObterexSdk.getPackageChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs the full payload, then hands the event to ObterexRum.
     */
    public void trace() {
        KGLog.i(LOG_TAG, "RUM Trace event: " + eventName
                + " attributes = " + attributes.toString()
                + " properties = " + properties.toString());

        ObterexRum.getInstance().traceEvent(this);
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        // Adds properties into attributes under the key properties, which changes the object
        // getAttributes returns; repeated calls overwrite that same key.
        try {
            attributes.put("properties", properties);
            return attributes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
