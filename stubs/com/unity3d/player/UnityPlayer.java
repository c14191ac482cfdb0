/*
 * Stand-in for the Unity engine's UnityPlayer, which cannot be had here. It holds the running game
 * activity and, instead of calling a C# method on a game object, writes one log line under the
 * tag "Unity" naming the object, the method and the value.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /**
     * The running game activity; set by the host (the example or a test).
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String value) {
        Log.i("Unity", gameObject + "." + method + "(" + value + ")");
    }
}
