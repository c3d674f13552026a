/*
 * Relays messages in both directions between Unity and the streaming SDK. Unity should call
 * setGameObjectName, then initGSSVideo or initWithConfig to register the one shared listener.
 * Messages from Unity go to GSSDK.onResponse on the UI thread. The SDK's two callbacks are
 * forwarded to the stored game object's nativeGameStreamingCallback or nativeGSSVideoCallback.
 */
package com.lorlabex.game_streaming.unity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSDK;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLiveListener;
import com.unity3d.player.UnityPlayer;

public final class UnityBridge {
    private static final String _TAG = "[sdk-log-live]";
    /**
     * Names the receiver of every UnitySendMessage call; it stays null until setGameObjectName is
     * called, so callbacks that arrive earlier have no named target.
     */
    private static       String GAME_OBJECT;

    @SuppressWarnings("all")
    public static void setGameObjectName(String game_object) {
        KGLog.i(_TAG, "[setGameObjectName|from-unity]==> ", game_object);
        GAME_OBJECT = game_object;
    }

    public static void initGSSVideo() {
        KGLog.i(_TAG, "[setGameObjectName|from-unity] initGSSVideo");
        GSSDK.initSDKListener(sGssLiveListener);
    }

    public static void initWithConfig(String config) {
        KGLog.i(_TAG, "[setGameObjectName|from-unity] initWithConfig");
        GSSDK.initSDKListener(sGssLiveListener);
        // The config is delivered through the same path as any other message, after the listener
        // is registered.
        sendMessage(config);
    }

    public static void sendMessage(String msg) {
        KGLog.i(_TAG, "[sendMessage|from-unity] msg: ", msg);
        // The SDK call runs on the UI thread through ThreadUtil, with the current Activity passed
        // in.
        ThreadUtil.runOnUI(() -> GSSDK.onResponse(KGTools.getActivity(), msg));
    }

    private static final GSSLiveListener sGssLiveListener = new GSSLiveListener() {
        @Override
        public void sendMessage(String s) {
            KGLog.i(_TAG, "[initSDKListener|sendMessage|to-unity] msg: ", s);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "nativeGameStreamingCallback", s);
        }

        @Override
        public void sendVideoMessage(String s) {
            KGLog.i(_TAG, "[initSDKListener|sendVideoMessage|to-unity] msg: ", s);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "nativeGSSVideoCallback", s);
        }
    };
}
