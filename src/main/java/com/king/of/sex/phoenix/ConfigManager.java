/*
 * Keeps the app's settings and launch records in one private SharedPreferences file named by
 * XML_CONFIG, reached through a process-wide singleton. Callers must run init(Context) once before
 * getInstance(), which otherwise throws. Each flag has a commit method that writes synchronously
 * with commit() and a getter that supplies a default when the key is missing. The last-launch time
 * and the launch count feed the checks that decide whether a rating prompt may appear, alongside
 * the isRate flag.
 */
package com.king.of.sex.phoenix;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {

	/**
	 * Holds the application context rather than the caller's, because the static sInstance
	 * outlives any single Activity and would otherwise keep that Activity in memory.
	 */
	private Context mContext;
	
	public static final String XML_CONFIG = "sex_config";
	public static final String KEY_AGREEMENT_18 = "agreement_18";
	public static final String KEY_ENABLE_ASK_EXIT = "ask_exit";
	//enable wallpaper
	public static final String KEY_ENABLE_WALLPAPER = "enable_wallpaper";
	//agree declare
	public static final String KEY_AGREE_DECLARE = "declare";
	public static final String KEY_ENABLE_AUTO_CHANGE = "enable_auto_change";
	public static final String KEY_AUTO_CHANGE_INTERVAL_TIME = "interval_time";
	
	public static final String KEY_CACHE_DATABASE_VERSION = "cache_databse_version";
	private final String TAG = ConfigManager.class.getSimpleName();
	public static final String KEY_IS_FIRST_LAUNCH = "is_first_launch";
	/**
	 * One hour in milliseconds (60 * 60 * 1000 = 3,600,000), returned by getAutoChangeIntevalTime
	 * when no interval has been stored.
	 */
	public static final long DEFAULT_INTERVAL_TIME = 60 * 60 * 1000;
	private static ConfigManager sInstance;
	private static final String KEY_LAST_LAUNCH_TIME = "last_launch_time";
	private static final String KEY_RATE_APP = "rate_app";
	private static final long MIN_TIME_INTERVAL = 24 * 3600 * 1000; // 24 hours
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	/**
	 * isShowByLaunchCount keeps returning false and counting up until the stored count reaches
	 * this value.
	 */
	private static final int MIN_LAUNCH_COUNT = 4;

	ConfigManager(Context c) {
		mContext = c.getApplicationContext();
	}

	/**
	 * Only the first call creates the instance; later calls keep the first one, even when given a
	 * different Context.
	 */
	public static void init(Context c) {
		if (sInstance == null) {
			sInstance = new ConfigManager(c);
		}
	}

	/**
	 * Throws if init has not yet run in this process, so any path that reaches this before
	 * EulaActivity.onCreate must call init itself.
	 */
	public static ConfigManager getInstance() {
		if (sInstance == null) {
			throw new RuntimeException("please first call init(c)");
		}
		return sInstance;
	}

	public boolean commitAgreement18(boolean isAgree18Old) {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
        return  sp.edit().putBoolean(KEY_AGREEMENT_18, isAgree18Old)
				.commit();
	}

	public boolean getIsAgree18() {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_AGREEMENT_18, false);

	}

	public boolean commitEnableAskExit(boolean enableExit) {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return  sp.edit().putBoolean(KEY_ENABLE_ASK_EXIT, enableExit)
				.commit() ? true : true;
	}

	public boolean getEnableAskExitStatus() {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		// Unlike the other boolean flags here, this one defaults to true, so the exit prompt stays
		// on until it is turned off.
		return sp.getBoolean(KEY_ENABLE_ASK_EXIT, true);
	}

	public boolean commitEnableFlikieWallpaper(boolean enableFlikie) {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return  sp.edit().putBoolean(KEY_ENABLE_WALLPAPER, enableFlikie).commit() ? true : true;
	}

	public boolean getEnableFlikieWallpaperStatus() {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_ENABLE_WALLPAPER, false);
	}

	public boolean commitAgreeDeclare(boolean agreeDeclare) {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return  sp.edit().putBoolean(KEY_AGREE_DECLARE, agreeDeclare).commit() ? true : true;

	}

	public boolean getAgreeDeclareStatus() {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_AGREE_DECLARE, false);
	}

	public boolean commitEnableAutoChange(boolean enableAutoChange) {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return  sp.edit().putBoolean(KEY_ENABLE_AUTO_CHANGE, enableAutoChange).commit() ? true : true;
	}

	public boolean getAutoChangeStatus() {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_ENABLE_AUTO_CHANGE, false);
	}

	public boolean commitAutoChangeIntevalTime(long intervalTime) {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
        return  sp.edit().putLong(KEY_AUTO_CHANGE_INTERVAL_TIME, intervalTime).commit() ? true : true;
	}

	public long getAutoChangeIntevalTime() {
		SharedPreferences sp = mContext.getSharedPreferences(XML_CONFIG,
				Context.MODE_PRIVATE);
		return  sp.getLong(KEY_AUTO_CHANGE_INTERVAL_TIME, DEFAULT_INTERVAL_TIME) ;
		
	}

	/**
	 * True only when both the wallpaper flag and the auto-change flag are set; both default to
	 * false, so a fresh install yields false.
	 */
	public boolean isEnableFilieAndEnableAutoChange() {
		boolean status1 = getEnableFlikieWallpaperStatus();
		boolean status2 = getAutoChangeStatus();
		return status1 && status2;
	}

	/**
	 * Returns 0 when nothing has been stored; commitContentDatabaseVersion writes the same key.
	 */
	public int getCacheDatabaseVerion() {
		SharedPreferences sp = getConfigSharedPreferences();
		return sp.getInt(KEY_CACHE_DATABASE_VERSION, 0);
		
	}

	public boolean commitContentDatabaseVersion(int newVersion) {
		boolean success = false;
		SharedPreferences sp = getConfigSharedPreferences();
		success = sp.edit().putInt(KEY_CACHE_DATABASE_VERSION, newVersion).commit();
		return success;
	}

	public boolean isFirstLaunchApp() {
		return getConfigSharedPreferences().getBoolean(KEY_IS_FIRST_LAUNCH, true);
	}

	public boolean commitIsFirstLaunchApp(boolean isFirstLaunch) {
		SharedPreferences sp = getConfigSharedPreferences();
		return sp.edit().putBoolean(KEY_IS_FIRST_LAUNCH, isFirstLaunch).commit();
	}
	
	/**
	 * Every accessor reads the same file, either through this helper or through an identical
	 * inline call.
	 */
	private SharedPreferences getConfigSharedPreferences(){
		return mContext.getSharedPreferences(XML_CONFIG,Context.MODE_PRIVATE);
	}

	public boolean isRate() {
		return getConfigSharedPreferences().getBoolean(KEY_RATE_APP, false);
	}

	/*
	 * return true if more than 1 day has passed since the last launch time
	 */
	public boolean isShowByTime() {
		SharedPreferences preferences = getConfigSharedPreferences();
		// A missing record reads as 0, so the elapsed time equals the current epoch time and the
		// check passes on the first call; the record changes only through saveLastLaunchTime.
		long lastLaunchTime = preferences.getLong(KEY_LAST_LAUNCH_TIME, 0);
		// The comparison is strict, so exactly 86,400,000 ms after the saved time still returns
		// false.
		if (System.currentTimeMillis() - lastLaunchTime > MIN_TIME_INTERVAL) {
			return true;
		}
		return false;
	}

	public void saveLastLaunchTime(long time) {
		// The caller supplies the timestamp; isShowByTime compares it against
		// System.currentTimeMillis(), so it must be in epoch milliseconds.
		getConfigSharedPreferences().edit().putLong(KEY_LAST_LAUNCH_TIME, time).commit();
	}

	public void saveIsRate(boolean isRate) {
		getConfigSharedPreferences().edit().putBoolean(KEY_RATE_APP, isRate).commit();
	}

	/**
	 * use for check to display dialog of rating this app
	 * shouldn't show dialog if launch app times less than MIN_LAUNCH_COUNT
	 * 
	 * @return true if the launch count has reached MIN_LAUNCH_COUNT,
	 *         otherwise increments the launch count and returns false
	 */
	public boolean isShowByLaunchCount() {
		SharedPreferences preferences = getConfigSharedPreferences();
		long launchCount = preferences.getLong(KEY_LAUNCH_COUNT, 0);
		// Traced from an empty file: calls one to four read 0, 1, 2 and 3, store 1 to 4 and return
		// false. The fifth call reads 4 and returns true, and the count then stays at 4 because
		// this branch writes nothing.
		if (launchCount >= MIN_LAUNCH_COUNT) {
			return true;
		}

		preferences.edit().putLong(KEY_LAUNCH_COUNT, launchCount + 1).commit();
		return false;
	}
}
