package com.lorviren.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in private preference files.
 */
public class PreferencesHelper {

	public static SharedPreferences getPreferences(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * @return the value, or null if there is none
	 */
	public static String getPreferences(Context context, String file, String key) {
		return getPreferences(context, file).getString(key, null);
	}

	public static boolean savePreferences(Context context, String file, String key, String value) {
		return getPreferences(context, file).edit().putString(key, value).commit();
	}

	public static boolean clearPreferences(Context context, String file, String key) {
		return getPreferences(context, file).edit().remove(key).commit();
	}

	public static boolean clearPreferences(Context context, String file) {
		return getPreferences(context, file).edit().clear().commit();
	}

	/**
	 * @return the number, or -1 if the value is null or no number
	 */
	public static int safeParseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return the number, or -1 if the value is null or no number
	 */
	public static long safeParseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
