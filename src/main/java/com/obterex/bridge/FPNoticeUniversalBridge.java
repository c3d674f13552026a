/*
 * Bridges Unity calls to the notice SDK and reports results back to Unity. setGameObject stores
 * the receiving object's name, init parses a JSON config and initialises the SDK, and isShow, open
 * and close each run their SDK call on the UI thread. Replies go through UnitySendMessage to the
 * method FPSDKNoticeUniversalCallback as a JSON envelope built by buildJson, so setGameObject must
 * be called before any reply is sent.
 */
package com.obterex.bridge;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.notice.FPNoticeCallback;
import com.obterex.sdk.notice.FPNoticeSDK;
import com.obterex.sdk.notice.OnIsShowCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FPNoticeUniversalBridge {
    /**
     * Static and unset until setGameObject runs; every reply is addressed to it.
     */
    private static String sGameObjectName;

    public static void setGameObject(String name) {
        FunLog.i("[FPNoticeUniversalBridge|from] gameObjectName: {0}", name);
        sGameObjectName = name;
    }

    public static void init(String confJson) {
        FunLog.i("[FPNoticeUniversalBridge|from] init: {0}", confJson);
        // Missing keys fall back to empty strings. jsonData holds a second JSON object encoded as
        // a string.
        JSONObject jObject = FunJson.toJObject(confJson);
        String apiUrl = FunJson.optString(jObject, "apiUrl", "");
        String appId = FunJson.optString(jObject, "appId", "");
        String channel = FunJson.optString(jObject, "channel", "");
        String subChannel = FunJson.optString(jObject, "subChannel", "");
        String jsonData = FunJson.optString(jObject, "jsonData", "");
        HashMap<String, Object> jsonParams = getStringObjectHashMap(jsonData);
        // apiUrl is passed for both of the first two URL arguments.
        FPNoticeSDK.getInstance().initWithBaseUrl(FunSdk.getActivity(), apiUrl, apiUrl, appId, channel, subChannel, jsonParams);
    }

    /**
     * Copies each top-level key and value of the parsed object into a map, keeping org.json types,
     * so {"a":1,"b":{"c":2}} maps a to 1 and b to a JSONObject. If reading a value throws, the
     * entries copied so far are still returned.
     */
    private static HashMap<String, Object> getStringObjectHashMap(String jsonData) {
        JSONObject jsonObject = FunJson.toJObject(jsonData);
        HashMap<String, Object> map = new HashMap<>();
        if (jsonObject.length() > 0) {
            try {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    map.put(key, value);
                }
            } catch (JSONException e) {
                FunLog.w("[FPNoticeUniversalBridge|from] JsonUtil|toMap: {0}", "sonObject to map failed: " + e);
            }
        }
        return map;
    }


    public static void isShow(String json) {
        FunLog.i("[FPNoticeUniversalBridge|from] isShow: {0}", json);
        // Parsing and the SDK call both run on the UI thread. The callback then sends the result
        // to Unity.
        ThreadUtil.runOnUI(() -> {
            JSONObject jsonObject = FunJson.toJObject(json);
            String scene = FunJson.optString(jsonObject, "scene", "");
            String lang = FunJson.optString(jsonObject, "lang", "");
            String accountId = FunJson.optString(jsonObject, "accountId", "");
            String serverId = FunJson.optString(jsonObject, "serverId", "");
            String roleId = FunJson.optString(jsonObject, "roleId", "");
            FPNoticeSDK.getInstance().noticeIsShowWithType(scene, accountId, serverId, roleId, "", new OnIsShowCallback() {
                @Override
                public void callback(boolean isShow) {
                    FunLog.i("[FPNoticeUniversalBridge|to] ,callback isShow", isShow);
                    JSONObject isShowJson = new JSONObject();
                    FunJson.put(isShowJson, "isShow", isShow);

                    // For a visible notice this yields
                    // {"code":0,"type":"isShow","message":"","data":{"isShow":true}}.
                    JSONObject resultJson = buildJson(0, "isShow", "", isShowJson);
                    UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKNoticeUniversalCallback", resultJson.toString());
                }
            });
        });
    }

    public static void open(String json) {
        FunLog.i("[FPNoticeUniversalBridge|from] open: {0}", json);
        ThreadUtil.runOnUI(() -> {
            JSONObject jsonObject = FunJson.toJObject(json);
            String scene = FunJson.optString(jsonObject, "scene", "");
            String lang = FunJson.optString(jsonObject, "lang", "");
            String accountId = FunJson.optString(jsonObject, "accountId", "");
            String serverId = FunJson.optString(jsonObject, "serverId", "");
            String roleId = FunJson.optString(jsonObject, "roleId", "");
            Boolean isOpenOnce = FunJson.optBool(jsonObject, "isOpenOnce");
            Random rand = new Random();
            // randNumber is 1 to 1000 and is added to the current time in milliseconds, so a time
            // of 5000 and a draw of 437 give orderId "5437".
            int randNumber = rand.nextInt(1000) + 1;
            String orderId = String.valueOf(System.currentTimeMillis() + randNumber);
            FPNoticeSDK.getInstance().open(scene, accountId, serverId, roleId, orderId, false, lang, new FPNoticeCallback() {
                @Override
                public void onClosed() {
                    FunLog.i("[FPNoticeUniversalBridge|to] ,onClosed");
                    JSONObject subResultJson = buildJson(0, "close", "", null);
                    UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKNoticeUniversalCallback", subResultJson.toString());
                }

                @Override
                public void onJavaScriptCallback(String s, Map<String, String> map) {

                }
            });
            // This reply is sent as soon as FPNoticeSDK.open returns. The close reply comes later
            // from onClosed.
            JSONObject subResultJson = buildJson(0, "open", "", null);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKNoticeUniversalCallback", subResultJson.toString());
        });
    }

    public static void close() {
        FunLog.i("[FPNoticeUniversalBridge|from] close");
        ThreadUtil.runOnUI(() -> FPNoticeSDK.getInstance().close());
    }

    /**
     * Every reply shares the keys code, type, message and data. Each call shown passes code 0 and
     * an empty message.
     */
    private static JSONObject buildJson(int code, String type, String message, JSONObject subResultJson) {
        JSONObject resultJson = new JSONObject();
        FunJson.put(resultJson, "code", code);
        FunJson.put(resultJson, "type", type);
        FunJson.put(resultJson, "message", message);
        FunJson.put(resultJson, "data", subResultJson);
        return resultJson;
    }
}
