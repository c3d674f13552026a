/*
 * Builds service_monitoring events that record one service call: name, URL, status, latency,
 * request and response sizes, and the network type at construction time. The longer form also
 * records target user, request id, server id, and request and receive timestamps. Each shorter
 * constructor delegates with extraInfo null, and an optional extraInfo JSON string is merged into
 * the properties last.
 */
package com.obterex.sdk.rum.events;

import android.text.TextUtils;

import com.obterex.sdk.rum.NetworkChangeReceiver;
import com.lorlabex.tools.JsonUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RumServiceMonitoringEvent extends RumBaseEvent {

    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
                                     int requestSize, int responseSize) {
        this(serviceName, httpUrl, httpStatus, httpLatency, requestSize, responseSize, null);
    }

    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
                                     int requestSize, int responseSize, String extraInfo) {
        super("service_monitoring");

        try {
            // A null serviceName leaves no service_name key, since org.json removes a key when it
            // is put with null, so RumSampler's service name whitelist cannot match the event.
            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpStatus);
            properties.put("http_latency", httpLatency);
            properties.put("request_size", requestSize);
            properties.put("response_size", responseSize);
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());

            // The merge runs after the standard keys, so extraInfo overrides them. For example,
            // {"http_status":"500","retry":2} replaces http_status and adds retry as the string
            // "2", because getString turns values into strings.
            if(!TextUtils.isEmpty(extraInfo)){
                JSONObject jsonObject = JsonUtil.buildJSONObject(extraInfo);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A JSONException here ends the loop; keys merged before it remain.
                    String value = jsonObject.getString(key);
                    properties.put(key,value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
                                     int requestSize, int responseSize, String targetUserId, String reqId,
                                     String gameserverId, long request_ts, long received_ts) {
        this(serviceName, httpUrl, httpStatus, httpLatency, requestSize, responseSize, targetUserId, reqId,gameserverId, request_ts, received_ts, null);
    }


    /**
     * Records the same fields as the shorter form plus the request correlation fields. The
     * timestamps are stored as the longs given, with no check on their order.
     */
    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
                                     int requestSize, int responseSize, String targetUserId, String reqId,
                                     String gameserverId, long request_ts, long received_ts, String extraInfo) {
        super("service_monitoring");

        try {
            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpStatus);
            properties.put("http_latency", httpLatency);
            properties.put("request_size", requestSize);
            properties.put("response_size", responseSize);
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());
            properties.put("target_user_id", targetUserId);
            properties.put("req_id", reqId);
            properties.put("gameserver_id", gameserverId);
            properties.put("request_ts", request_ts);
            properties.put("received_ts", received_ts);

            // Uses the same merge as above, so extraInfo may also override target_user_id, req_id
            // and the timestamps.
            if(!TextUtils.isEmpty(extraInfo)){
                JSONObject jsonObject = JsonUtil.buildJSONObject(extraInfo);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    properties.put(key,value);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
