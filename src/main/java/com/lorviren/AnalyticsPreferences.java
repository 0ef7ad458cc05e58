/*
 * Keeps a few analytics values in one preferences file: an activation flag, the last version, the
 * last active date and the last stop time. Every accessor fetches the file through getPreferences.
 * Setters write with commit() and return its result. They return false when the file is
 * unavailable or the input is rejected. Getters fall back to fixed defaults when nothing is
 * stored.
 */
package com.lorviren;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorviren.util.PreferencesHelper;

class AnalyticsPreferences {

	public static final String	PREF_FILE				= "beluga_analitics";

	public static final String	KEY_IS_ACTIVATED		= "ia";
	public static final String	KEY_LAST_VERSION		= "lv";
	public static final String	KEY_LAST_ACTIVE_DATE	= "lad";
	public static final String	KEY_LAST_STOP_TIME		= "lst";
	public static final String	KEY_CONTINUE_SESSION_MILLIS	= "csm";

	public static boolean isActivated(Context context) {
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			return pref.getBoolean(KEY_IS_ACTIVATED, false);
		}
		return false;
	}

	public static boolean setActivated(Context context) {
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			// commit() writes synchronously and reports success, and that boolean is what the
			// caller gets back.
			return pref.edit().putBoolean(KEY_IS_ACTIVATED, true).commit();
		}
		return false;
	}

	public static boolean setLastVersion(Context context, int version) {
		boolean result = false;
		// Versions of zero or below are not stored, so getLastVersion keeps returning the earlier
		// value, or 1 if none was ever stored.
		if (version > 0) {
			SharedPreferences pref = getPreferences(context);
			if (pref != null) {
				result = pref.edit().putInt(KEY_LAST_VERSION, version).commit();
			}
		}
		return result;
	}

	public static int getLastVersion(Context context) {
		// 1 is returned when no version was ever stored or the preferences file could not be
		// obtained.
		int result = 1;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getInt(KEY_LAST_VERSION, result);
		}
		return result;
	}

	public static boolean setLastActiveDate(Context context, String postDate) {
		boolean result = false;
		// Null or empty dates are refused and leave any stored date untouched.
		if (!TextUtils.isEmpty(postDate)) {
			SharedPreferences pref = getPreferences(context);
			if (pref != null) {
				result = pref.edit().putString(KEY_LAST_ACTIVE_DATE, postDate).commit();
			}
		}
		return result;
	}

	public static String getLastActiveDate(Context context) {
		String result = "";
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getString(KEY_LAST_ACTIVE_DATE, result);
		}
		return result;
	}

	public static boolean setLastStopTime(Context context, long lastStopTime) {
		boolean result = false;
		// A null context is rejected here before any lookup, unlike the other setters.
		if (context != null) {
			SharedPreferences pref = getPreferences(context);
			if (pref != null) {
				result = pref.edit().putLong(KEY_LAST_STOP_TIME, lastStopTime).commit();
			}
		}
		return result;
	}

	public static long getLastStopTime(Context context) {
		// -1 signals that no stop time has been recorded yet.
		long result = -1;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getLong(KEY_LAST_STOP_TIME, result);
		}
		return result;
	}

	/**
	 * The single place the file name is applied, so all keys above live in PREF_FILE.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferencesHelper.getPreferences(context, PREF_FILE);
	}
}
