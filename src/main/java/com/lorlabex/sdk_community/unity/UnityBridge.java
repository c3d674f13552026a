/*
 * Static entry points called from Unity that forward to KGCommunity and return its callbacks
 * through UnityPlayer.UnitySendMessage. The message goes to the game object whose name was stored
 * by setGameObjectName. Message forwarding and window closing are posted to the UI thread through
 * ThreadUtil.
 */
package com.lorlabex.sdk_community.unity;

import com.lorlabex.sdk_community.KGCommunity;
import com.lorlabex.sdk_community.OnKGCommunityCallback;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public final class UnityBridge {

    /**
     * Read when a callback fires, not when initWithConfig is called. Setting a new name later
     * therefore redirects callbacks registered earlier, and a name must be set before the first
     * callback arrives.
     */
    private static String GAME_OBJECT;

    public static void setGameObjectName(String gameObject) {
        KGLog.i("[sdk-log-community]", "[from-unity|setGameObjectName]==> ", gameObject);
        GAME_OBJECT = gameObject;
    }

    public static void initWithConfig(String config) {
        KGLog.i("[sdk-log-community]", "[from-unity|initWithConfig]==> ", config);
        KGCommunity.Instance().initWithConfig(config, new OnKGCommunityCallback() {
            @Override
            public void onCallback(JSONObject message) {
                String msg = message.toString();
                KGLog.i("[sdk-log-community]", "[to-unity|onCallback]==> msg: ", msg);
                // Calls the Unity method nativeKGCommunityCallback on the stored object, passing
                // the JSON text as its single string argument.
                UnityPlayer.UnitySendMessage(GAME_OBJECT, "nativeKGCommunityCallback", msg);
            }
        });
    }

    public static void sendMessageToSdk(final String messageJsonObject) {
        KGLog.i("[sdk-log-community]", "[from-unity|sendMessageToSdk]==> ", messageJsonObject);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGCommunity.Instance().sendMessageToSdk(messageJsonObject);
            }
        });
    }

    public static void cleanAllCommunityWindow() {
        KGLog.i("[sdk-log-community]", "[from-unity|cleanAllCommunityWindow]");
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGWindowManager.closeWindowsByGroup(KGCommunity.GROUP_VIEW_ID);
            }
        });
    }
}
