// Stand-in for Unity's UnityPlayer: a message to the game is written to the log (tag "Unity")
// as "object.method(argument)", where a run can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String argument) {
		Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
	}
}
