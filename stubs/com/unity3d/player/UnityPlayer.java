/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which is not rebuilt here. It
 * holds only the two members the plug-in uses: the game's current activity, and the message call
 * into the game's scripts, which here only logs what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /**
     * Null until a caller assigns it, whereas Unity sets it itself.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
