// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): it only writes out the
// messages the app sends to the game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String arg) {
        String line = "UnitySendMessage(" + obj + ", " + method + ", " + arg + ")";
        Log.i("Unity", line);
        System.out.println("Unity: " + line);
    }
}
