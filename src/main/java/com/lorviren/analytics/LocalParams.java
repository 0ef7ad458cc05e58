/*
 * Gathers device and app facts once, at construction, and turns them into the header object sent
 * with each batch of tracked events. The constructor runs init, which reads everything through the
 * helper utilities and the user config. Only init assigns these fields, so values such as network
 * type or location show the moment the object was built. asJsonObject maps each field to a short
 * JSON key, and asString returns that object as text.
 */
package com.lorviren.analytics;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.lorviren.LorviRen;
import com.lorviren.UserConfig;
import com.lorviren.util.ApkUtil;
import com.lorviren.util.DroidHelper;
import com.lorviren.util.LogHelper;
import com.lorviren.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

class LocalParams {
	private static final String TAG = LocalParams.class.getSimpleName();
	
	//@key=android id 
	private static final String KEY_ANDROID_ID = "isu";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_CHANNEL = "chn";
	private static final String KEY_COUNTRY_CODE = "cc";
	private static final String KEY_CPU = "cpu";
	private static final String KEY_DEVICE_ID = "did";
	private static final String KEY_LANGUAGE = "lang";
	private static final String KEY_LATITUDE = "lat";
	private static final String KEY_LONGITUDE = "lon";
	private static final String KEY_MODEL = "model";
	private static final String KEY_NETWORK_OPERATOR = "no";
	private static final String KEY_NETWORK_TYPE = "nt";
	private static final String KEY_OS_TYPE = "os";
	private static final String KEY_OS_VERSION = "osv";
	//@key=package name
	private static final String KEY_PACKAGENAME = "pn";
	//@key=app version name
	private static final String KEY_VERSION_NAME = "appvn";
	//@key=app version code
	private static final String KEY_VERSION_CODE = "appvc";
	//@key=app sdk version
	private static final String KEY_SDK_VERSION = "sdkv";
	private static final String KEY_RESOLUTION = "res";
	
	private String androidId;
	private int networkType;
	private String networkOperator;
	private String countryCode;
	private String language;
	private String packageName;
	private String versionName;
	private int versionCode;
	private double latitude = 0;
	private double longitude = 0;
	private String resolution;
	
	
	private String appId;
	private String channel;
	private String deviceId;
	private String cpu;
	
	private String sdkVersion = "1.1";
	private String osType = "Android";
	private String osVersion = Build.VERSION.RELEASE;
	private String model = Build.MODEL;
	

	public LocalParams(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		// With a null context every field read here keeps its default: null strings, and 0 for
		// network type, version code and coordinates.
		if(context != null) {
			androidId = SecurityUtil.md5String(DroidHelper.getAndroidId(context));
			networkType = DroidHelper.getNetworkType(context);
			networkOperator = DroidHelper.getNetworkOperator(context);
			countryCode = DroidHelper.getCountry(context);
			language = DroidHelper.getLanguage(context);
			packageName = ApkUtil.getPackageName(context);
			versionName = ApkUtil.getVersionName(context);
			versionCode = ApkUtil.getVersionCode(context);
			
			Location location = DroidHelper.getLocationInfo(context);
			// Without a location fix both coordinates stay 0, and the header then reports "0.0"
			// for each.
			if(location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			
			resolution = DroidHelper.getResolution(context, true);
			
			deviceId = DroidHelper.getDeviceId(context);
			cpu = DroidHelper.getCpuInfo();
			
			// With no user config, app id and channel stay null and are logged as null.
			UserConfig userConfig = LorviRen.getUserConfig();
			if(userConfig != null) {
				appId = userConfig.getAppId();
				channel = userConfig.getAnalyticsChannel();
			}
			
			LogHelper.d(TAG, "app id : " + appId);
			LogHelper.d(TAG, "channel : " + channel);
		}
	}
	

	public String asString() {
		JSONObject json = asJsonObject();
		// asJsonObject never returns null, so this always yields text.
		return json == null ? null : json.toString();
	}
	

	public JSONObject asJsonObject() {
		JSONObject json = new JSONObject();
		
		try {
			// JSONObject.put with a null value removes the key, so a field left null by init is
			// left out of the header.
			json.put(KEY_ANDROID_ID, androidId);
			json.put(KEY_APP_ID, appId);
			json.put(KEY_CHANNEL, channel);
			json.put(KEY_COUNTRY_CODE, countryCode);
			json.put(KEY_CPU, cpu);
			json.put(KEY_DEVICE_ID, deviceId);
			json.put(KEY_LANGUAGE, language);
			// Numbers go out as strings; for example a network type of 1 becomes "1" and a
			// latitude of 12.5 becomes "12.5".
			json.put(KEY_LATITUDE, String.valueOf(latitude));
			json.put(KEY_LONGITUDE, String.valueOf(longitude));
			json.put(KEY_MODEL, model);
			json.put(KEY_NETWORK_OPERATOR, networkOperator);
			json.put(KEY_NETWORK_TYPE, String.valueOf(networkType));
			json.put(KEY_OS_TYPE, osType);
			json.put(KEY_OS_VERSION, osVersion);
			json.put(KEY_PACKAGENAME, packageName);
			json.put(KEY_VERSION_NAME, versionName);
			json.put(KEY_VERSION_CODE, String.valueOf(versionCode));
			json.put(KEY_SDK_VERSION, sdkVersion);
		    json.put(KEY_RESOLUTION, resolution);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}
