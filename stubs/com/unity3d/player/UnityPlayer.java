// Stand-in for Unity's UnityPlayer (the game engine that hosts this code). The engine would hand
// each message to the named game object; this writes it to the Android log under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
