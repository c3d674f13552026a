/*
 * Takes static calls from Unity, logs them, turns their JSON string arguments into JSONObject or
 * Map form and hands them to the KGShareSDK singleton or its helpers. Results come back through
 * obtainShareSDKCallback, which sends their text to the Unity object held in gameObject, so
 * setGameObject must run before any call whose result should reach Unity.
 */
package com.lorlabex.sharesdk.unity;

import com.lorlabex.sharesdk.KGAppOpenUrlHelper;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityBridge {

    /**
     * Read when each callback fires, so a later setGameObject also redirects the results of calls
     * already in progress.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        KGLog.i("[sdk-log-shareSdk]", "[setGameObject|from-unity]==> ", gameObject);
        UnityBridge.gameObject = gameObject;
    }

    public static void initWithConfig(String config) {
        KGLog.i("[sdk-log-shareSdk]", "[initWithConfig|from-unity]==> ", config);
        KGShareSDK.getInstance().initWithConfig(JsonUtil.buildJSONObject(config), obtainShareSDKCallback());

    }

    public static void auth(String json) {
        KGLog.i("[sdk-log-shareSdk]", "[auth|from-unity]==> ", json);
        JSONObject jsonObject = JsonUtil.buildJSONObject(json);
        Map<String, String> authInfo = new HashMap<>();
        // Copies every top-level key into a string map; optString turns numbers, booleans and
        // nested objects into their text, e.g. {"uid":7} gives uid -> "7".
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            authInfo.put(key, jsonObject.optString(key));
        }
        KGShareSDK.getInstance().auth(authInfo);
    }

    public static void share(String json) {
        KGLog.i("[sdk-log-shareSdk]", "[share|from-unity]==> info: ", json);
        JSONObject jsonObject = JsonUtil.buildJSONObject(json);
        try {
            // Takes share_channel out before conversion so only the remaining fields become the
            // share info, e.g. {"share_channel":["vk"],"title":"t"} gives channels ["vk"] and map
            // {title=t}; a non-array value fails the cast and is only logged, with no callback to
            // Unity.
            JSONArray shareChannels = (JSONArray) jsonObject.remove("share_channel");
            HashMap shareInfo = JsonUtil.toMap(jsonObject);
            KGShareSDK.getInstance().share(shareChannels, shareInfo, obtainShareSDKCallback());
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[UnityBridge|share]==> parse failed", e);
        }
    }

    /**
     * Single-channel form: the channel arrives as its own argument and the whole JSON string
     * becomes the share info map.
     */
    public static void share(String shareChannel, String shareInfo) {
        KGLog.i_F("[sdk-log-shareSdk]", "[share|from-unity]==> t:{0}, i:{1}", shareChannel, shareInfo);
        JSONObject jsonObject = JsonUtil.buildJSONObject(shareInfo);
        try {
            HashMap shareInfoMap = JsonUtil.toMap(jsonObject);
            KGShareSDK.getInstance().share(shareChannel, shareInfoMap, obtainShareSDKCallback());
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[UnityBridge|share]==> parse failed", e);
        }
    }

    public static void openSocialPage(String social, String socialParams) {
        KGLog.i_F("[sdk-log-shareSdk]", "[openSocialPage|from-unity]==> social:{0}, socialParameters:{1}", social, socialParams);
        KGAppOpenUrlHelper.openSocialPage(social, socialParams);
    }

    public static void sendMessageToSdk(String message) {
        KGLog.i("[sdk-log-shareSdk]", "[sendMessageToSdk|from-unity]==> ", message);
        KGShareSDK.getInstance().sendMessageToSdk(message);
    }

    public static void cleanKGShareSDKWindow() {
        KGWindowManager.closeWindowsByGroup(KGShareSDK.WINDOW_GROUP_ID);
    }

    /**
     * KGShareSDK-Callback
     * callback to Unity
     *
     * @return OnShareSDKCallback
     */
    public static OnShareSDKCallback obtainShareSDKCallback() {
        return result -> {
            String cb = result.toString();
            KGLog.i("[sdk-log-shareSdk]", "[to-unity]==> " + cb);
            UnityPlayer.UnitySendMessage(gameObject, "nativeShareSDKCallback", cb);
        };
    }
}
