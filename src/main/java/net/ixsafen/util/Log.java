package net.ixsafen.util;

import android.content.Context;

/*
 * Debug log of the game, switched on or off once at start-up.
 */
public class Log {

	private static boolean sEnabled = false;

	public static void init(Context context, boolean enabled) {
		sEnabled = enabled;
	}

	public static void d(String tag, String msg) {
		if (sEnabled) {
			android.util.Log.d(tag, msg);
		}
	}
}
