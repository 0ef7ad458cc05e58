/*
 * Wraps android.util.Log so that messages are written only while SDKPlatform.DEBUG is true. The
 * one-argument overloads pass the fixed tag "LogHelper" to the two-argument versions, and every
 * two-argument method refreshes debugEnabled from SDKPlatform.DEBUG before deciding whether to
 * log.
 */
package com.dalvevan.beluga.util;

import android.util.Log;

import com.dalvevan.beluga.SDKPlatform;

import java.util.ArrayList;
import java.util.List;

public class LogHelper {

	private static String logTag = "LogHelper";
	private static boolean debugEnabled = SDKPlatform.DEBUG;
	private static List ignoredClassNames = new ArrayList();

	static {
		ignoredClassNames.add("PSHttpClient");
		ignoredClassNames.add("AsyncAdInfoTask");
		ignoredClassNames.add("AsyncAdsSpecTask");
		ignoredClassNames.add("TrackerHelper");
		ignoredClassNames.add("Beta1TestSingleTest");
	}

	public static void i(String s) {
		i(logTag, s);
	}

	public static void e(String s) {
		e(logTag, s);
	}

	public static void d(String s) {
		d(logTag, s);
	}

	public static void w(String s) {
		w(logTag, s);
	}

	public static void i(String tag, String s) {
		// The flag is re-read on every call instead of relying on the value captured when the
		// class loaded; e, d, w and v repeat the same step.
		debugEnabled = SDKPlatform.DEBUG;
		if (debugEnabled) {
			Log.i(tag, s);
		}
	}

	public static void e(String tag, String s) {
		debugEnabled = SDKPlatform.DEBUG;
		if (debugEnabled) {
			Log.e(tag, s);
		}
	}

	public static void d(String tag, String s) {
		debugEnabled = SDKPlatform.DEBUG;
		if (debugEnabled) {
			Log.d(tag, s);
		}
	}

	public static void w(String tag, String s) {
		debugEnabled = SDKPlatform.DEBUG;
		if (debugEnabled) {
			Log.w(tag, s);
		}
	}

	public static void v(String tag, String s) {
		debugEnabled = SDKPlatform.DEBUG;
		if (debugEnabled) {
			Log.v(tag, s);
		}
	}

}
