/*
 * Sends one analytics event straight to a configured log server, apart from the event queue.
 * report first checks that the server URL, app tag and app key are all set, and then hands the
 * work to ThreadUtil.start. reportOnThread adds identity and platform fields to the caller's
 * properties and wraps them in an envelope holding the event name, an index, the uid and
 * timestamps. sendRequest posts that envelope as JSON to a signed URL and only logs the outcome.
 */
package com.obterex.sdk.bi.eagle;

import android.os.Build;
import android.text.TextUtils;

import com.dw.sdk.bi.Version;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public final class BiEagle {
    private static final String TAG = "[sdk-log-eagle]";

    public static void report(String event, JSONObject properties) {
        String bi_server_url = ObterexSdk.biLogServerUrl;
        String app_tag = ObterexSdk.biAppTag;
        String app_key = ObterexSdk.biAppKey;
        // The three config values are read into locals before the thread starts, so the background
        // work uses the same values checked here. If any one is null or empty, the event is
        // dropped with a warning and is not kept for a later try.
        if (TextUtils.isEmpty(bi_server_url) || TextUtils.isEmpty(app_tag)
                || TextUtils.isEmpty(app_key)) {
            KGLog.w(TAG, "BiEagle.report: bi config not found");
            return;
        }
        ThreadUtil.start(() -> reportOnThread(bi_server_url, app_tag, app_key, event, properties));
    }

    private static void reportOnThread(String url, String app_tag, String app_key,
            String event, JSONObject properties) {
        // No copy is made, so when properties is given, the fields below are written into the
        // caller's own object.
        if (properties == null) {
            properties = new JSONObject();
        }

        // These four identity fields are filled only when missing, so a value the caller supplies
        // wins. The platform fields from os onward are always written and replace any caller
        // value.
        if (!properties.has("game_id")) {
            JsonUtil.put(properties, "game_id", BiTool.fixNull(ContextUtils.gameId));
        }
        if (!properties.has("pkg_channel")) {
            JsonUtil.put(properties, "pkg_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));
        }
        if (!properties.has("device_id")) {
            JsonUtil.put(properties, "device_id", BiTool.deviceId());
        }
        if (!properties.has("user_id")) {
            JsonUtil.put(properties, "user_id", BiTool.gameUid());
        }
        JsonUtil.put(properties, "os", "Android");
        JsonUtil.put(properties, "app_version", BiTool.APP_VERSION);
        JsonUtil.put(properties, "sdk_version", Version.sdkVersion());
        JsonUtil.put(properties, "device_type", Build.MODEL);
        JsonUtil.put(properties, "country_code", BiTool.CountryCode);
        JsonUtil.put(properties, "fp_device_id", BiTool.fixNull(ObterexSdk.fp_device_token));

        // The envelope carries the event metadata, and the enriched properties sit nested under
        // detail.
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "event", event);
        JsonUtil.put(data, "index", BiTool.eagleIndexAndIncrement());
        JsonUtil.put(data, "uid", BiTool.currentUid());
        JsonUtil.put(data, "app_id", BiEventQueue.getAppTag());
        JsonUtil.put(data, "data_version", "2.0");
        JsonUtil.put(data, "log_source", "dw-sdk");
        JsonUtil.put(data, "event_ts", BiTool.currentTime());
        JsonUtil.put(data, "launch_id", BiTool.LaunchID);
        JsonUtil.put(data, "detail", properties);

        sendRequest(url, app_tag, app_key, data);
    }

    private static void sendRequest(String url, String app_tag, String app_key, JSONObject data) {
        // The tag is the app tag plus ".eagle", e.g. "mygame" becomes "mygame.eagle". The same
        // builder is then cleared and reused for the URL and the log line.
        StringBuilder builder = new StringBuilder();
        builder.append(app_tag).append(".eagle");
        String tag = builder.toString();
        long timestamp = System.currentTimeMillis();

        builder.setLength(0);
        // The app key goes only into BiTool.sign with the tag and timestamp, never into the URL
        // itself. num=1 because each request carries exactly one event.
        builder.append(url)
                .append("?tag=").append(tag)
                .append("&timestamp=").append(timestamp)
                .append("&num=1")
                .append("&signature=").append(BiTool.sign(tag, timestamp, app_key));
        String log_url = builder.toString();
        String body = data.toString();

        builder.setLength(0);
        KGLog.d(TAG, builder.append("[BiEagle.sendRequest] url:")
                .append(log_url).append('\n')
                .append("body:").append(body).toString());

        KGRequestBody request_body = new KGRequestBody().json(body);

        // The response is only logged in both callbacks, and this code makes no retry.
        new KGRequest().url(log_url).body(request_body).backOnThread()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.d(TAG, "BiEagle.sendRequest.onSuccess: " + response.message());
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "BiEagle.sendRequest.onError:" + response);
                    }
                })
                .post().startOnCurrentThread();
    }
}
