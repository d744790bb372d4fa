// Stand-in for the Unity engine: only UnitySendMessage, which writes each message as one log line.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	/**
	 * Only logs the call, unlike Unity, which invokes the named object's method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
