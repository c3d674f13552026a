/*
 * Reports NetProbe traceroute and ping results as APM events to the BI log server.
 * registerNetProbe checks a boolean resource flag and installs both NetProbe callbacks only when
 * it is true. Each callback passes its result to ThreadUtil.start, where handleXperfTraceRoute or
 * handleXperfPing builds a JSON event with "properties" and "details", and traceNetProbe posts it
 * to a URL with a signed query string. The server URL, app tag and app key are read from
 * ObterexSdk static fields at send time, so an event produced before they are set is dropped.
 */
package com.obterex.sdk.bi.netprobe;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.net_probe.NetProbe;
import com.obterex.sdk.utils.DeviceUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetProbeWatcher {

    /**
     * Shared instance; the class keeps no per-instance state, so every call goes through this one
     * object.
     */
    public static NetProbeWatcher Impl = new NetProbeWatcher();
    private static final String LOG_TAG = "NetProbeWatcher";
    private static final String NET_PROBE_SDK_KEY = "fp__net_probe_exists";

    public void registerNetProbe(Context ctx) {
        Resources res = ctx.getResources();
        // getIdentifier returns 0 when the app package has no bool resource of this name, so a
        // missing flag counts as false.
        int resID = res.getIdentifier(NET_PROBE_SDK_KEY, "bool", KGTools.pkgName);
        boolean isExists = false;
        if (resID > 0) {
            isExists = res.getBoolean(resID);
        }
        if (isExists) {
            // Both callbacks only hand work to ThreadUtil.start, so building and sending the
            // request happens away from the thread NetProbe calls back on.
            NetProbe.setTraceRouteCallback((addr, data) -> handleTraceRouteOnThread(addr, data));
            NetProbe.setPingCallback((addr, duration) -> handlePingOnThread(addr, duration));
        } else {
            Log.i(LOG_TAG, "not found net-probe sdk");
        }
    }

    private void handleTraceRouteOnThread(NetProbe.Addr addr, String data) {
        ThreadUtil.start(() -> handleXperfTraceRoute(addr, data));
    }

    private void handlePingOnThread(NetProbe.Addr addr, int duration) {
        ThreadUtil.start(() -> handleXperfPing(addr, duration));
    }

    private void handleXperfTraceRoute(NetProbe.Addr addr, String data) {
        // A traceroute event needs both the target and the raw trace; otherwise nothing is sent.
        if (TextUtils.isEmpty(addr.ip) || TextUtils.isEmpty(data)) {
            Log.i(LOG_TAG, "handleXperfTraceRoute: addr || data is empty");
            return;
        }

        // addr.ip not ip address, get traceroute last item ip
        String ip = addr.ip;
        if (!TextUtils.isDigitsOnly(addr.ip.replace(".", ""))) {
            try {
                // Expects data shaped like {"traceroute":[..., {"ip":"..."}]} and takes the last
                // hop as the server; on a parse error or an empty array, ip stays equal to
                // addr.ip.
                JSONArray traceArr = JsonUtil.buildJSONObject(data).optJSONArray("traceroute");
                if (traceArr != null && traceArr.length() > 0) {
                    ip = traceArr.getJSONObject(traceArr.length() - 1).getString("ip");
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "handleXperfTraceRoute error", e);
            }
        }
        JSONObject props = new JSONObject();
        JsonUtil.put(props, "game_uid", BiTool.currentUid());
        JsonUtil.put(props, "package_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));
        JSONObject details = new JSONObject();
        // "endpoint" keeps the target as given, and "server_ip" holds the possibly resolved
        // address.
        JsonUtil.put(details, "endpoint", addr.ip);
        JsonUtil.put(details, "server_ip", ip);
        JsonUtil.put(details, "network", BiTool.currentNetworkType());
        // The trace is stored as the original string, not as a nested JSON object.
        JsonUtil.put(details, "traceroute", data);

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "event_name", "apm_traceroute");
        JsonUtil.put(result, "event_ts", BiTool.currentTime());
        JsonUtil.put(result, "app_id", ObterexSdk.biAppTag);
        JsonUtil.put(result, "launch_id", BiTool.LaunchID);
        JsonUtil.put(result, "properties", props);
        JsonUtil.put(result, "details", details);
        traceNetProbe(result.toString());
    }

    private void handleXperfPing(NetProbe.Addr addr, int duration) {
        if (TextUtils.isEmpty(addr.ip)) {
            Log.i(LOG_TAG, "handleXperfPing: addr.ip is empty");
            return;
        }

        JSONObject props = new JSONObject();
        JsonUtil.put(props, "game_uid", BiTool.currentUid());
        JsonUtil.put(props, "package_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));
        JSONObject details = new JSONObject();
        JsonUtil.put(details, "endpoint", addr.ip);
        // Ping has no trace to resolve from, so both fields carry the same value.
        JsonUtil.put(details, "server_ip", addr.ip);
        JsonUtil.put(details, "network", BiTool.currentNetworkType());
        // The duration is sent unchanged as the int received from the callback.
        JsonUtil.put(details, "latency", duration);

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "event_name", "apm_ping");
        JsonUtil.put(result, "event_ts", BiTool.currentTime());
        JsonUtil.put(result, "app_id", ObterexSdk.biAppTag);
        JsonUtil.put(result, "launch_id", BiTool.LaunchID);
        JsonUtil.put(result, "properties", props);
        JsonUtil.put(result, "details", details);
        traceNetProbe(result.toString());
    }

    private void traceNetProbe(final String msg) {
        String logServerUrl = ObterexSdk.biLogServerUrl;
        String appTag = ObterexSdk.biAppTag;
        String appKey = ObterexSdk.biAppKey;
        // All three BI settings must be non-empty before any request is built.
        boolean isEmptyData = TextUtils.isEmpty(logServerUrl) || TextUtils.isEmpty(appTag) || TextUtils.isEmpty(appKey);
        if (isEmptyData || TextUtils.isEmpty(msg)) {
            Log.i(LOG_TAG, "traceNetProbe: bi config || msg is empty");
            return;
        }
        try {
            // Events go under the app tag with ".apm" appended, for example "game" becomes
            // "game.apm".
            String tag = appTag + ".apm";
            long timestamp = System.currentTimeMillis();
            int num = 1; // Number of events in the body
            // The signature is the MD5 of "tag:timestamp:appKey", for example
            // md5("game.apm:1700000000000:key"), with the same timestamp that is sent in the
            // query.
            String signature = DeviceUtils.md5(String.format("%s:%s:%s", tag, timestamp, appKey));
            String url = logServerUrl + "?tag=" + tag + "&timestamp=" + timestamp + "&num=" + num + "&signature=" + signature;
            KGRequestBody body = new KGRequestBody().json(msg);
            new KGRequest().url(url)
                    .body(body)
                    .post()
                    .callback(new Callback() {
                        @Override
                        public void onResponse(KGResponse response) {
                            KGLog.i(LOG_TAG, "traceNetProbe -> success");
                        }

                        @Override
                        public void onError(KGResponse response) {
                            KGLog.w(LOG_TAG, "traceNetProbe -> error" + response);
                        }
                    }).backOnThread()
                    .startOnCurrentThread();
        } catch (Exception e) {
            // Any failure while building or sending is only logged, and the event is not retried.
            Log.w(LOG_TAG, "traceNetProbe.catch", e);
        }
    }
}
