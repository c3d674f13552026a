// Stand-in for the game engine's player class (the engine's own classes.jar is not served by any registry).
// The engine sets currentActivity to the game's activity; UnitySendMessage delivers a message to a script
// method on a named game object. Here it prints "GameObject.method message" on standard output.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println(gameObject + "." + methodName + " " + message);
        System.out.flush();
    }
}
