/*
 * Stand-in for the Unity engine's UnityPlayer (the engine cannot be had here): it only logs the
 * message that Unity would deliver to a game object. Compiled for the build, not part of the SDK.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String obj, String method, String arg) {
        Log.d("UnityPlayer", obj + "." + method + "(" + arg + ")");
    }
}
