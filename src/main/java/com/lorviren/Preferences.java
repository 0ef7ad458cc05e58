/*
 * Persists the user config as a single JSON string under one key in its own preferences file,
 * through PreferencesHelper. LorviRen uses it to save a config given at runtime and to reload it
 * later.
 */
package com.lorviren;

import android.content.Context;

import com.lorviren.util.PreferencesHelper;

class Preferences {
	private static final String	TAG						= Preferences.class.getSimpleName();
	
	private static final String PREF_FILE_USER			= "LorviRen_UserConfig";
	private static final String KEY_USER_CONFIG			= "user_request_info";
	
	 public static String getUserConfig(Context context) {
		 return PreferencesHelper.getPreferences(context, PREF_FILE_USER, KEY_USER_CONFIG);
	 }

	 public static boolean saveUserConfig(Context context, String value) {
		 return PreferencesHelper.savePreferences(context, PREF_FILE_USER, KEY_USER_CONFIG, value);
	 }
}
