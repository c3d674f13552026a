/*
 * Static entry points that let Unity scripts drive the gift store and receive its replies. Strings
 * from the game are logged and handed to KGGiftStore. Each JSON reply from KGGiftStore is turned
 * into a string and delivered with UnityPlayer.UnitySendMessage to the nativeGiftStoreCallback
 * method of the object named in gameObject. setGameObject should therefore be called before
 * replies start to arrive.
 */
package com.lorlabex.giftstore.unity;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityBridge {

    /**
     * The receiver name is read each time a reply is sent, not when initWithConfig registers the
     * callback, so a later setGameObject redirects all later replies.
     */
    private static String gameObject;

    public static void cleanAllGiftStoreWindow() {
        // Window teardown is posted to the UI thread and closes the window group keyed on
        // KGGiftStore's class name.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGWindowManager.closeWindowsByGroup(KGGiftStore.class.getName());
            }
        });
    }

    public static void initWithConfig(String script) {
        KGLog.i("[sdk-log-gift-store]", "[initWithConfig|from-unity]==> ", script);

        KGGiftStore.get().initWithConfig(script, new OnGiftStoreCallback() {
            @Override
            public void onGiftStoreCallback(JSONObject jsonObject) {
                String toStr = StrUtil.toString(jsonObject);
                KGLog.i("[sdk-log-gift-store]", "[to-unity]==> ", toStr);
                UnityPlayer.UnitySendMessage(gameObject, "nativeGiftStoreCallback", toStr);
            }
        });

    }

    public static void sendMessageToSdk(String json) {
        KGLog.i("[sdk-log-gift-store]", "[sendMessageToSdk|from-unity]==> ", json);
        KGGiftStore.get().sendMessageToSdk(JsonUtil.buildJSONObject(json));
    }

    public static void setGameObject(String gameObject) {
        KGLog.i("[sdk-log-gift-store]", "[setGameObject|from-unity]==> gameObject: ", gameObject);
        UnityBridge.gameObject = gameObject;
    }
}
