/*
 * Keeps one process-wide IPlayerManager implementation class and builds a new instance by
 * reflection on each getPlayManager call, falling back to SystemPlayerManager when none is set.
 * setDefaultExoPlayerManager tries to load an optional class by name and select it. Setting
 * changePlayer stops that method from replacing the caller's own choice.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.manager.IPlayerManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.engine.manager.SystemPlayerManager;

/**
 * 可随意定制你的Player，只要你喜欢。
 */
public class PlayerFactory {
    private static Class<? extends IPlayerManager> sPlayerManager;
    private static boolean changePlayer = false;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayerManager = playManager;
    }

    public static IPlayerManager getPlayManager() {
        if (sPlayerManager == null) {
            sPlayerManager = SystemPlayerManager.class;
        }
        try {
            // Needs an accessible no-argument constructor; if construction fails, the trace is
            // printed and null is returned.
            return sPlayerManager.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public static void setChangePlayer(boolean changePlayer) {
        PlayerFactory.changePlayer = changePlayer;
    }

    public static boolean isChangePlayer() {
        return changePlayer;
    }

    public static void setDefaultExoPlayerManager(Context context){
        if(isChangePlayer())return;
        ClassLoader loader = context.getClassLoader();
        if (loader != null) {
            try {
                // If the class cannot be found, the exception is caught and the current selection
                // stays unchanged.
                Class<?> clssDaySignIn=loader.loadClass("com.evnerio.mobmedia.creeksdk.viedeolibrary.player.ExoPlayerManager");
                if (clssDaySignIn != null) {
                    PlayerFactory.setPlayManager((Class<? extends IPlayerManager>) clssDaySignIn);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
