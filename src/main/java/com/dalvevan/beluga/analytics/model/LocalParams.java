/*
 * Gathers device and app details once (hashed Android ID, network, locale, package version,
 * location, screen resolution, CPU and manifest metadata) and renders them as a flat JSON object
 * of short keys. It is a process-wide singleton: initialize must run before getInstance, which
 * otherwise throws IllegalStateException. All values are read in the constructor, so later device
 * changes such as a new network type or location are not reflected, because no second instance is
 * ever created.
 */
package com.dalvevan.beluga.analytics.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.dalvevan.beluga.analytics.util.ApkUtil;
import com.dalvevan.beluga.analytics.util.DroidHelper;
import com.dalvevan.beluga.analytics.util.LogHelper;
import com.dalvevan.beluga.analytics.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalParams {
    /**
     * Set only by the first initialize call; later calls keep the first instance, even when they
     * pass a different Context.
     */
    private static LocalParams sInstance;
    private static final String TAG = LocalParams.class.getSimpleName();
    private Context mContext;

    /**
     * These four fields are filled at construction and reported unchanged under the sdkv, os, osv
     * and model keys.
     */
    private String sdkVersion = "1.0.4";
    private String osType = "Android";
    private String osVersion = Build.VERSION.RELEASE;
    private String model = Build.MODEL;


    //应用ID
    private static final String KEY_BELUGA_APPID = "BELUGA_APPID";
    //Android_ID的md5值
    private static final String KEY_ANDROID_ID = "isu";
    //发行渠道
    private static final String KEY_CHANNEL = "chn";
    //国家码
    private static final String KEY_COUNTRY_CODE = "cc";
    //CPU信息
    private static final String KEY_CPU = "cpu";
    //语言
    private static final String KEY_LANGUAGE = "lang";
    //纬度
    private static final String KEY_LATITUDE = "lat";
    //经度
    private static final String KEY_LONGITUDE = "lon";
    //网络类型
    private static final String KEY_NETWORK_TYPE = "nt";
    //运营商信息
    private static final String KEY_NETWORK_OPERATOR = "no";
    //包名
    private static final String KEY_PACKAGENAME = "pn";
    //应用versionName
    private static final String KEY_VERSION_NAME = "appvn";
    //应用versionCode
    private static final String KEY_VERSION_CODE = "appvc";
    //sdk版本号
    private static final String KEY_SDK_VERSION = "sdkv";
    //屏幕分辨率
    private static final String KEY_RESOLUTION = "res";
    //appId
    private static final String KEY_APP_ID = "app_id";
    //设备ID
    private static final String KEY_DEVICE_ID = "did";
    // 系统类型
    private static final String KEY_OS_TYPE = "os";
    //系统版本
    private static final String KEY_OS_VERSION = "osv";
    //设备型号
    private static final String KEY_MODEL = "model";
    //METADATA String
    private static final String KEY_BELUGA_CHANNEL = "BELUGA_CHANNEL";

    private String appId;
    private String androidId;
    private String channel;
    private String countryCode;
    private String cpu;
    private String deviceId;
    private String language;
    /**
     * Remain 0.0 when no location is available, and are then reported as the string "0.0".
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private String networkType;
    private String networkOperator;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String resolution;

    private LocalParams(Context context) {
        mContext = context;
        init();
    }

    public static void initialize(Context context) {
        LogHelper.i(TAG, "initialize ...");
        // Creates the instance only once; the Context passed in is held by the static instance and
        // used by init.
        if (sInstance == null) {
            sInstance = new LocalParams(context);
        }
    }

    public static LocalParams getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("initialize must be call before .");
        }
        return sInstance;
    }

    private void init() {
        // With a null Context nothing is collected, so every field except the build and SDK values
        // stays null or zero.
        if (mContext != null) {
            // The Android ID is stored only as its MD5 hash from SecurityUtil and is sent under
            // the isu key.
            androidId = SecurityUtil.md5String(DroidHelper.getAndroidId(mContext));
            networkType = DroidHelper.getNetworkType(mContext);
            networkOperator = DroidHelper.getNetworkOperator(mContext);
            countryCode = DroidHelper.getCountry(mContext);
            language = DroidHelper.getLanguage(mContext);
            packageName = ApkUtil.getPackageName(mContext);
            versionName = ApkUtil.getVersionName(mContext);
            versionCode = ApkUtil.getVersionCode(mContext);

            Location location = DroidHelper.getLocationInfo(mContext);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            resolution = DroidHelper.getResolution(mContext, true);

            deviceId = DroidHelper.getDeviceId(mContext);
            cpu = DroidHelper.getCpu();

            try {
                // Reads BELUGA_APPID and BELUGA_CHANNEL from the application's manifest meta-data.
                // If the lookup fails or metaData is absent, the exception is swallowed and appId
                // and channel stay null.
                ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                appId = ai.metaData.getString(KEY_BELUGA_APPID);
                channel = ai.metaData.getString(KEY_BELUGA_CHANNEL);
                LogHelper.d(TAG, "app id : " + appId);
                LogHelper.d(TAG, "channel : " + channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String asString() {
        JSONObject json = asJsonObject();
        return json == null ? null : json.toString();
    }

    public JSONObject asJsonObject() {
        // Always returns a non-null object; if a put fails, the keys added before it stay in
        // place.
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_ANDROID_ID, androidId);
            json.put(KEY_APP_ID, appId);
            json.put(KEY_CHANNEL, channel);
            json.put(KEY_COUNTRY_CODE, countryCode);
            json.put(KEY_CPU, cpu);

            json.put(KEY_DEVICE_ID, deviceId);
            json.put(KEY_LANGUAGE, language);

            json.put(KEY_LATITUDE, String.valueOf(latitude));

            json.put(KEY_LONGITUDE, String.valueOf(longitude));
            json.put(KEY_MODEL, model);
            json.put(KEY_NETWORK_OPERATOR, networkOperator);
            // String.valueOf turns a null networkType into the text "null" rather than omitting
            // the key. The other nullable fields are dropped by org.json when null.
            json.put(KEY_NETWORK_TYPE, String.valueOf(networkType));
            json.put(KEY_OS_TYPE, osType);
            json.put(KEY_OS_VERSION, osVersion);
            json.put(KEY_PACKAGENAME, packageName);
            json.put(KEY_VERSION_NAME, versionName);
            // versionCode is sent as a string, so 12 becomes "12"; it is "0" when the Context was
            // null.
            json.put(KEY_VERSION_CODE, String.valueOf(versionCode));

            json.put(KEY_SDK_VERSION, sdkVersion);
            json.put(KEY_RESOLUTION, resolution);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
