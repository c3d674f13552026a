/*
 * Issues the community HTTP calls (init, entrance data and image upload) and turns their JSON
 * replies into host callbacks or typed callbacks. Every request reads its fields from the shared
 * KGConfig held by KGCommunity, so initWithConfig must set that config first. Init has two routes.
 * initApi() calls one URL chosen by orientation and reports directly. initApiV2() tries the V2
 * endpoint and falls back to initApiOld() on the original endpoint when show is not 1. Both routes
 * write the returned path, and the V2 route also writes orientation, back into the config, and
 * init failures reach the host through callbackFailed.
 */
package com.lorlabex.sdk_community;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KGApi {
    private final static int ERROR_INIT = 1001;

    /**
     * Shared GET for both branches of the V2 route. It sends the common user and game fields to
     * req_url and hands the data object to initCallback only when the reply's code is 200. A code
     * of 200 with no data object makes getJSONObject throw, which is reported through onFail with
     * the exception message.
     */
    private static void initApi(String req_url, InitCallback initCallback) {
        KGConfig config = KGCommunity.Instance().getConfig();

        // Orientation is sent as its decimal string, so 1 becomes "1" for vertical_plate.
        KGRequestBody reqBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())

                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));

        // This route passes retryCount(1) and retryInterval(60000L). The public initApi() sets
        // neither option, and getCommunityEntranceData uses 5 and 100 ms.
        new KGRequest()
                .url(req_url)
                .body(reqBody)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|initApi|onResponse]==> response: ", response.string());

                        JSONObject object = response.toJSONObject();

                        try {
                            // optInt returns -1 when code is absent or not numeric, which falls
                            // into the failure branch.
                            int code = object.optInt("code", -1);

                            if (code == 200) {
                                JSONObject data = object.getJSONObject("data");
                                initCallback.onSuccess(data);
                            } else {
                                initCallback.onFail(object.optString("msg"));
                            }
                        } catch (Exception e) {
                            // The try also covers initCallback.onSuccess, so an exception thrown
                            // by that callback ends up here and triggers onFail as well.
                            KGLog.w(KGCommunity._TAG, "[KGApi|initApi|onResponse]==> parse data failed", e);
                            initCallback.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|initApi|onError]==> ", response);
                        // For transport errors, the response's toString text becomes the failure
                        // message.
                        initCallback.onFail(response.toString());
                    }
                })
                .backOnThread()
                .retryCount(1)
                .retryInterval(60000L)
                .start();
    }

    /**
     * Single-endpoint init, used when no V2 base URL is configured. On code 200 it stores
     * data.path into config.path and sends the host an init callback whose data holds show,
     * notice, name and imgUrl; imgUrl is the reply's img renamed.
     */
    public static void initApi() {
        KGConfig config = KGCommunity.Instance().getConfig();

        KGRequestBody reqBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())

                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));

        // Orientation 0 picks getInitApi(); any other value, for example 1, picks getInitApiV2().
        String reqUrl = config.orientation == 0 ? config.getInitApi() : config.getInitApiV2();

        new KGRequest()
                .url(reqUrl)
                .body(reqBody)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|initApi|onResponse]==> response: ", response.string());

                        JSONObject object = response.toJSONObject();

                        try {
                            int code = object.optInt("code", -1);

                            if (code == 200) {
                                JSONObject data = object.getJSONObject("data");

                                // optInt and optString default missing fields to 0 and the empty
                                // string, so a reply without show yields show 0.
                                int show = data.optInt("show");
                                int notice = data.optInt("notice");
                                String name = data.optString("name");
                                String img = data.optString("img");
                                // The path is stored before the host callback fires, so it is
                                // already in the config when the host handles init.
                                KGCommunity.Instance().getConfig().path = data.optString("path");

                                JSONObject message = new JSONObject();
                                JsonUtil.put(message, "show", show);
                                JsonUtil.put(message, "notice", notice);
                                JsonUtil.put(message, "name", name);
                                JsonUtil.put(message, "imgUrl", img);

                                // If the host callback throws, the catch below also sends a
                                // failure init message through callbackFailed.
                                KGCommunity
                                        .Instance()
                                        .getCallback()
                                        .onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", message));

                            } else {
                                // A non-200 reply passes the server's msg as the failure message,
                                // or an empty string when msg is absent.
                                callbackFailed(object.optString("msg"));
                            }
                        } catch (Exception e) {
                            KGLog.w(KGCommunity._TAG, "[KGApi|initApi|onResponse]==> parse data failed", e);
                            callbackFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|initApi|onError]==> ", response);
                        callbackFailed(response.toString());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * V2 init adopts the V2 endpoint only when the reply has show == 1; in that case it stores
     * pathV2 and switches orientation to 1. Any other show value, for example 0, falls to
     * initApiOld() and sends a second request to the original endpoint. A network or parse failure
     * on V2 is reported directly and does not fall back.
     */
    public static void initApiV2() {
        initApi(KGCommunity.Instance().getConfig().getInitApiV2(), new InitCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int show = data.optInt("show");

                if (show == 1) {
                    int notice = data.optInt("notice");
                    String name = data.optString("name");
                    String img = data.optString("img");
                    // Setting orientation to 1 makes sendMessageToSdk open KGH5ViewPortraitImpl
                    // instead of KGH5ViewImpl.
                    KGCommunity.Instance().getConfig().pathV2 = data.optString("path");
                    KGCommunity.Instance().getConfig().orientation = 1;

                    JSONObject obj = new JSONObject();
                    JsonUtil.put(obj, "show", show);
                    JsonUtil.put(obj, "notice", notice);
                    JsonUtil.put(obj, "name", name);
                    JsonUtil.put(obj, "imgUrl", img);

                    KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", obj));
                } else {
                    initApiOld();
                }
            }

            @Override
            public void onFail(String error) {
                callbackFailed(error);
            }
        });
    }

    /**
     * Fallback init on the original endpoint. It sends no request when baseUrl is empty and
     * reports "baseurl is empty!" through callbackFailed instead.
     */
    private static void initApiOld() {
        KGConfig config = KGCommunity.Instance().getConfig();

        if (TextUtils.isEmpty(config.baseUrl)) {
            callbackFailed("baseurl is empty!");
            return;
        }

        initApi(config.getInitApi(), new InitCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int show = data.optInt("show");
                int notice = data.optInt("notice");
                String name = data.optString("name");
                String img = data.optString("img");
                KGCommunity.Instance().getConfig().path = data.optString("path");
                // Resets orientation to 0, so later pages open in KGH5ViewImpl, and this reply's
                // path replaces config.path.
                KGCommunity.Instance().getConfig().orientation = 0;

                JSONObject obj = new JSONObject();
                JsonUtil.put(obj, "show", show);
                JsonUtil.put(obj, "notice", notice);
                JsonUtil.put(obj, "name", name);
                JsonUtil.put(obj, "imgUrl", img);

                KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", obj));
            }

            @Override
            public void onFail(String error) {
                callbackFailed(error);
            }
        });
    }

    /**
     * Fetches entrance data and reports through requestCallback with its own error codes. It uses
     * -1 for a non-200 reply or a parse failure and -2 for a transport error; KGCommunity maps
     * these to host codes 1 and 2.
     */
    public static void getCommunityEntranceData(RequestCallback requestCallback) {
        KGConfig config = KGCommunity.Instance().getConfig();

        KGRequestBody reqBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())

                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));

        // The URL is built by plain concatenation, so a trailing slash on baseUrlV2 would produce
        // a double slash before "api".
        String reqUrl = config.baseUrlV2 + "/api/v2/init";

        // This request uses retryCount(5) with a 100 ms retryInterval, unlike the init calls.
        new KGRequest()
                .url(reqUrl)
                .body(reqBody)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|getCommunityEntranceData|onResponse]==> response: ", response.string());

                        JSONObject object = response.toJSONObject();

                        try {
                            int code = object.optInt("code", -1);

                            if (code == 200) {
                                JSONObject data = object.getJSONObject("data");
                                // An exception thrown by requestCallback.onSuccess is caught below
                                // and also produces onFail(-1, ...).
                                requestCallback.onSuccess(data);
                            } else {
                                requestCallback.onFail(-1, object.optString("msg"));
                            }
                        } catch (Exception e) {
                            KGLog.w(KGCommunity._TAG, "[KGApi|getCommunityEntranceData|onResponse]==> parse data failed", e);
                            requestCallback.onFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|getCommunityEntranceData|onError]==> ", response);
                        // -2 marks a transport-level error, distinct from the -1 used for bad
                        // replies.
                        requestCallback.onFail(-2, response.toString());
                    }
                })
                .backOnThread()
                .retryCount(5)
                .retryInterval(100L)
                .start();
    }

    /**
     * Builds the init failure message by hand, in the same shape buildCallbackJson produces: code
     * 0, type "init", the error text as message, and data with show and notice both 0.
     */
    private static void callbackFailed(String error) {
        JSONObject content = new JSONObject();
        JsonUtil.put(content, "notice", 0);
        JsonUtil.put(content, "show", 0);

        JSONObject callback = new JSONObject();
        JsonUtil.put(callback, "code", 0);
        JsonUtil.put(callback, "type", "init");
        JsonUtil.put(callback, "message", error);
        JsonUtil.put(callback, "data", content);

        KGCommunity.Instance().getCallback().onCallback(callback);
    }

    /**
     * Uploads the given files and reports the server's data array, or null on failure, to
     * callback.onComplete. The fields sent as headers are also put, with the timestamp, into a
     * TreeMap; those entries are joined in key order and signed with apiSecret into the sign
     * header. Only File and Uri entries are attached, each under "files[]", and other objects are
     * skipped silently.
     */
    public static void uploadImage(String apiKey, String apiSecret, List<Object> files, UploadCallback callback) {
        KGConfig config = KGCommunity.Instance().getConfig();
        // One timestamp feeds both the signed params and the ts header, so the two always match.
        String ts = Long.toString(System.currentTimeMillis());
        // TreeMap keeps keys in sorted order, which fixes the signing order regardless of
        // insertion order. api_key is sent as a header but is not part of the signed text.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("channel", config.userInfo.pkgChannel);
        params.put("fpid", config.userInfo.fpid);
        params.put("game_token", config.userInfo.gameToken);
        params.put("gameid", config.userInfo.gameId);
        params.put("lang", config.userInfo.lang);
        params.put("os", config.os);
        params.put("sdk_version", config.sdkVersion());
        params.put("sid", config.userInfo.serverId);
        params.put("ts", ts);
        params.put("uid", config.userInfo.gameUid);

        KGRequestBody kgRequestBody = new KGRequestBody();
        for (Object obj : files) {
            if (obj instanceof File) {
                kgRequestBody.addFile("files[]", (File) obj);
            } else if (obj instanceof Uri) {
                kgRequestBody.addUri("files[]", (Uri) obj);
            }
        }

        // The timeout is 3 * 60 * 1000 = 180000 ms.
        new KGRequest()
                .url(config.getUploadApi())
                .post()
                .body(kgRequestBody)
                .addHeader("api_key", apiKey)
                .addHeader("channel", config.userInfo.pkgChannel)
                .addHeader("fpid", config.userInfo.fpid)
                .addHeader("game_token", config.userInfo.gameToken)
                .addHeader("gameid", config.userInfo.gameId)
                .addHeader("lang", config.userInfo.lang)
                .addHeader("os", config.os)
                .addHeader("sdk_version", config.sdkVersion())
                .addHeader("sid", config.userInfo.serverId)
                .addHeader("ts", ts)
                .addHeader("uid", config.userInfo.gameUid)
                .addHeader("sign", signature(apiSecret, params))
                .url(config.getUploadApi())
                .body(kgRequestBody)
                .post()
                .timeout(3 * 60 * 1000)
                .backOnThread()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|uploadImage] response: ", response);

                        JSONObject rsp_object = response.toJSONObject();
                        // Here optInt defaults to 0, so a reply with no code counts as a failure.
                        if (rsp_object.optInt("code") == 200) {
                            // The data field is read as a string and then reparsed into a
                            // JSONArray.
                            JSONArray data = JsonUtil.buildJSONArray(rsp_object.optString("data"));
                            callback.onComplete(data);
                        } else {
                            callback.onComplete(null);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i(KGCommunity._TAG, "[KGApi|uploadImage] error: ", response);
                        // Transport errors and non-200 replies both reach the caller as null.
                        callback.onComplete(null);
                    }
                })
                .start();
    }

    /**
     * Concatenates each key and value with no separators and HMACs the result with apiSecret; for
     * example {a=1, b=2} gives "a1b2". A null value is appended by StringBuilder as the text
     * "null".
     */
    private static String signature(String apiSecret, TreeMap<String, String> paramMap) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            plain.append(entry.getKey());
            plain.append(entry.getValue());
        }
        return KGEncrypt.hmacSHA256Encrypt(apiSecret, plain.toString());
    }

    /**
     * Upload results arrive as the parsed data array, or as null on any failure.
     */
    interface UploadCallback {
        void onComplete(JSONArray data);
    }

    /** inner init callback */
    public interface InitCallback {
        /**
         * Receives the data object of a code 200 init reply.
         */
        void onSuccess(JSONObject data);

        /**
         * Receives the server msg, the exception message or the response text.
         */
        void onFail(String errorMessage);
    }

    /** request entrance data callback */
    public interface RequestCallback {
        /**
         * Receives the data object of a code 200 entrance reply.
         */
        void onSuccess(JSONObject data);

        /**
         * errorCode is -1 for non-200 replies or parse errors and -2 for transport errors.
         */
        void onFail(int errorCode, String errorMessage);
    }
}
