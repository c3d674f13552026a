/*
 * Forwards analytics calls arriving from Unity as plain strings. Most methods hand them to the
 * ObterexBi singleton, and traceEvent first parses its property string as JSON. traceLog does not
 * go through ObterexBi. It signs and sends the log itself to the BI log server, using the static
 * server URL, app tag and app key held on ObterexSdk. Those three fields must be set before any
 * log is sent.
 */
package com.obterex.sdk.unity3d;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.tools.KGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points called from Unity that forward to ObterexBi.
 */
public class ObterexBiWrapper {

    /**
     * Property text that is not valid JSON is dropped with a warning, and the event is not traced.
     */
    public static void traceEvent(String event, String property) {
        try {
            JSONObject json = new JSONObject(property);
            ObterexBi.getInstance().traceEvent(event, json);
        } catch (JSONException e) {
            Log.w("ObterexBiWrapper", "traceEvent error", e);
        }
    }

    public static void addExtendProperties(String key, String value){
        try{
            ObterexBi.getInstance().addExtendProperties(key, value);
        }catch (Exception e){
            Log.w("ObterexBiWrapper", "addExtendProperties error", e);
        }
    }

    public static void traceLog(String log) {
        // Returns without sending unless the server URL, tag and key are all set and the log text
        // is non-empty.
        if (ObterexSdk.biLogServerUrl == null || ObterexSdk.biAppTag == null || ObterexSdk.biAppKey == null || log == null || log.isEmpty()) {
            KGLog.e("ObterexBiWrapper", "traceLog can't start work !");
            return;
        }

        try {
            String tag = ObterexSdk.biAppTag + ".game";
            String timeStamp = System.currentTimeMillis() +  "";
            // The signed text is tag:timestamp:key. For example, tag demo.game, time 1700000000000
            // and key k give "demo.game:1700000000000:k", which is hashed by DeviceUtils.md5.
            String sign = String.format("%s:%s:%s", tag, timeStamp, ObterexSdk.biAppKey);
            String signature = DeviceUtils.md5(sign);
            // The tag, timestamp and signature travel as query parameters without URL encoding.
            String url = ObterexSdk.biLogServerUrl +
                    "?tag=" + tag +
                    "&timestamp=" + timeStamp +
                    "&num=1" +
                    "&signature=" + signature;

            KGLog.i("ObterexBiWrapper", "traceLog: url = " + url + "  message = " + log);

            // The log text is passed to the request alongside the URL. Both listeners only write
            // to the log, so Unity never learns whether sending worked.
            ObterexStringRequest stringRequest = new ObterexStringRequest(url, log, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    KGLog.i("ObterexBiWrapper", "traceLog: success response = " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    KGLog.e("ObterexBiWrapper", "traceLog: error = " + error.getMessage());
                }
            });
            NetworkUtils.add(stringRequest);
        } catch (Exception e) {
            KGLog.e("ObterexBiWrapper", "traceLog exception");
            e.printStackTrace();
        }
    }

    public static void traceMonitoringLog(String log, String extension) {
    }

    public static void traceAction(String log, String properties){
        KGLog.i("[sdk-log-bi]", "[" + "ObterexBiWrapper" + "|traceAction]");
        // A null or empty action name is only logged as a warning and never reaches ObterexBi.
        if (!TextUtils.isEmpty(log)){
            ObterexBi.getInstance().traceAction(log, properties);
        }else {
            KGLog.w("[sdk-log-bi]", "[" + "ObterexBiWrapper" + "|traceAction]" + "==> actionName: " + log);
        }
    }

    public static void traceLogWithTag(String tag, String log) {
        ObterexBi.getInstance().traceLogWithTag(tag, log);
    }

    public static String getFacebookAnonId() {
        return ObterexBi.getInstance().getFacebookAnonId();
    }

}
