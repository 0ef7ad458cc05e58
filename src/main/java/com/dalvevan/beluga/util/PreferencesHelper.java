/*
 * Wraps Android SharedPreferences so callers can read and write app settings through static calls,
 * each of which goes through getPreferences. getPreferences returns null for a null Context or an
 * empty file name. Four files are used: LocalConfig holds the network config string, MainSpec the
 * splash-window and push specs, Adinfos the cached splash ad data and its sync time, and
 * UserConfig the per-ad-type show counters and times plus the push interval. Every getter falls
 * back to a default instead of failing, and every saver returns the result of a synchronous
 * commit, so false means nothing was stored.
 */
package com.dalvevan.beluga.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesHelper {

	/**
	 * Tag passed to LogHelper by the null-Context checks and debug output below.
	 */
	private static final String logTag = PreferencesHelper.class.getSimpleName();
	
	/**
	 * A key read from a file other than the one its saver writes to comes back as the default
	 * value.
	 */
	public static final String PREF_FILE_LOCAL = "LocalConfig";
	public static final String PREF_FILE_MAIN = "MainSpec";
    public static final String PREF_FILE_USER = "UserConfig";

	public static final String KEY_ALPHA_CONFIG = "alpha_config";
	public static final String KEY_FILTER_ADS_CONTENT = "filter_ads_content";
	public static final String KEY_SPLASHWINDOW_ADINFO = "splashwindow";
	public static final String KEY_LAST_SYNC_SPEC_TIME = "lastSyncSpecTime";
	public static final String KEY_SYNC_TIME = "synctime";
	public static final String KEY_EXPIRE_TIME = "expire_time";
	public static final String KEY_CLIENT_GUID = "cg";
	public static final String KEY_USER_CONFIG="user_request_info";
	public static final String KEY_IS_NEWUSER="inu";
	public static final String KEY_RECORD_RESULT = "record_result";
	
	
	/**
	 * Shorthand for the LocalConfig file, opened in private mode through the two overloads below.
	 */
	public static SharedPreferences getPreferences(Context context){
		return getPreferences(context, PREF_FILE_LOCAL);
	}
	
	public static SharedPreferences getPreferences(Context context, String name) {
		return getPreferences(context, name, Context.MODE_PRIVATE);
	}
	
	/**
	 * Common entry point for all the helpers; TextUtils.isEmpty rejects both null and "" names, so
	 * callers only need to check the result for null.
	 */
	public static SharedPreferences getPreferences(Context context, String name,
			int mode) {
		if (context == null || TextUtils.isEmpty(name)) {
			return null;
		}
		// Context.getSharedPreferences returns the same instance for a given name within a
		// process, so the repeated lookups in each helper share one in-memory map.
		return context.getSharedPreferences(name, mode);
	}
	/**
	 * 获取当前的联网配置
	 * @param context
	 * @return
	 */
	public static String getUserConfig(Context context){
		// Returns null only when the Context is null; a missing key gives "" instead, so callers
		// must handle both.
		SharedPreferences preferences = getPreferences(context, PREF_FILE_LOCAL);
        return preferences == null ? null : preferences.getString(KEY_USER_CONFIG, "");
	}
	/**
	 * 保存用户配置到shareperference
	 * @param context
	 * @param userConfig
	 * @return
	 */
	public static boolean saveUserConfig(Context context, String userConfig){
		// Writes under KEY_USER_CONFIG in LocalConfig; SharedPreferences treats putString with a
		// null value as removing the key.
		SharedPreferences preferences = getPreferences(context, PREF_FILE_LOCAL);
        boolean isSuccess = false;
        if (preferences == null) {
        	isSuccess = false;
        }else {
        	SharedPreferences.Editor editor = preferences.edit();
    		editor.putString(KEY_USER_CONFIG, userConfig);
    		// commit writes synchronously and reports success, so the flag shows whether the value
    		// reached storage.
    		isSuccess = editor.commit();
		}
        return isSuccess;
	}
	
	
	/**
	 * 获取splashwindow投放策略
	 * @param context
	 * @return
	 */
	public static String getSplashWindowSpec(Context context){
		// A null Context returns null, which differs from the "" returned when MainSpec has no
		// sw_spec yet.
		if(context == null){
			LogHelper.e(logTag, "getSplashWindowSpec::param Context is null");
			return null;
		}
		
		String spec = "";
		SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_MAIN);
		if(preferences != null){
			// The literal key sw_spec is shared only with saveSplashWindowSpec, so both must
			// change together.
			spec = preferences.getString("sw_spec", "");
		}
		return spec;
	}
	/**
	 * 保存splashwindow投放策略
	 * @param context
	 * @param spec
	 * @return
	 */
	public static boolean saveSplashWindowSpec(Context context, String spec){
		if(context == null){
			LogHelper.e(logTag, "getSplashWindowSpec::param Context is null");
			return false;
		}
		
		LogHelper.d(logTag, "spec : " + spec);
		boolean result = false;
		// Stored in MainSpec, which clearAdsSpec wipes along with pn_spec.
		SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_MAIN);
		if(preferences != null){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sw_spec", spec);
			result = editor.commit();
		}
		return result;
	}
	
	
	/**
	 * 获取推送策略
	 * @param context
	 * @return
	 */
	public static String getPushNotificationSpec(Context context){
		// Same contract as getSplashWindowSpec: null for a null Context, and "" when pn_spec is
		// unset.
		if(context == null){
			LogHelper.e(logTag, "getPushNotificationSpec::param Context is null");
			return null;
		}
		
		String spec = "";
		SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_MAIN);
		if(preferences != null){
			spec = preferences.getString("pn_spec", "");
		}
		return spec;
	}
	/**
	 * 保存推送策略
	 * @param context
	 * @param spec
	 * @return
	 */
	public static boolean savePushNotificationSpec(Context context, String spec){
		if(context == null){
			LogHelper.e(logTag, "savePushNotificationSpec::param Context is null");
			return false;
		}
		
		LogHelper.d(logTag, "spec : " + spec);
		boolean result = false;
		SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_MAIN);
		if(preferences != null){
			SharedPreferences.Editor editor = preferences.edit();
			// Like sw_spec, pn_spec sits in MainSpec and is removed by clearAdsSpec.
			editor.putString("pn_spec", spec);
			result = editor.commit();
		}
		return result;
	}

	/**
	 * 获取本地存储的splashwindow 广告信息
	 * @param context
	 * @return
	 */
	public static String getLocalSplashWindowAdInfo(Context context) {
		// Reads the Adinfos file; unlike the spec getters, it returns "" for a null Context as
		// well as for a missing value.
		SharedPreferences preferences = getPreferences(context, "Adinfos");
		return preferences == null ? "" : preferences.getString(KEY_SPLASHWINDOW_ADINFO, "");
	}
	
	/**
	 * 保存splashwindow 广告信息到本地
	 * @param context
	 * @param data
	 * @return
	 */
	public static boolean saveLocalSplashWindowAdInfo(Context context, String data) {
		boolean result = false;
		SharedPreferences preferences = getPreferences(context, "Adinfos");
		// Null or empty data is refused without touching storage, so an existing ad entry survives
		// a blank save; the sync stamp goes into the same commit, so the data and its time change
		// together.
		if(preferences != null && !TextUtils.isEmpty(data)){
			android.content.SharedPreferences.Editor editor = preferences.edit();
			editor.putString(KEY_SPLASHWINDOW_ADINFO, data);
			// 存储同步时间
			editor.putLong(KEY_SYNC_TIME, System.currentTimeMillis());
			result = editor.commit();
		}
		return result;
	}

	/**
	 * 删除本地splashwindow 广告信息
	 * @param context
	 * @return
	 */
	public static boolean deleteLocalSplashWindowAdInfo(Context context) {
		SharedPreferences preferences = getPreferences(context, "Adinfos");
		boolean result = false;
		if(preferences != null){
			android.content.SharedPreferences.Editor editor = preferences.edit();
			// Only the ad string is removed; KEY_SYNC_TIME stays, so
			// getLocalSplashWindowAdInfoSyncTime still reports the last save time after a delete.
			editor.remove(KEY_SPLASHWINDOW_ADINFO);
			result = editor.commit();
		}
		return result;
	}

	/**
	 * 获取splashwindow 广告同步时间
	 * @param context
	 * @return
	 */
	public static long getLocalSplashWindowAdInfoSyncTime(Context context) {
		long result = 0;
		SharedPreferences preferences = getPreferences(context, "Adinfos");
		if(preferences != null){
			// 0 means nothing was ever saved or the file could not be opened.
			result = preferences.getLong(KEY_SYNC_TIME, 0l);
		}
		return result;
	}

	/**
	 * 保存本地 广告信息同步时间
	 * @param context
	 * @return
	 */
	public static boolean saveLocalSplashWindowAdInfoSyncTime(Context context, long time) {
		boolean result = false;
		SharedPreferences preferences = getPreferences(context, "Adinfos");
		if(preferences != null){
			android.content.SharedPreferences.Editor editor = preferences.edit();
			// Overwrites the stamp set by saveLocalSplashWindowAdInfo without touching the ad
			// data.
			editor.putLong(KEY_SYNC_TIME, time);
			result = editor.commit();
		}
		return result;
	}
	
	
	// -----投放量和投放时间采用单独的xml文件进行存储 键
	
	private static String buildShowTimesKey(int adType){
		// Builds one key per ad type in UserConfig, e.g. adType 2 gives "ShowTimes2"; the three
		// builders use different prefixes, so a type's counter and times never share a key.
		return "ShowTimes"+adType;
	}
	
	public static int getShowTimes(Context context, int adType){
		int result = 0;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				// 0 when no count has been saved for this type.
				result = preferences.getInt(buildShowTimesKey(adType), 0);
			}
		}
		return result;
	}
	
	public static boolean saveShowTimes(Context context, int adType, int showTimes){
		boolean result = false;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				android.content.SharedPreferences.Editor editor = preferences.edit();
				// Stores the count exactly as given, so the caller does the incrementing, e.g. it
				// reads 4 with getShowTimes and saves 5.
				editor.putInt(buildShowTimesKey(adType), showTimes);
				result = editor.commit();
			}
		}
		return result;
	}
	
	private static String buildLastShowTimeKey(int adType){
		// adType 2 gives "LastShowTime2".
		return "LastShowTime"+adType;
	}
	public static long getLastShowTime(Context context, int adType){
		long result = -1;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				// -1 means no show has been recorded, which keeps it apart from any real
				// timestamp.
				result = preferences.getLong(buildLastShowTimeKey(adType), -1);
			}
		}
		return result;
	}
	public static boolean saveLastShowTime(Context context, int adType, long lastShowTime){
		boolean result = false;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				android.content.SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(buildLastShowTimeKey(adType), lastShowTime);
				result = editor.commit();
			}
		}
		return result;
	}
	
	
	private static String buildPeriodBeginKey(int adType){
		// The prefix "ShowTime" has no trailing s, so adType 2 maps to "ShowTime2" here and to
		// "ShowTimes2" for the counter.
		return "ShowTime"+adType;
	}
	public static long getPeriodBeginTime(Context context, int adType){
		long result = -1;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				// -1 means no period has begun for this type.
				result = preferences.getLong(buildPeriodBeginKey(adType), -1);
			}
		}
		return result;
	}
	public static boolean savePeriodBeginTime(Context context, int adType, long beginTime){
		boolean  result = false;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				android.content.SharedPreferences.Editor editor = preferences.edit();
				editor.putLong(buildPeriodBeginKey(adType), beginTime);
				result = editor.commit();
			}
		}
		return result;
	}
	
	
	/**
	 * 记录最后一次同步资源的时间
	 * @param context
	 * @return
	 */
	public static long getLastSyncSpecTime(Context context){
		long result = -1;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				// -1 when no spec sync has been recorded or the Context is null.
				result = preferences.getLong(KEY_LAST_SYNC_SPEC_TIME, -1);
			}
		}
		return result;
	}
	public static boolean saveLastSyncSpecTime(Context context, long beginTime){
		boolean result = false;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				android.content.SharedPreferences.Editor editor = preferences.edit();
				// Stored in UserConfig, so clearLocalConfig erases it too.
				editor.putLong(KEY_LAST_SYNC_SPEC_TIME, beginTime);
				result = editor.commit();
			}
		}
		return result;
	}
	
	
	public static boolean savePushInterval(Context context, long interval){
		boolean result = false;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				android.content.SharedPreferences.Editor editor = preferences.edit();
				// The literal key push_interval is shared only with getPushInterval.
				editor.putLong("push_interval", interval);
				result = editor.commit();
			}
		}
		return result;
	}
	
	public static long getPushInterval(Context context){
		long interval = -1;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				// -1 when no interval has been saved.
				interval = preferences.getLong("push_interval", -1);
			}
		}
		return interval;
	}
	
	public static boolean clearLocalConfig(Context context){
		boolean result = false;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_USER);
			if(preferences != null){
				android.content.SharedPreferences.Editor editor = preferences.edit();
				// Clears every key in UserConfig: show counts, show and period times, last spec
				// sync time and push interval. LocalConfig and Adinfos are left as they are.
				editor.clear();
				result = editor.commit();
			}
		}
		return result;
	}
	
	public static boolean clearAdsSpec(Context context){
		boolean result = false;
		if(context != null){
			SharedPreferences preferences = getPreferences(context, PreferencesHelper.PREF_FILE_MAIN);
			if(preferences != null){
				android.content.SharedPreferences.Editor editor = preferences.edit();
				// Empties MainSpec, which removes both sw_spec and pn_spec.
				editor.clear();
				result = editor.commit();
			}
		}
		return result;
	}
}
