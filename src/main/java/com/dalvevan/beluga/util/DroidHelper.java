/*
 * Gathers device, network, screen and location facts from Android system services through static
 * methods that each take a Context. Every method accepts a null Context and then skips the system
 * query, returning a fixed fallback: a placeholder string, 1, portrait, the default screen
 * constants, false or null. The screen width and height methods read the default display metrics,
 * swap the two axes when the configuration reports landscape, and can subtract a fixed status bar
 * height. Location lookup checks the coarse and fine permissions first, then tries the GPS
 * last-known fix before the network provider.
 */
package com.dalvevan.beluga.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;

/**
 * Provide all of Android-specific info, e.g. android id, device id, etc.
 * 
 */
public class DroidHelper {

	public static final String TAG = DroidHelper.class.getSimpleName();

	public static final String PHONE_TYPE_CDMA = "CDMA";
	public static final String PHONE_TYPE_GSM = "GSM";
	public static final String PHONE_TYPE_NONE = "NONE";
	public static final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";

	/**
	 * These are fallbacks used when there is no Context or WindowManager; the status bar height is
	 * a fixed pixel count that is subtracted as is, never measured.
	 */
	public static final int DEFAULT_STATUSBAR_HEIGHT = 38;
	public static final int DEFAULT_SCREEN_WIDTH = 480;
	public static final int DEFAULT_SCREEN_HEIGHT = 800;
	public static final float DEFAULT_SCREEN_DENSITY = 1.5F;

	/**
	 * Get android id
	 * 
	 * @param context
	 * @return
	 */
	public static final String getAndroidId(Context context) {
		// The literal "android_id" is returned when context is null or the secure setting returns
		// null.
		String android_id = "android_id";
		if (context != null) {
			String tmp = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			android_id = tmp == null ? android_id : tmp;
		}
		return android_id;
	}

	/**
	 * Get the device id, if phone has, can discern the individual Android
	 * device
	 * 
	 * @param context
	 * @return
	 */
	public static final String getDeviceId(Context context) {
		// The literal "device_id" is kept unless READ_PHONE_STATE is granted, so tm.getDeviceId()
		// is only called once the permission check passes.
		String device_id = "device_id";
		if (context != null) {
			int check = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName());
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			device_id = (check == PackageManager.PERMISSION_GRANTED) ? tm.getDeviceId() : device_id;
		}
		return device_id;
	}

	/**
	 * Get current network type
	 * 
	 * @param context
	 * @return
	 */
	public static final int getNetworkType(Context context) {
		// The result stays 1 when context is null, no ConnectivityManager exists, there is no
		// active network, the active one is neither connected nor connecting, or any step throws;
		// otherwise it is the NetworkInfo type.
		int net = 1;
		if (context != null) {
			try {
				ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conn == null) {
					return net;
				}
				NetworkInfo info = conn.getActiveNetworkInfo();
				net = (info != null && info.isConnectedOrConnecting()) ? info.getType() : net;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return net;
	}

	/**
	 * The MNC (mobile network code) and, if available, the MCC (Mobile Country
	 * Code) of the home operator, as a String.
	 * 
	 * @param context
	 * @return
	 */
	public static final String getNetworkOperator(Context context) {
		String mccMnc = "unknown";
		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			mccMnc = tm.getNetworkOperator();
			// TextUtils.isEmpty is true for both null and "", so either one becomes "unknown".
			mccMnc = TextUtils.isEmpty(mccMnc) ? "unknown" : mccMnc;
		}
		return mccMnc;
	}

	/**
	 * Get current country
	 * 
	 * @param context
	 * @return
	 */
	public static final String getCountry(Context context) {
		String country = "unknown";
		if (context != null) {
			try {
				// The country comes from the JVM default Locale, not from the Context; context
				// only decides whether the lookup runs, so a null context gives "unknown" even
				// when the locale has a country.
				String localCountry = Locale.getDefault().getCountry();
				country = TextUtils.isEmpty(localCountry) ? country : localCountry;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return country;
	}

	/**
	 * Get screen orientation
	 * 
	 * @param context
	 * @return
	 */
	public static final int getScreenOrientation(Context context) {
		return (context != null) ? context.getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Get width of current screen
	 * 
	 * @param context
	 * @return
	 */
	public static final int getScreenWidth(Context context, boolean isWithStateBar) {
		int screenWidth = DEFAULT_SCREEN_WIDTH;
		if (context != null) {
			WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (mgr != null) {
				DisplayMetrics outDM = new DisplayMetrics();
				mgr.getDefaultDisplay().getMetrics(outDM);
				int or = getScreenOrientation(context);
				// Landscape swaps the axes. For example, if the metrics report 800 x 480 in
				// landscape, this returns heightPixels, which is 480.
				screenWidth = (or == Configuration.ORIENTATION_LANDSCAPE) ? outDM.heightPixels : outDM.widthPixels;
			}
		}
		// The status bar height is subtracted from the width too, and from the 480 fallback, so a
		// false flag turns 480 into 442.
		screenWidth = isWithStateBar ? screenWidth : screenWidth - DEFAULT_STATUSBAR_HEIGHT;
		return screenWidth;
	}

	/**
	 * Get height of current screen
	 * 
	 * @param context
	 * @return
	 */
	public static final int getScreenHeight(Context context, boolean isWithStateBar) {
		int screenHeight = DEFAULT_SCREEN_HEIGHT;
		if (context != null) {
			WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (mgr != null) {
				DisplayMetrics outDM = new DisplayMetrics();
				mgr.getDefaultDisplay().getMetrics(outDM);
				int or = getScreenOrientation(context);
				// This mirrors getScreenWidth. With 800 x 480 metrics in landscape the height is
				// widthPixels, which is 800, and a false flag below makes it 762.
				screenHeight = (or == Configuration.ORIENTATION_LANDSCAPE) ? outDM.widthPixels : outDM.heightPixels;
			}
		}
		screenHeight = isWithStateBar ? screenHeight : screenHeight - DEFAULT_STATUSBAR_HEIGHT;
		return screenHeight;
	}

	/**
	 * Get density of current screen
	 * 
	 * @param context
	 * @return
	 */
	public static final float getScreenDensity(Context context) {
		float density = DEFAULT_SCREEN_DENSITY;
		if (context != null) {
			WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (mgr != null) {
				DisplayMetrics outDM = new DisplayMetrics();
				mgr.getDefaultDisplay().getMetrics(outDM);
				// This is the display's scale factor from DisplayMetrics; 1.5 is kept only when
				// there is no context or WindowManager.
				density = outDM.density;
			}
		}
		return density;
	}

	/**
	 * Check up network availability
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean isAvailable = false;

		if (ctx != null) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return isAvailable;
			}
			// Available means at least one network reports CONNECTED. A network that is only
			// CONNECTING does not count here, unlike in getNetworkType, and the loop stops at the
			// first match.
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();

			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					NetworkInfo.State state = netInfo[i].getState();
					if (state == NetworkInfo.State.CONNECTED) {
						isAvailable = true;
						break;
					}
				}
			}
		}
		return isAvailable;
	}

	/**
	 * Get current location info
	 * 
	 * @param context
	 * @return
	 */
	public static Location getLocationInfo(Context context) {
		if (context == null) {
			return null;
		}

		Location location = null;

		// get the user location
		PackageManager manager = context.getPackageManager();
		int coarsePermissionGranted = manager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName());
		int finePermissionGranted = manager.checkPermission("android.permission.ACCESS_FINE_LOCATION",
				context.getPackageName());
		// Returning null needs both permissions missing; either one alone lets the lookup go on,
		// and the branches below check which one is held.
		if (coarsePermissionGranted != PackageManager.PERMISSION_GRANTED && finePermissionGranted != PackageManager.PERMISSION_GRANTED) {
			LogHelper.w(TAG, "not granded location permission");
			return null;
		}

		LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locManager == null) {
			return null;
		}
		List<String> provides = locManager.getAllProviders();
		if (provides == null || provides.isEmpty()) {
			return null;
		}

		// GPS is tried first and needs the fine permission. The provider's enabled state is not
		// checked here.
		if (provides.contains(LocationManager.GPS_PROVIDER) && finePermissionGranted == PackageManager.PERMISSION_GRANTED) {
			// try to get user location from gps
			location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		// The network provider is a fallback used only when GPS gave no fix, the provider is
		// enabled and the coarse permission is granted, so holding fine permission alone never
		// reaches this branch.
		if (location == null && provides.contains(LocationManager.NETWORK_PROVIDER)
				&& locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && coarsePermissionGranted == PackageManager.PERMISSION_GRANTED) {
			// try to get user location from network
			location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// This may be null when no provider has a last-known fix.
		return location;
	}

}
