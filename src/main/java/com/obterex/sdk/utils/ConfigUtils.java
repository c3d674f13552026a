/*
 * Loads the SDK's remote configuration and hands it to an OnLoadConfigListener, keeping a copy in
 * LocalStorageUtils tagged with a meta ID built from game ID, environment, config version and game
 * version. loadConfig first computes that meta ID into shared static state. On a cache match it
 * answers from the cache and then starts asyncLoadConfig to refresh silently; otherwise
 * loadRemoteConfig answers from the server and falls back to the cache on a connection error. Both
 * network paths sign their parameters with makeSignature, decrypt the payload for config versions
 * 3.0 and 4.0, and overwrite configSet, which getConfigSet returns.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.os.Bundle;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConfigUtils类： 用于配置文件处理
 */
public class ConfigUtils {

    /** 远程配置数据存储Key */
    private static final String KEY_CONFIG = "config_set";
    /** app 安装时间 */
    private static final String KEY_FPCS_APP_INSTALL_TS = "fp_fpcs_app_install_ts";
    /** 远程配置数据副本ID */
    private static final String KEY_CONFIG_META_ID = "config_meta_id";
    private static final String LOG_TAG = "ConfigUtils";

    /** 配置副本ID */
    private static String configMetaID = null;

    /** 配置数据 */
    private static JSONObject configSet = null;

    /** 异步拉取config 标识 */
    private static int asyncLoadConfigFlag = 0;

    /**
     * 获取配置数据
     *
     * @param listener Config listener
     */
    public static void loadConfig(final OnLoadConfigListener listener) {

        // The JSONException caught below comes from parsing the cached config text, so a corrupted
        // cache entry falls through to a fresh server request instead of failing.
        try {
            String metaIDBack = LocalStorageUtils.retrieve(KEY_CONFIG_META_ID, null);
            String configBack = LocalStorageUtils.retrieve(KEY_CONFIG, null);
            // The meta ID must be assigned before loadRemoteConfig or asyncLoadConfig runs,
            // because both store it beside the freshly fetched config; changing any of the four
            // inputs, for example a new game version, makes the cached copy stale.
            configMetaID = ConfigUtils.getConfigMetaID(
                    ContextUtils.getGameId(),
                    RuntimeConstantsUtils.getEnvironment(),
                    RuntimeConstantsUtils.getConfigVersion(),
                    DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity()));

            // The cache is used only when both stored values exist and the stored meta ID equals
            // the current one; a missing entry or a mismatch goes to the server, and the early
            // return there skips the background refresh.
            if (configMetaID != null && metaIDBack != null && configBack != null && configMetaID.equals(metaIDBack)) {
                // 副本ID一致时使用缓存中的配置
                configSet = new JSONObject(configBack);
                listener.onSuccess(configSet);
                KGLog.i(LOG_TAG, "load config from cache success");
            } else {
                loadRemoteConfig(listener);
                return;
            }
        } catch (JSONException e) {
            KGLog.e(LOG_TAG, "[ConfigUtils|loadConfig]==> data parse failed", e);
            loadRemoteConfig(listener);
            return;
        }
        // Reached only after a cache hit. The counter allows at most three refresh requests, since
        // asyncLoadConfig decrements it before each request and retries only while it is non-zero:
        // 3 to 2, then 1, then 0, after which a failure stops retrying.
        asyncLoadConfigFlag = 3;
        asyncLoadConfig();
    }

    /**
     * 存储服务器初始化时间到缓存中
     *
     * @param ts Timestamp
     */
    private static void saveAppInstallTS(String ts) {

        // The first stored timestamp wins: a later ts from the server is ignored once a value is
        // cached, and a null ts is never written.
        String cached = LocalStorageUtils.retrieve(KEY_FPCS_APP_INSTALL_TS, null);
        if (cached == null && ts != null) {
            LocalStorageUtils.save(KEY_FPCS_APP_INSTALL_TS, ts);
        }
    }

    /**
     * 获取服务器初始化时间
     *
     * @return Timestamp
     */
    public static String getAppInstallTs() {

        // Returns null until a config response carrying ts has been handled for config version 3.0
        // or 4.0.
        return LocalStorageUtils.retrieve(KEY_FPCS_APP_INSTALL_TS, null);
    }

    /**
     * 根据参数获取配置副本ID
     *
     * @param gameId Game ID
     * @param environment Environment
     * @param configVersion Config version
     * @param gameVersion Game version
     */
    private static String getConfigMetaID(
            String gameId, String environment, String configVersion, String gameVersion) {

        // Example: ("12", "prod", "4.0", "1.2.3") gives "12-prod-4.0-1.2.3"; String.format renders
        // a null argument as the text "null", so the ID itself is never null.
        return String.format("%s-%s-%s-%s", gameId, environment, configVersion, gameVersion);
    }

    /**
     * 从远程获取配置
     *
     * @param listener Callback to be invoked when config returns.
     */
    private static void loadRemoteConfig(final OnLoadConfigListener listener) {

        // The activity held by ContextUtils is passed to DeviceUtils for the game version name and
        // Android ID sent with the request.
        Activity activity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();

        // 请求参数
        final HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("version", configVersion);
        params.put("environment", RuntimeConstantsUtils.getEnvironment());
        params.put("game_version", DeviceUtils.getGameVersionName(activity));
        params.put("android_id", DeviceUtils.getAndroidId(activity));
        params.put("device", "android");
        params.put("domain", ContextUtils.getDomain());

        KGLog.i(LOG_TAG, "[loadRemoteConfig]==> Request parameters: ", params);

        final String url = RuntimeConstantsUtils.getConfigEndpoint();
        // The parameter map's toString text becomes the user field of the monitoring record sent
        // on a connection error; the random request ID and start time are captured now so that
        // record can report latency.
        final String rumTargetUserId = params.toString();
        final String rumRequestId = UUID.randomUUID().toString();
        final long startTs = System.currentTimeMillis();

        KGRequestBody body = new KGRequestBody();
        for (Map.Entry<String, String> entry: params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }

        // The Authorization header is makeSignature over the same map that fills the body, so the
        // signed values match the posted ones; the request times out after 20 seconds.
        new KGRequest()
                .url(url)
                .post()
                .body(body)
                .addHeader("Authorization", makeSignature(params))
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {

                        KGLog.i(LOG_TAG, "[loadRemoteConfig|onResponse]==> ", response.string());

                        JSONObject result = response.toJSONObject();

                        try {
                            // A status other than 1 is reported as InvalidConfigRequestData
                            // without trying the local cache; a missing status key throws and
                            // lands in the catch below as FailedToParseConfig.
                            if(result.getInt("status") != 1) {
                                KGLog.e(LOG_TAG, "[loadRemoteConfig|onResponse]==> Invalid configuration response: " + result);
                                listener.onError(ObterexError.InvalidConfigRequestData);
                                return;
                            }

                            // For config versions 3.0 and 4.0, config_set arrives as an encrypted
                            // string that is decrypted with the game key, and ts is recorded;
                            // other versions receive config_set as a plain JSON object and ignore
                            // ts.
                            if("4.0".equals(configVersion) || "3.0".equals(configVersion)) {
                                KGLog.i(LOG_TAG, "System.currentTimeMillis: ", System.currentTimeMillis());
                                if (result.has("ts")) {
                                    saveAppInstallTS(result.getString("ts"));
                                    long t = result.getLong("ts");
                                    // A ts of zero or below is replaced by the current time before
                                    // reaching SystemUtil.saveApkOpenTime, while saveAppInstallTS
                                    // above still receives the raw string.
                                    if (t <= 0) t = System.currentTimeMillis();
                                    SystemUtil.saveApkOpenTime(t);
                                }
                                String encryptStr = result.getString("config_set");

                                /* Data decryption process. */
                                encryptStr = DeviceUtils.decryptAES(
                                        encryptStr, ContextUtils.getGameKey());
                                configSet = new JSONObject(encryptStr);
                            }
                            else {
                                configSet = result.getJSONObject("config_set");
                            }

                            // The decrypted JSON text is what gets cached, which is why the cache
                            // fallback in onError parses it without decrypting; the meta ID stored
                            // with it is the one loadConfig computed.
                            LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                            LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);

                            listener.onSuccess(configSet);
                        } catch (Exception e) {
                            KGLog.e(LOG_TAG, "[loadRemoteConfig|catch]==> data parse failed", e);
                            listener.onError(ObterexError.FailedToParseConfig);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {

                        KGLog.e(LOG_TAG, "[loadRemoteConfig|onError]==> " + response.toString());

                        // The latency is the wall-clock gap since the request was built, cast to
                        // int; the bundle reports zero sizes and a fixed connect_error status and
                        // is passed by method name to ObterexSdk.callApi.
                        final long endTs = System.currentTimeMillis();
                        final int requestLatency = (int)(endTs - startTs);
                        Bundle bundle = new Bundle();
                        bundle.putString("rumServiceName", "load_config");
                        bundle.putString("rumServiceUrl", url);
                        bundle.putString("rumHttpStatus", "connect_error");
                        bundle.putInt("rumRequestLatency", requestLatency);
                        bundle.putInt("rumRequestSize", 0);
                        bundle.putInt("rumResponseSize", 0);
                        bundle.putString("rumTargetUserId", rumTargetUserId);
                        bundle.putString("rumRequestId", rumRequestId);
                        bundle.putString("rumGameServerId", "sdk");
                        bundle.putLong("rumRequestTs", startTs);
                        bundle.putLong("rumResponseTs", endTs);
                        ObterexSdk.callApi("rum.traceServiceMonitoringWithBundle", new Class[]{Bundle.class}, bundle);

                        /* 尝试拉取本地缓存, 无需解密. */
                        String cachedConfig = LocalStorageUtils.retrieve(KEY_CONFIG, null);
                        // On a connection failure any cached config is used regardless of its
                        // stored meta ID; only when there is none, or it fails to parse, does the
                        // listener get FailedToConnectToConfigServer.
                        if (cachedConfig != null) {
                            try {
                                configSet = new JSONObject(cachedConfig);
                                listener.onSuccess(configSet);
                            } catch (JSONException e) {
                                KGLog.e(LOG_TAG, "[loadRemoteConfig|onError|catch]==> build JSONObject failed", e);
                                listener.onError(ObterexError.FailedToConnectToConfigServer);
                            }
                        } else {
                            KGLog.e(LOG_TAG, "Can neither load config from server nor load config from local cache");
                            listener.onError(ObterexError.FailedToConnectToConfigServer);
                        }
                    }
                })
                .timeout(1000 * 20)
                .start();
    }

    /**
     * 异步 拉取服务器配置
     */
    private static void asyncLoadConfig() {

        KGLog.i(LOG_TAG, "Async load config request asyncLoadConfigFlag: ",  asyncLoadConfigFlag);
        // Decrementing before sending is what bounds the retries: starting from 3, requests run at
        // counter values 3, 2 and 1, and each failure path below retries only while the counter is
        // still non-zero.
        asyncLoadConfigFlag--;

        Activity activity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();

        // 请求参数
        final HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("version", configVersion);
        params.put("environment", RuntimeConstantsUtils.getEnvironment());
        params.put("game_version", DeviceUtils.getGameVersionName(activity));
        params.put("android_id", DeviceUtils.getAndroidId(activity));
        params.put("device", "android");
        params.put("domain", ContextUtils.getDomain());

        KGLog.i(LOG_TAG, "[asyncLoadConfig]==> Request parameters: ", params);

        String url = RuntimeConstantsUtils.getConfigEndpoint();

        // The body repeats the params map field by field, so a key added to one must also be added
        // to the other for the signature to cover the posted values.
        KGRequestBody multipartBody = new KGRequestBody()
                .add("game_id", ContextUtils.getGameId())
                .add("version", configVersion)
                .add("environment", RuntimeConstantsUtils.getEnvironment())
                .add("game_version", DeviceUtils.getGameVersionName(activity))
                .add("android_id", DeviceUtils.getAndroidId(activity))
                .add("device", "android")
                .add("domain", ContextUtils.getDomain());

        new KGRequest()
                .url(url)
                .body(multipartBody)
                .addHeader("Authorization", makeSignature(params))
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {

                        // 异步拉取只更新缓存, 不回调监听器
                        KGLog.i(LOG_TAG, "[asyncLoadConfig|onResponse]==> ", response);
                        JSONObject result = response.toJSONObject();

                        try {
                            // A non-success status, a parse or decryption failure and a connection
                            // error each trigger the next attempt while attempts remain; nothing
                            // is reported to any listener.
                            if (result.getInt("status") != 1) {
                                KGLog.e(LOG_TAG, "Invalid configuration response: " + result);
                                if(asyncLoadConfigFlag != 0) {
                                    asyncLoadConfig();
                                }
                                return;
                            }
                            if("4.0".equals(configVersion) || "3.0".equals(configVersion)){
                                KGLog.i(LOG_TAG, "System.currentTimeMillis() = " + System.currentTimeMillis());

                                if (result.has("ts")) {
                                    saveAppInstallTS(result.getString("ts"));
                                    long t = result.getLong("ts");
                                    if (t <= 0) t = System.currentTimeMillis();
                                    SystemUtil.saveApkOpenTime(t);
                                }
                                String encryptStr = result.getString("config_set");


                                /* Data decryption process. */
                                encryptStr = DeviceUtils.decryptAES(
                                        encryptStr, ContextUtils.getGameKey());
                                configSet = new JSONObject(encryptStr);
                            }
                            else {
                                configSet = result.getJSONObject("config_set");
                            }

                            // Success replaces configSet in memory as well as in the cache, so
                            // getConfigSet returns the refreshed data even though the listener
                            // already received the cached object.
                            LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                            LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                            KGLog.i(LOG_TAG, "async config from server success");
                        } catch (Exception e) {
                            KGLog.e(LOG_TAG, "[asyncLoadConfig|catch]==> data parse failed", e);

                            if(asyncLoadConfigFlag != 0) {
                                asyncLoadConfig();
                            }
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {

                        KGLog.e(LOG_TAG, "[asyncLoadConfig|onError]==> Can neither load config from server: " + response);

                        if(asyncLoadConfigFlag != 0){
                            asyncLoadConfig();
                        }
                    }
                })
                .timeout(1000 * 20)
                .start();
    }

    /**
     * 获取配置数据
     *
     * @return Config data
     */
    public static JSONObject getConfigSet() {

        // Returns null until loadConfig has produced a config from the cache or the server.
        return configSet;
    }

    /**
     * 生成签名
     *
     * @param params params
     * @return String
     */
    public static String makeSignature(Map<String, String> params) {

        StringBuilder buffer = new StringBuilder();
        // Values are joined in ascending key order, each followed by '#', then the game key is
        // appended and the text is MD5-hashed; for {b: "2", a: "1"} the hashed text is "1#2#" plus
        // the game key, and the result reads "FP <gameId>:<md5>".
        TreeSet<String> sortedKey = new TreeSet<>(params.keySet());
        for (String key : sortedKey) {
            // A null value is appended as the text "null", so a missing parameter still
            // contributes to the hash.
            buffer.append(params.get(key)).append('#');
        }
        buffer.append(ContextUtils.getGameKey());
        String token = buffer.toString();
        // The builder is reused for the header only after the token string has been taken from it.
        buffer.setLength(0);
        buffer.append("FP").append(' ');
        buffer.append(ContextUtils.getGameId()).append(':');
        buffer.append(DeviceUtils.md5(token));
        return buffer.toString();
    }

    /**
     * 配置监听器
     *
     */
    public interface OnLoadConfigListener {

        /**
         * Called when config returns successfully.
         *
         * @param config Config data in JSONObject format
         */
        void onSuccess(JSONObject config);

        /**
         * Called when failed to load config.
         *
         * @param error Error code
         */
        void onError(ObterexError error);
    }
}
