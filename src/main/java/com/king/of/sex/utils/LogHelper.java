package com.king.of.sex.utils;

import android.util.Log;

/*
 * Log helper: prints the messages whose priority is at least the filter level
 * (-1 prints all, Log.ASSERT = 7 prints none of these).
 */
public class LogHelper {

	private static int sFilterLevel = Log.VERBOSE;

	public static void setFilterLevel(int level) {
		sFilterLevel = level;
	}

	public static void e(String tag, String msg) {
		if (Log.ERROR >= sFilterLevel) {
			Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Log.WARN >= sFilterLevel) {
			Log.w(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Log.INFO >= sFilterLevel) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Log.DEBUG >= sFilterLevel) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (Log.VERBOSE >= sFilterLevel) {
			Log.v(tag, msg);
		}
	}
}
