/*
 * Persists app settings and counters in one private SharedPreferences file, with a typed setter
 * and getter per key, and formats millisecond times into date strings. Every accessor first checks
 * the context: on null, getters return a fallback and setters skip the write, returning false or,
 * for the dialog and game counters, true. Setters write through Editor.commit(), and getters
 * supply a per-key default when the key was never written. The add methods read the current value
 * through the matching getter, add, clamp at zero and write back. Logging goes through showLog,
 * which a constant switches off.
 */
package com.king.of.sex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SharedPreferencesUtils {

	private static final String TAG = SharedPreferencesUtils.class.getSimpleName();
	
	/**
	 * Every accessor reads and writes this one file in MODE_PRIVATE, so each key below must be
	 * unique across all settings.
	 */
	private static final String PREF_FILE_NAME = "SharedPreferencesFile";
	
	/**
	 * Each key holds one value type: long for the backup time, int for counts and the dialog date,
	 * boolean for flags, and String for the title and URL. SharedPreferences throws
	 * ClassCastException if a key is read with a different type than it was written with.
	 */
	private static final String KEY_BACKUP_TIME = "backup_time";
	private static final String KEY_APK_RUN_COUNT = "apk_run_count";
	private static final String KEY_COINS_COUNT = "KEY_COINS_COUNT";
	private static final String KEY_DOWNLOAD_WALLPAPERS_COUNT = "KEY_DOWNLOAD_WALLPAPERS_COUNT";
	
	private static final String KEY_IS_ENABLE_ADS = "KEY_IS_ENABLE_ADS";
	private static final String KEY_IS_NEW_USER = "KEY_IS_NEW_USER";
	private static final String KEY_IS_FIRST = "is_first_time";
	private static final String KEY_IS_SHOW_TAP_JOY_DIALOG = "KEY_IS_SHOW_TAP_JOY_DIALOG";
	private static final String KEY_NOTIFY_TITLE = "notify_title";
	private static final String KEY_SET_WALLPAPER_IMAGE_URL = "KEY_SET_WALLPAPER_IMAGE_URL";
	
	//REMOVE_ADS
	private static final String KEY_REMOVE_ADS_DLG_SHOW_COUNT = "KEY_REMOVE_ADS_DLG_SHOW_COUNT";
	private static final String KEY_REMOVE_ADS_DLG_RUN_COUNT = "KEY_REMOVE_ADS_DLG_RUN_COUNT";
	private static final String KEY_GAME_GO_COUNT = "KEY_GAME_GO_COUNT";
	private static final String KEY_LAST_REMOVE_ADS_DLG_SHOW_DATE = "KEY_LAST_REMOVE_ADS_DLG_SHOW_DATE";
	
	/**
	 * Defaults returned by the getters when a key has never been written; coins start at 3 and the
	 * run count at 1, not 0.
	 */
	private static final int DEFAULT_APK_RUN_COUNT = 1;
	private static final long DEFAULT_BACKUP_TIME = 0;
	private static final boolean DEFAULT_IS_FIRST = true;
	private static final String DEFAULT_NOTIFY_TITLE = "Tips";
	private static final int DEFAULT_COINS_COUNT = 3;
	private static final int DEFAULT_DOWNLOAD_WALLPAPERS_COUNT = 0;
	
	/**
	 * Being a constant false, it makes showLog return at once, though callers still build their
	 * message strings and the backup-time methods still format the date.
	 */
	private static final boolean isPrintLog = false;

	/**
	 * Returns null for a null context; every caller checks the context itself before calling, so
	 * that null is never dereferenced.
	 */
	private static SharedPreferences getPreferences(Context context) {
		if (context == null) {
			return null;
		}

		SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return settings;
	}

	/**
	 * Maps the one-letter level to the LogHelper method of the same name; any other letter logs at
	 * debug level.
	 */
	private static void showLog(char logType, String logString){
		if(!isPrintLog){
			return;
		}
		switch(logType){
		case 'e':
			LogHelper.e(TAG, logString);
			break;
		case 'd':
			LogHelper.d(TAG, logString);
			break;
		case 'i':
			LogHelper.i(TAG, logString);
			break;
		case 'v':
			LogHelper.v(TAG, logString);
			break;
		case 'w':
			LogHelper.w(TAG, logString);
			break;
		default:
			LogHelper.d(TAG, logString);
			break;
		}
	}
	
	/**
	 * 保存System.currentTimeMillis()格式的时间
	 * 
	 */
	public static boolean setBackupTime(Context context, long backuptime) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[setBackupTime] context is null");
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// commit() writes synchronously, but its success flag is not looked at, so the method's
		// return value reflects only the context check.
		editor.putLong(KEY_BACKUP_TIME, backuptime).commit();
		// The stored time is split into "MM-dd" and "HH:mm" parts by DateUtils.convertDate only
		// for the log message.
		String[] data = DateUtils.convertDate(backuptime);
		SharedPreferencesUtils.showLog('d',"[setBackupTime] Data:"+data[0]+"Time:"+data[1]);
		return true;
	}

	/**
	 * 获取System.currentTimeMillis()格式的时间
	 * 
	 */
	public static long getBackupTime(Context context) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[getBackupTime] context is null");
			// A null context yields 0, the same value as a backup time that was never saved.
			return DEFAULT_BACKUP_TIME;
		}
		SharedPreferences preferences = getPreferences(context);
		long backuptime = preferences.getLong(KEY_BACKUP_TIME, DEFAULT_BACKUP_TIME);
		String[] data = DateUtils.convertDate(backuptime);
		SharedPreferencesUtils.showLog('d',"[getBackupTime] Data:"+data[0]+"Time:"+data[1]);
		return backuptime;
	}
	
	/**
	 * 设置本地保存的apk运行次数
	 * 
	 */
	public static boolean setApkRunCount(Context context, int apkruncount) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[setApkRunCount] context is null");
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_APK_RUN_COUNT, apkruncount).commit();
		SharedPreferencesUtils.showLog('d',"[setApkRunCount] "+apkruncount);
		return true;
	}

	/**
	 * 获取本地保存的apk运行次数
	 * 
	 * @return
	 */
	public static int getApkRunCount(Context context) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[getApkRunCount] context is null");
			// A null context and an absent key both yield 1.
			return DEFAULT_APK_RUN_COUNT;
		}
		SharedPreferences preferences = getPreferences(context);
		int apkruncount = preferences.getInt(KEY_APK_RUN_COUNT, DEFAULT_APK_RUN_COUNT);
		SharedPreferencesUtils.showLog('d',"[getApkRunCount] "+apkruncount);
		return apkruncount;
	}
	
	/**
	 * 设置本地保存的金币数量
	 * 
	 */
	public static boolean setCoinsCount(Context context, int count) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[setCoinsCount] context is null");
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_COINS_COUNT, count).commit();
		SharedPreferencesUtils.showLog('d',"[setCoinsCount] "+count);
		return true;
	}

	/**
	 * 给本地保存的金币数量增加addcount，结果不小于0
	 * 
	 */
	public static boolean addCoinsCount(Context context, int addcount) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[setCoinsCount] context is null");
			return false;
		}
		// Read-modify-write through getCoinsCount, so an absent key starts from the default 3, and
		// adding 2 stores 5; a stored 5 plus -8 gives -3, which is clamped to 0.
		int count = getCoinsCount(context);
		count += addcount;
		if(count < 0){
			count = 0;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_COINS_COUNT, count).commit();
		SharedPreferencesUtils.showLog('d',"[setCoinsCount] "+addcount);
		return true;
	}
	
	/**
	 * 获取本地保存的金币数量
	 * 
	 * @return
	 */
	public static int getCoinsCount(Context context) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[getCoinsCount] context is null");
			// A null context returns 0 here, while a valid context with no saved value returns 3.
			return 0;
		}
		SharedPreferences preferences = getPreferences(context);
		int count = preferences.getInt(KEY_COINS_COUNT, DEFAULT_COINS_COUNT);
		SharedPreferencesUtils.showLog('d',"[getCoinsCount] "+count);
		return count;
	}
	
	/**
	 * 设置本地保存的下载壁纸的总数
	 * 
	 */
	public static boolean setWallpaperCount(Context context, int count) {
		if (context == null) {
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_DOWNLOAD_WALLPAPERS_COUNT, count).commit();
		return true;
	}

	/**
	 * 给本地保存的下载壁纸的总数增加addcount，结果不小于0
	 * 
	 */
	public static boolean addWallpaperCount(Context context, int addcount) {
		if (context == null) {
			return false;
		}
		// Same clamping as addCoinsCount, but starting from the default 0; a stored 2 plus -5
		// stores 0.
		int count = getWallpaperCount(context);
		count += addcount;
		if(count < 0){
			count = 0;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_DOWNLOAD_WALLPAPERS_COUNT, count).commit();
		return true;
	}
	
	/**
	 * 获取本地保存的下载壁纸的总数
	 * 
	 * @return
	 */
	public static int getWallpaperCount(Context context) {
		if (context == null) {
			return DEFAULT_DOWNLOAD_WALLPAPERS_COUNT;
		}
		SharedPreferences preferences = getPreferences(context);
		int  count = preferences.getInt(KEY_DOWNLOAD_WALLPAPERS_COUNT, DEFAULT_DOWNLOAD_WALLPAPERS_COUNT);
		return count;
	}
	
	/**
	 * 
	 * 保存是否激活新用户
	 * 
	 */
	public static boolean setIsNewUser(Context context, boolean is) {
		if (context == null) {
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_IS_NEW_USER, is).commit();
		return true;
	}

	/**
	 * 
	 * 读取是否激活新用户
	 * 
	 */
	public static boolean isNewUser(Context context) {
		if (context == null) {
			// A null context reports a new user (true), while a readable file with no saved flag
			// reports false.
			return true;
		}
		SharedPreferences preferences = getPreferences(context);
		
		return preferences.getBoolean(KEY_IS_NEW_USER, false);
	}
	
	/**
	 * 
	 * 保存是否激活广告
	 * 
	 */
	public static boolean setIsEnableAds(Context context, boolean is) {
		if (context == null) {
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_IS_ENABLE_ADS, is).commit();
		return true;
	}

	/**
	 * 
	 * 读取是否显示广告
	 * 
	 * @return
	 */
	public static boolean isEnableAds(Context context) {
		if (context == null) {
			return true;
		}
		SharedPreferences preferences = getPreferences(context);
		// An absent key yields DEFAULT_IS_FIRST, so ads count as enabled until setIsEnableAds
		// stores false; a null context also yields true.
		return preferences.getBoolean(KEY_IS_ENABLE_ADS, DEFAULT_IS_FIRST);
	}
	
	public static boolean setIsShowDialog(Context context, boolean isShow) {
		if (context == null) {
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_IS_SHOW_TAP_JOY_DIALOG, isShow).commit();
		return true;
	}

	public static boolean getIsShowDialog(Context context) {
		if (context == null) {
			// A null context gives true and an absent key gives false, the same split as
			// isNewUser.
			return true;
		}
		SharedPreferences preferences = getPreferences(context);
		return preferences.getBoolean(KEY_IS_SHOW_TAP_JOY_DIALOG, false);
	}
	/**
	 * Unlike the earlier setters, this one and the other dialog and game counter setters return
	 * true even when the context is null and nothing is written.
	 */
	public static boolean setDlgShowCount(Context context, int count) {
		if (context == null) {
			return true;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_REMOVE_ADS_DLG_SHOW_COUNT, count).commit();
		return true;
	}

	/**
	 * Both a null context and an absent key give 0.
	 */
	public static int getDlgShowCount(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences preferences = getPreferences(context);
		return preferences.getInt(KEY_REMOVE_ADS_DLG_SHOW_COUNT, 0);
	}
	
	public static boolean setDlgRunCount(Context context, int count) {
		if (context == null) {
			return true;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_REMOVE_ADS_DLG_RUN_COUNT, count).commit();
		return true;
	}

	public static int getDlgRunCount(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences preferences = getPreferences(context);
		return preferences.getInt(KEY_REMOVE_ADS_DLG_RUN_COUNT, 0);
	}
	
	/**
	 * A plain overwrite like the dialog counters; the getter gives 0 when the key is absent or the
	 * context is null.
	 */
	public static boolean setGameGoCount(Context context, int count) {
		if (context == null) {
			return true;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_GAME_GO_COUNT, count).commit();
		return true;
	}

	public static int getGameGoCount(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences preferences = getPreferences(context);
		return preferences.getInt(KEY_GAME_GO_COUNT, 0);
	}
	
	/**
	 * 设置上次dialog弹出时间
	 * @param context
	 * @param count
	 * @return
	 */
	public static boolean setDlgShowDate(Context context, int count) {
		if (context == null) {
			return true;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores whatever int the caller uses to mark the last dialog display; no encoding or
		// range check is applied here.
		editor.putInt(KEY_LAST_REMOVE_ADS_DLG_SHOW_DATE, count).commit();
		return true;
	}
	/**
	 * 获取上次dialog弹出时间
	 * @param context
	 * @return
	 */
	public static int getDlgShowDate(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences preferences = getPreferences(context);
		// An absent key gives -1, so a caller can tell a date that was never stored from stored
		// values other than -1, while a null context gives 0.
		return preferences.getInt(KEY_LAST_REMOVE_ADS_DLG_SHOW_DATE, -1);
	}
	
	/**
	 * 
	 * 设置本地是否第一次运行
	 * 
	 */
	public static boolean setApkFirstRun(Context context, boolean isfirstrun) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[setApkFirstRun] context is null");
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_IS_FIRST, isfirstrun).commit();
		SharedPreferencesUtils.showLog('d',"[setApkFirstRun] "+isfirstrun);
		return true;
	}
	
	public static boolean setLastImageUrl(Context context, String url) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[setLastImageUrl] context is null");
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_SET_WALLPAPER_IMAGE_URL, url).commit();
		return true;
	}
	
	public static String getLastImageUrl(Context context) {
		// Both a null context and an absent key return the string "http".
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[setLastImageUrl] context is null");
			return "http";
		}
		SharedPreferences preferences = getPreferences(context);
		return preferences.getString(KEY_SET_WALLPAPER_IMAGE_URL, "http");
	}
	
	/**
	 * 
	 * 读取本地是否第一次运行
	 * 
	 * @return
	 */
	public static boolean isApkFirstRun(Context context) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[isApkFirstRun] context is null");
			return DEFAULT_IS_FIRST;
		}
		SharedPreferences preferences = getPreferences(context);
		// Reads true until setApkFirstRun stores false; a null context also reports true.
		boolean isfirsttime = preferences.getBoolean(KEY_IS_FIRST, DEFAULT_IS_FIRST);
		
		SharedPreferencesUtils.showLog('d',"[isApkFirstRun] "+isfirsttime);
		return isfirsttime;
	}

	/**
	 * 
	 * 设置本地保存的Notification标题字符串
	 * 
	 */
	public static boolean setNotificationTitle(Context context, String notifytitle) {
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[setNotificationTitle] context is null");
			return false;
		}
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_NOTIFY_TITLE, notifytitle).commit();
		SharedPreferencesUtils.showLog('d',"[setNotificationTitle] "+notifytitle);
		return true;
	}

	/**
	 * 
	 * 读取本地保存的Notification标题字符串
	 * 
	 * @return
	 */
	public static String getNotificationTitle(Context context) {
		// Falls back to "Tips" both for a null context and for a title that was never saved.
		if (context == null) {
			SharedPreferencesUtils.showLog('e',"[getNotificationTitle] context is null");
			return DEFAULT_NOTIFY_TITLE;
		}
		SharedPreferences preferences = getPreferences(context);
		String title = preferences.getString(KEY_NOTIFY_TITLE, DEFAULT_NOTIFY_TITLE);
		SharedPreferencesUtils.showLog('d',"[getNotificationTitle] "+title);
		return title;
	}

	/**
	 * 
	 * 根据系统时间得到具体的日期
	 * 
	 * @param dateInSys
	 */

	final public static String[] convertDate(long dateInSys) {
		// Each field gets its own SimpleDateFormat in the default time zone, giving six
		// zero-padded strings ordered year, month, day, hour (24-hour), minute and second; nine
		// o'clock becomes "09".
		Date dt = new Date(dateInSys);

		SimpleDateFormat y = new SimpleDateFormat("yyyy");
		SimpleDateFormat m = new SimpleDateFormat("MM");
		SimpleDateFormat d = new SimpleDateFormat("dd");

		SimpleDateFormat h = new SimpleDateFormat("HH");
		SimpleDateFormat s1 = new SimpleDateFormat("mm");
		SimpleDateFormat s2 = new SimpleDateFormat("ss");

		String nian = "" + y.format(dt);
		String yue = "" + m.format(dt);
		String ri = "" + d.format(dt);
		String shi = "" + h.format(dt);
		String fen = "" + s1.format(dt);
		String miao = "" + s2.format(dt);

		String[] myDate = { nian, yue, ri, shi, fen, miao };

		return myDate;
	}

	/**
	 * 
	 * 将毫秒转化为可读的YYYY-MM-DD HH:MM:SS字符串
	 */

	final public static String FormatDateForBackup(long date) {
		Date dt = new Date(date);

		// Renders the instant in one pattern in the default time zone; a new formatter is made per
		// call, so no SimpleDateFormat, which is not thread-safe, is shared between threads.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format1.format(dt);
	}
	/**
	 * 获取系统当前的Week
	 * <p>星期日返回1,星期一返回2
	 * */
	public static int getWeek() {
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a Monday gives 2; any value outside
		// that range would be returned as 0.
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		calendar.setTime(date);
		int result = calendar.get(Calendar.DAY_OF_WEEK);
		if (result < Calendar.SUNDAY || result > Calendar.SATURDAY) {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Nested helper whose convertDate has the same name as the outer one but returns only two
	 * strings; the backup-time setter and getter call this version explicitly.
	 */
	public static class DateUtils {

		/**
		 * 
		 * 根据系统时间得到具体的日期
		 * 
		 * @param dateInSys
		 */

		final public static String[] convertDate(long dateInSys) {
			Date dt = new Date(dateInSys);

			// Produces a zero-padded month-day string and a 24-hour time string, so five past two
			// in the afternoon gives "14:05" as the second element.
			SimpleDateFormat formatDate = new SimpleDateFormat("MM-dd");
			SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

			String date = formatDate.format(dt);
			String time = formatTime.format(dt);

			String[] myDate = { date, time };

			return myDate;
		}

		/**
		 * 
		 * 将毫秒转化为可读的YYYY-MM-DD HH:MM:SS字符串
		 */

		final public static String FormatDateForBackup(long date) {
			// Produces the same output as the outer FormatDateForBackup for the same input.
			Date dt = new Date(date);

			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return format1.format(dt);
		}
	}
}
