/*
 * Static device queries that read network, telephony, locale, screen, location and CPU details
 * from the platform. Every method taking a Context returns a fixed fallback when it is null, and
 * most also fall back when a system service is absent or a permission is denied. The screen
 * methods read DisplayMetrics from the default display, swap width and height when
 * getScreenOrientation reports landscape, and can subtract a fixed status bar height. They share
 * the default size constants below. No state is kept between calls.
 */
package com.king.of.sex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DroidHelper {

	public static final String TAG = DroidHelper.class.getSimpleName();

	private static final String PREF_FILE_DROID = "LorviRen_Droid";
	private static final String KEY_ANDROID_ID = "generate_android_id";
	private static final String KEY_DEVICE_ID = "generate_device_id";
	
	/**
	 * Density returned by getScreenDensity when there is no context or WindowManager.
	 */
	public static final float DEFAULT_SCREEN_DENSITY = 1.5f;
	/**
	 * Fallback size used when there is no context or WindowManager; DEFAULT_STATUSBAR_HEIGHT is
	 * also the amount subtracted from a dimension when a caller passes includeStatuBar as false.
	 */
	public static final int DEFAULT_SCREEN_HEIGHT = 800, DEFAULT_SCREEN_WIDTH = 480, DEFAULT_STATUSBAR_HEIGHT = 38;

	public static final String PHONE_TYPE_NONE = "NONE", PHONE_TYPE_GSM = "GSM", PHONE_TYPE_CDMA = "CDMA";
	public static final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";

	/**
	 * Returns the type of the active network, or TYPE_WIFI when it cannot be determined.
	 */
	public static final int getNetworkType(Context context) {
		// Starts as TYPE_WIFI, so a null context, a denied ACCESS_NETWORK_STATE permission, a
		// missing ConnectivityManager or no connected network all report Wi-Fi rather than an
		// error value.
		int network_type = ConnectivityManager.TYPE_WIFI;

		if (null == context) {
			return network_type;
		}

		try {
			// Checking the permission first keeps getActiveNetworkInfo from being called without
			// ACCESS_NETWORK_STATE; any exception on the way is printed and the default kept.
			int permission = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
					context.getPackageName());

			if (PackageManager.PERMISSION_GRANTED == permission) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (null != cm) {
					NetworkInfo network_info = cm.getActiveNetworkInfo();

					// A network that is only connecting still counts, and its type (for example
					// TYPE_MOBILE) replaces the Wi-Fi default.
					if (null != network_info && network_info.isConnectedOrConnecting()) {
						network_type = network_info.getType();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return network_type;
	}

	public static final String getNetworkOperator(Context context) {
		if (null == context) {
			return null;
		}

		// TelephonyManager reports the registered network's numeric operator code, the MCC
		// followed by the MNC.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		return telephonyManager.getNetworkOperator();
	}

	public static final String getCountry(Context context) {
		if (null == context) {
			return null;
		}

		// The country comes from the JVM default locale, so the context matters only for the null
		// check; the result is an empty string when the locale has no country.
		Locale locale = Locale.getDefault();
		return locale.getCountry();
	}

	/**
	 * @param context
	 * @return <link>Configuration.ORIENTATION_LANDSCAPE</link> 2,
	 *         <linkplain>Configuration.ORIENTATION_PORTRAIT</linkplain> 1
	 * @see android.content.res.Configuration#ORIENTATION_LANDSCAPE
	 * @see android.content.res.Configuration#ORIENTATION_PORTRAIT
	 */
	public static final int getScreenOrientation(Context context) {
		// A null context is reported as ORIENTATION_PORTRAIT (1).
		return (null == context) ? Configuration.ORIENTATION_PORTRAIT : context.getResources().getConfiguration().orientation;
	}

	public static final int getScreenWidth(Context context, boolean includeStatuBar) {
		int width = DEFAULT_SCREEN_WIDTH;

		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				// In landscape the width is taken from heightPixels: metrics with widthPixels 800
				// and heightPixels 480 give a width of 480.
				if (getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
					width = metrics.heightPixels;
				} else {
					width = metrics.widthPixels;
				}
			}
		}
		// The status bar height is subtracted from the width as well when includeStatuBar is
		// false; with the default 480 that yields 442.
		if (!includeStatuBar) {
			width -= DEFAULT_STATUSBAR_HEIGHT;
		}

		return width;
	}

	public static final int getScreenHeight(Context context, boolean includeStatuBar) {
		int height = DEFAULT_SCREEN_HEIGHT;

		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);

				// Mirrors getScreenWidth: in landscape, widthPixels 800 and heightPixels 480 give
				// a height of 800.
				if (getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
					height = metrics.widthPixels;
				} else {
					height = metrics.heightPixels;
				}
			}
		}
		// Without the status bar the default height 800 becomes 762.
		if (!includeStatuBar) {
			height -= DEFAULT_STATUSBAR_HEIGHT;
		}

		return height;
	}

	public static final float getScreenDensity(Context context) {
		// The fallback 1.5 is returned when there is no context or WindowManager.
		float density = DEFAULT_SCREEN_DENSITY;

		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				density = metrics.density;
			}
		}

		return density;
	}

	public static boolean isNetworkAvailable(Context context) {

		boolean can_connect_internet = false;

		if (null == context) {
			return can_connect_internet;
		}

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null == connectivity) {
			return can_connect_internet;
		}

		// Scans every network the system reports, not only the active one, and stops at the first
		// in the CONNECTED state; unlike getNetworkType, a network that is still connecting does
		// not count here.
		NetworkInfo[] info = connectivity.getAllNetworkInfo();

		if (null != info) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == State.CONNECTED) {
					can_connect_internet = true;
					break;
				}
			}
		}

		return can_connect_internet;
	}

	public static Location getLocationInfo(Context context) {
		if (context == null) {
			return null;
		}

		PackageManager manager = context.getPackageManager();
		// Both permissions are checked separately because the GPS provider below is read only with
		// fine permission and the network provider only with coarse permission.
		int coarse_permission = manager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
		int finePermission = manager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());

		Location location = null;

		// With neither permission granted the method returns null without touching
		// LocationManager.
		if (PackageManager.PERMISSION_GRANTED == coarse_permission || PackageManager.PERMISSION_GRANTED == finePermission) {

			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				return null;
			}
			List<String> list = locationManager.getAllProviders();
			if (list == null || list.isEmpty()) {
				return null;
			}
			// Only cached fixes are read, since getLastKnownLocation starts no new request, so
			// either provider may give null. GPS is tried first whenever it is listed, without
			// checking whether it is enabled.
			if (list.contains(LocationManager.GPS_PROVIDER) && PackageManager.PERMISSION_GRANTED == finePermission) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			// The network provider is a fallback used only when GPS gave nothing, the provider is
			// listed and enabled, and coarse permission is granted; holding fine permission alone
			// skips it.
			if (location == null && list.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					&& PackageManager.PERMISSION_GRANTED == coarse_permission) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}

		return location;
	}

	public static final String getLanguage(Context context) {
		if (null == context) {
			return "unknown";
		}

		// Stays "unknown" when the default locale reports an empty language code or the lookup
		// throws.
		String language = "unknown";

		try {
			Locale locale = Locale.getDefault();
			language = locale.getLanguage();
			if (TextUtils.isEmpty(language)) {
				language = "unknown";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return language;
	}

	/**
	 * Builds "width*height" with the same landscape swap as the single-dimension methods; with no
	 * context and includeStatuBar false, the defaults give "442*762".
	 */
	public static final String getResolution(Context context, boolean includeStatuBar) {
		int width = DroidHelper.DEFAULT_SCREEN_WIDTH;
		int height = DroidHelper.DEFAULT_SCREEN_HEIGHT;

		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);

				if (getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
					width = metrics.heightPixels;
					height = metrics.widthPixels;
				} else {
					width = metrics.widthPixels;
					height = metrics.heightPixels;
				}
			}
		}
		if (!includeStatuBar) {
			height -= DroidHelper.DEFAULT_STATUSBAR_HEIGHT;
			width -= DroidHelper.DEFAULT_STATUSBAR_HEIGHT;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(width).append("*").append(height);

		return sb.toString();
	}

	/**
	 * Reads only the first line of /proc/cpuinfo and returns the trimmed text after its first
	 * colon, so "model : X" yields "X"; a line without a colon is returned whole, because indexOf
	 * gives -1 and substring(0) keeps everything.
	 */
	public static final String getCpuInfo() {

		String cpu_type = "unknown";

		try {
			FileReader reader = new FileReader("/proc/cpuinfo");
			BufferedReader bReader = new BufferedReader(reader, 1024);
			// readLine returns null for an empty file, which TextUtils.isEmpty treats the same as
			// an empty line.
			String data = bReader.readLine();
			bReader.close();
			reader.close();

			if (TextUtils.isEmpty(data)) {
				cpu_type = "unknown";
			} else {
				int begin = data.indexOf(':');
				cpu_type = data.substring(begin + 1).trim();
			}
		} catch (IOException e) {
			// An unreadable file leaves the result as "unknown".
			e.printStackTrace();
		}

		return cpu_type;
	}

	
}
