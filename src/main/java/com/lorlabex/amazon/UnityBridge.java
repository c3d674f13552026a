/*
 * Exposes Amazon authorization to Unity: amazonAuth starts KGAmazon's flow and sends each JSON
 * result, as a string, to the nativeKGAmazonCallback method on the game object named through
 * setGameObject.
 */
package com.lorlabex.amazon;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityBridge {
    private static String gameObject;

    public static void setGameObject(String value) {
        gameObject = value;
    }

    public static void amazonAuth() {
        KGAmazon.getInstance().amazonAuth(new KGAmazonCallback() {
            @Override
            public void onAmazonCallback(JSONObject authResult) {
                String msg = authResult.toString();
                // only the result code is logged; the message carries tokens and user data
                Log.i(KGAmazon._TAG, "[UnityBridge|to unity]==> errorCode=" + authResult.optInt("errorCode"));
                // gameObject is read when the result arrives, not when amazonAuth is called, so
                // the latest setGameObject value receives it.
                UnityPlayer.UnitySendMessage(gameObject, "nativeKGAmazonCallback", msg);
            }
        });
    }
}
