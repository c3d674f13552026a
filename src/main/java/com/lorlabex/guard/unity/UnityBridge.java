/*
 * Connects Unity calls to the KGGuard singleton. Configuration and command strings are logged and
 * forwarded. Each result JSON is turned into a string and sent to nativeKGGuardCallback on the
 * object named by setGameObjectName. That name is read as each result is sent, so it must be set
 * before results arrive.
 */
package com.lorlabex.guard.unity;

import com.lorlabex.guard.KGGuard;
import com.lorlabex.guard.OnGuardCallback;
import com.lorlabex.tools.KGLog;
import com.netease.nis.captcha.Captcha;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public final class UnityBridge {

    private static String GAME_OBJECT_NAME;

    public static void setGameObjectName(String name){
        UnityBridge.GAME_OBJECT_NAME = name;
    }

    public static void initWithConfig(String jsonConfig){
        KGLog.i(KGGuard._TAG, "[initWithConfig|from-unity]==> ", jsonConfig);
        KGGuard.Instance().initWithConfig(jsonConfig, new OnGuardCallback() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                final String s = jsonObject.toString();
                KGLog.i(KGGuard._TAG, "[to-unity]==> ", s);
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGGuardCallback", s);
            }
        });
    }

    public static void sendMessageToSdk(String message){
        KGLog.i(KGGuard._TAG, "[sendMessageToSdk|from-unity]==> ", message);
        KGGuard.Instance().sendMessageToSdk(message);
    }

    /**
     * Only destroys the captcha instance and leaves fingerprinting and the stored callback
     * untouched.
     */
    public static void cleanAllNativeWindow(){
        Captcha.getInstance().destroy();
    }

}
