/*
 * Device and environment facts collected as plain values: identifiers, network type and operator,
 * locale, screen metrics, last known location and CPU name. Each method starts from a fallback and
 * replaces it only when the context is non-null and the system call succeeds. Permissions are
 * checked before protected data is read. Most string methods fall back to NETWORK_TYPE_UNKNOWN
 * ("unknown"), and the screen methods fall back to the DEFAULT_* constants. The width, height and
 * resolution methods all call getScreenOrientation to swap axes.
 */
package com.dalvevan.beluga.analytics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings.Secure;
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

    /**
     * Fixed pixel amount subtracted from a screen dimension whenever includeStatusBar is false. It
     * is never measured from the device.
     */
    public static final int DEFAULT_STATUSBAR_HEIGHT = 38;
    public static final int DEFAULT_SCREEN_WIDTH = 480;
    public static final int DEFAULT_SCREEN_HEIGHT = 800;
    public static final float DEFAULT_SCREEN_DENSITY = 1.5f;
    
    public static final String PHONE_TYPE_NONE = "NONE";
    public static final String PHONE_TYPE_GSM = "GSM";
    public static final String PHONE_TYPE_CDMA = "CDMA";
    
    /**
     * Public fallback string that every String method here returns when a real value is
     * unavailable, not only the network methods.
     */
    public static final String NETWORK_TYPE_UNKNOWN = "unknown";
    private static final String NETWORK_TYPE_WIFI = "Wifi";
    private static final String NETWORK_TYPE_MOBILE = "Mobile";
	
	/**
	 * Get Android Id.
	 * @param context
	 * @return
	 */
	public static final String getAndroidId(Context context) {
	    String androidId = NETWORK_TYPE_UNKNOWN;
	    if(context != null) {
	        // An empty or null id from Settings.Secure is normalised to "unknown" just below.
	        androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            
            if(TextUtils.isEmpty(androidId)) {
                androidId = NETWORK_TYPE_UNKNOWN;
            }
	    }
        
        return androidId;
	}

	/**
	 * Get device id.
	 * @param context
	 * @return
	 */
	public static final String getDeviceId(Context context) {
		String deviceId = NETWORK_TYPE_UNKNOWN;
		
		if(context != null) {
			PackageManager pm = context.getPackageManager();
			// The permission is checked by package name, so the device id is read only when
			// READ_PHONE_STATE is granted. Otherwise deviceId stays "unknown".
			int granded = pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE, context.getPackageName());
			
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			if (granded == PackageManager.PERMISSION_GRANTED) {
				deviceId = telephonyManager.getDeviceId();
	            LogHelper.d(TAG, "subscriber id : " + telephonyManager.getSubscriberId());
			}
            
            // getDeviceId can return null even with the permission, so null is mapped back to the
            // fallback.
            if(deviceId == null) {
            	deviceId = NETWORK_TYPE_UNKNOWN;
            }
		}
        
        return deviceId;
	}

	/**
	 * Get Network connection type.
	 * @param context
	 * @return
	 */
	public static final String getNetworkType(Context context) {
	    String networkType = NETWORK_TYPE_UNKNOWN;
	    try {
	        if(context != null) {
	            PackageManager pm = context.getPackageManager();
	            int granded = pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName());
	            if (granded  == PackageManager.PERMISSION_GRANTED) {
	                ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	                if (connectionManager != null) {
	                    NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
	                    if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
	                        networkType = NETWORK_TYPE_UNKNOWN;
	                    } else {
	                        int intType = networkInfo.getType();
	                        switch (intType) {
	                        case ConnectivityManager.TYPE_MOBILE:
	                            networkType = NETWORK_TYPE_MOBILE;
	                            break;
	                        case ConnectivityManager.TYPE_WIFI:
	                            networkType = NETWORK_TYPE_WIFI;
	                            break;
	                        default:
	                            networkType = NETWORK_TYPE_UNKNOWN;
	                            break;
	                        }
	                    }
	                }
	            }
	        }
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
        return networkType;
	}

	/**
	 * Get the current phone network operator, based on the combination of MCC + MNC.<br>
	 * @param context
	 * @return
	 */
	public static final String getNetworkOperator(Context context) {
		String operator = NETWORK_TYPE_UNKNOWN;
		if(context != null) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// TelephonyManager returns the MCC+MNC digits concatenated, or an empty string when
			// there is no registered network; empty becomes "unknown".
			operator = telephonyManager.getNetworkOperator();
			if(TextUtils.isEmpty(operator)) {
                operator = NETWORK_TYPE_UNKNOWN;
            }
        }
        return operator;
	}

	/**
	 * Get country
	 * @param context
	 * @return
	 */
	public static final String getCountry(Context context) {
		// The value comes from the JVM default Locale, not from the context, but a null context
		// still returns "unknown".
		String country = NETWORK_TYPE_UNKNOWN;
		if(context != null) {
			try {
                Locale locale = Locale.getDefault();
                country = locale.getCountry();
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(TextUtils.isEmpty(country)) {
                country = NETWORK_TYPE_UNKNOWN;
            }
        }
        return country;
	}
	
	/**
	 * Get language
	 * @param context
	 * @return
	 */
	public static final String getLanguage(Context context) {
		String language = NETWORK_TYPE_UNKNOWN;
		if(context != null) {
			try {
                Locale locale = Locale.getDefault();
                language = locale.getLanguage();
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(TextUtils.isEmpty(language)){
                language = NETWORK_TYPE_UNKNOWN;
            }
        }
        return language;
	}
	
	/**
	 * Screen orientation:Configuration.ORIENTATION_PORTRAIT/Configuration.ORIENTATION_LANDSCAPE
	 * @param context
	 * @return
	 */
    public static final int getScreenOrientation(Context context){
    	// Portrait is the default only when the context is null; otherwise the current resource
    	// configuration decides.
    	int orientation = Configuration.ORIENTATION_PORTRAIT;
    	
    	if(context != null){
    		orientation = context.getResources().getConfiguration().orientation; 
        }
    	
    	return orientation;
    }
	
    /**
     * Get the width of the current mobile screen
     * @param context
     * @param includeStatusBar contains the width of status bar or not
     * @return
     */
    @SuppressWarnings("deprecation")
	public static final int getScreenWidth(Context context, boolean includeStatusBar){
    	int screenWidth = DEFAULT_SCREEN_WIDTH;
    	
    	if(context != null){
    		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	    if(windowManager != null){
    	    	DisplayMetrics dm = new DisplayMetrics();
            	windowManager.getDefaultDisplay().getMetrics(dm);
            	//According to landscape orientation and portrait orientation
            	if(getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE){
            		screenWidth = dm.heightPixels;
            	}else{
            	    screenWidth = dm.widthPixels;
            	}
    	    }
        }
    	
    	// The status bar constant is subtracted even from a width, and also from the default. For
    	// example, 1080 becomes 1042 and the default 480 becomes 442.
    	if(!includeStatusBar){
    	    screenWidth = screenWidth - DEFAULT_STATUSBAR_HEIGHT;
    	}
    	return screenWidth;
    }
    
    /**
     * Get the height of the current mobile screen
     * @param context
     * @param includeStatusBar
     * @return
     */
    @SuppressWarnings("deprecation")
	public static final int getScreenHeight(Context context, boolean includeStatusBar){
    	int screenHeight = DEFAULT_SCREEN_HEIGHT;
    	
    	if(context != null){
    		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	    if(windowManager != null){
    	    	DisplayMetrics dm = new DisplayMetrics();
            	windowManager.getDefaultDisplay().getMetrics(dm);
            	//According to landscape orientation and portrait orientation
            	if(getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE){
            		screenHeight = dm.widthPixels;
            	}else{
            		screenHeight = dm.heightPixels;
            	}
    	    }
        }
    	
    	if( !includeStatusBar ){
    		screenHeight = screenHeight - DEFAULT_STATUSBAR_HEIGHT;
    	}
    	
    	return screenHeight;
    }

    /**
     * Get mobile screen density
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
	public static final float getScreenDensity(Context context){
    	float density = DEFAULT_SCREEN_DENSITY;
    	
    	if(context != null){
    		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	    if(windowManager != null){
    	    	DisplayMetrics dm = new DisplayMetrics();
            	windowManager.getDefaultDisplay().getMetrics(dm);
            	// Density is the display's scale factor relative to the 160 dpi baseline, so 1.5
            	// matches the default constant.
            	density = dm.density;
    	    }
        }
    	
    	return density;
    }
    
    /**
     * Get the resolution ratio of the current mobile screen
     * @param context
     * @param includeStatusBar
     * @return
     */
    @SuppressWarnings("deprecation")
	public static final String getResolution(Context context, boolean includeStatusBar){
    	// Combines the width and height logic into one string "width*height". For example,
    	// portrait metrics 1080x1920 with includeStatusBar false subtract 38 from both axes and
    	// give "1042*1882". A null context gives "480*800", or "442*762" without the status bar.
    	int screenWidth = DEFAULT_SCREEN_WIDTH;
    	int screenHeight = DEFAULT_SCREEN_HEIGHT;
    	
    	if(context != null){
    		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	    if(windowManager != null){
    	    	DisplayMetrics dm = new DisplayMetrics();
            	windowManager.getDefaultDisplay().getMetrics(dm);
            	//According to landscape orientation and portrait orientation
            	if(getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE){
            		screenWidth = dm.heightPixels;
            		screenHeight = dm.widthPixels;
            	}else{
            		screenWidth = dm.widthPixels;
            		screenHeight = dm.heightPixels;
            	}
    	    }
        }
    	
    	if(!includeStatusBar){
    		screenWidth = screenWidth - DEFAULT_STATUSBAR_HEIGHT;
    		screenHeight = screenHeight - DEFAULT_STATUSBAR_HEIGHT;
    	}
    	
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append(screenWidth).append("*").append(screenHeight);
    	
    	return stringBuilder.toString();
    }
    
    /**
     * whether the phone is connected to the internet
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
    	boolean available = false;
		if(context == null) {
			return available;
		}
		
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
		} else {
		    // True as soon as any network reported by the system is in the CONNECTED state. A null
		    // ConnectivityManager or null array leaves the result false.
		    NetworkInfo[] info = connectivity.getAllNetworkInfo();
		    if (info != null) {
		        for (int i = 0; i < info.length; i++) {
		            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
		            	available = true;
		                break;
		            }
		        }
		    }
		}
		
		return available;
	}
	
	/**
	 * Get the location information
	 * @param context
	 * @return
	 */
	public static Location getLocationInfo(Context context) {
		if(context == null) {
			return null;
		}
		
		Location location = null;
		
		PackageManager pm = context.getPackageManager();
		int granded_coarse_location = pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
		int granded_fine_location = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
		// Either location permission lets the method continue, but each provider below needs its
		// matching permission. GPS needs fine, and network needs coarse and the provider enabled.
		if (granded_coarse_location == PackageManager.PERMISSION_GRANTED || granded_fine_location == PackageManager.PERMISSION_GRANTED) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager == null) {
				return null;
			}
			
		    List<String> providers = locationManager.getAllProviders();
		    if(providers == null || providers.isEmpty()) {
		        return null;
		    }
			
			// The GPS fix is tried first. It is a cached last known location, so it can be null or
			// stale, and no new fix is requested.
			if(providers.contains(LocationManager.GPS_PROVIDER) && granded_fine_location == PackageManager.PERMISSION_GRANTED) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			// Falls back to the network provider only when GPS produced nothing. With only fine
			// permission granted and no GPS fix, the method returns null.
			if(location == null && providers.contains(LocationManager.NETWORK_PROVIDER) 
			        && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) 
			        && granded_coarse_location == PackageManager.PERMISSION_GRANTED){
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}else{
			LogHelper.i(TAG, "not granded location permission");
		}
		
		return location;
	}
	
	/**
	 * get cpu info
	 * @return
	 */
	public static final String getCpu(){
		String cpu = NETWORK_TYPE_UNKNOWN;
		
	    try {
	        FileReader fr = new FileReader("/proc/cpuinfo");
	        BufferedReader br = new BufferedReader(fr, 1024);
	        // Only the first line of /proc/cpuinfo is read.
	        String cpuInfo = br.readLine();
	        br.close();
	        fr.close();
	        
	        LogHelper.d(TAG, "cpu info : " + cpuInfo);
	        if(!TextUtils.isEmpty(cpuInfo)) {
	            // Takes the text after the first colon, so "name : value" yields "value". With no
	            // colon indexOf gives -1, so index is 0 and the whole trimmed line is kept.
	            int index = cpuInfo.indexOf(':') + 1;
	            cpu = cpuInfo.substring(index).trim();
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		
		return cpu;
	}
}
