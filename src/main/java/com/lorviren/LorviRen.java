/*
 * Holds SDK-wide constants and two pieces of shared static state: the user config and a WebView
 * user agent string. A config given to setUserConfig stays unpersisted until the next
 * ensureUserConfig call saves it through Preferences. getUserConfig(Context) reloads a saved copy
 * when memory holds none. The ad classes call ensureUserAgent and ensureUserConfig from their
 * constructors. The static block configures LogHelper once, when the class loads.
 */
package com.lorviren;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.lorviren.util.LogHelper;

public class LorviRen {

    public static final boolean USE_LOCAL_ADINFO = false;
	/**
	 * Evaluates to false while USE_LOCAL_ADINFO is false, whatever BuildConfig.DEBUG is.
	 */
	public static final boolean USE_LOCAL_SPEC = BuildConfig.DEBUG && USE_LOCAL_ADINFO; 
	
	public static final boolean DEBUG = false;
	public static final String GLOBAL_TAG = "Beluga Boost";
	public static final String TAG = LorviRen.class.getSimpleName();

	/**
	 * Always equal to DEBUG.
	 */
	public static final boolean sLOCAL = DEBUG || false;
	public static final String VERSION = "1.1";
	public static final String BRAND = "BELUGA_BOOST";

	/*
	 * 毫秒
	 */
	public static final long SECOND_MILLSIECOND = 1000L;
	public static final long MINUTE_MILLSIECOND = SECOND_MILLSIECOND * 60;
	public static final long HOUR_MILLSIECOND = MINUTE_MILLSIECOND * 60;
	/**
	 * One day is 1000 × 60 × 60 × 24 = 86,400,000 ms.
	 */
	public static final long DAY_MILLSIECOND = HOUR_MILLSIECOND * 24;

	private static UserConfig mUserConfig = null;
	private static boolean isPersistedUserConfig = false;

	static {
		// Logging is turned off. Tag filtering follows DEBUG, and the listed tags are registered
		// with the filter in either case.
		LogHelper.setLogging(false);

		LogHelper.setTagFilter(DEBUG);
		LogHelper.addTagFilter("PSHttpClient");
		LogHelper.addTagFilter("AsyncAdInfoTask");
		LogHelper.addTagFilter("AsyncAdsSpecTask");
		LogHelper.addTagFilter("TrackerHelper");
		LogHelper.addTagFilter("Beta1TestSingleTest");
	}

	/**
	 * 设置用户配置信息
	 * 
	 * @param config
	 */
	public static void setUserConfig(UserConfig config) {
		if (config != null) {
			// A null config is ignored. A new one clears the persisted flag so the next
			// ensureUserConfig writes it out.
			mUserConfig = config;
			isPersistedUserConfig = false;
		}
	}

	/**
	 * 获取用户配置信息
	 * 
	 * @return
	 */
	public static UserConfig getUserConfig() {
		// This variant never reads the saved copy. Until setUserConfig or getUserConfig(Context)
		// fills the field, it throws, and isTestMode() throws with it.
		if (mUserConfig == null) {
			throw new IllegalArgumentException("must set UserConfig first.");
		}
		return mUserConfig;
	}

	public static UserConfig getUserConfig(Context context) {
		if (mUserConfig == null) {
			// The parsed result is cached in the field, so later calls skip the preferences read.
			String config = Preferences.getUserConfig(context);
			mUserConfig = UserConfig.parse(config);
		}
		return mUserConfig;
	}

	static void ensureUserConfig(Context context) {
		LogHelper.d(TAG, "[ensureUserConfig] ... ");
		if (mUserConfig == null) {
			LogHelper.w(TAG, "[ensureUserConfig] had not set user config yet . ");
		} else {
			if (!isPersistedUserConfig) {
				// The flag takes the save result, so a failed save is retried on the next call. A
				// successful one is not repeated until setUserConfig is called again.
				isPersistedUserConfig = Preferences.saveUserConfig(context, mUserConfig.asJsonString());
			}
		}
	}

	public static boolean isTestMode() {
		boolean result = false;
		UserConfig config = getUserConfig();
		if (config != null) {
			result = config.isTestMode();
		}
		return result;
	}

	static boolean isTestMode(Context context) {
		boolean result = false;
		UserConfig config = getUserConfig(context);
		if (config != null) {
			result = config.isTestMode();
		}
		return result;
	}

	public static String getUserAgent() {
		return sUserAgent;
	}

	private static String sUserAgent = null;

	static void ensureUserAgent(final Context context) {
		// Only an Activity context can resolve the agent. Otherwise it stays null until a later
		// call with an Activity.
		if (sUserAgent == null && context instanceof Activity) {
			Activity activity = (Activity) context;
			// WebView has to be built on the UI thread. The work is posted, so getUserAgent can
			// still return null right after this returns.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// runOnUiThread会在界面线程中执行这些代码
					WebView web = new WebView(context);
					sUserAgent = web.getSettings().getUserAgentString();
				}
			});
		}
	}
}
