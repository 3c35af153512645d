/*
 * Stand-in for Unity's player, which is a whole engine and is not rebuilt here. It holds only what
 * the plug-ins use: the current activity, and UnitySendMessage, which prints each message and keeps
 * it, in order, so that the start and the tests can read what the game received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Each message as {gameObject, method, message}, in the order sent. */
	public static final List<String[]> messages = new ArrayList<>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
		messages.add(new String[] { gameObject, method, message });
	}
}
