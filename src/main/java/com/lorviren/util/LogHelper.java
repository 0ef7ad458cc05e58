/*
 * Writes log messages through Log.println, gated by a global switch and a list of suppressed tags.
 * Every level method goes through log, which prints only while logging is on and the tag is not
 * filtered out.
 */
package com.lorviren.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs through {@link Log} while logging is on; with the tag filter on, the added tags are left out.
 */
public class LogHelper {

	private static final String TAG = "LogHelper";
	/**
	 * Off by default, so nothing is printed until setLogging(true) is called.
	 */
	private static boolean sLogging = false;
	private static boolean sTagFilter = false;
	/**
	 * Duplicates are allowed, and the list is consulted only while sTagFilter is on.
	 */
	private static List<String> sFilteredTags = new ArrayList<String>();

	public static void setLogging(boolean logging) {
		sLogging = logging;
	}

	public static void setTagFilter(boolean tagFilter) {
		sTagFilter = tagFilter;
	}

	public static void addTagFilter(String tag) {
		sFilteredTags.add(tag);
	}

	private static void log(int priority, String tag, String msg) {
		// With "HttpClientLite" added and the filter on, messages under that tag are dropped; with
		// the filter off, they print.
		if (sLogging && !(sTagFilter && sFilteredTags.contains(tag))) {
			Log.println(priority, tag, msg);
		}
	}

	public static void d(String msg) {
		// The one-argument form logs under this class's own tag.
		log(Log.DEBUG, TAG, msg);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg);
	}
}
