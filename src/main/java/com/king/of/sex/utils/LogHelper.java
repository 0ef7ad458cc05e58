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
		log(Log.ERROR, tag, msg);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg);
	}

	private static void log(int priority, String tag, String msg) {
		if (priority >= sFilterLevel) {
			Log.println(priority, tag, msg);
		}
	}
}
