/*
 * Collects device, app and user-config values once at construction and turns them into HTTP
 * parameter lists for the ad server. The constructor stores the requested ad type and calls init,
 * which reads the base context through the helper utilities and copies fields from UserConfig;
 * after that, each getter only formats the stored fields, so values such as the timestamp reflect
 * construction time. getAdInfoRequestParams is the full list, getTestAdInfoRequestParams differs
 * only in the osv value, getTrackParams reuses the full list or sends a short install list, and
 * getSyncStrategyParams with getSyncHeader serve strategy sync. The round counter preqs and the
 * hashed Android id are static, so all instances share them.
 */
package com.lorviren.ad;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.lorviren.UserConfig;
import com.lorviren.util.ApkUtil;
import com.lorviren.util.DroidHelper;
import com.dalvevan.beluga.net.HttpParameter;
import com.lorviren.util.SecurityUtil;

import java.util.ArrayList;

/**
 * 从服务端拉取广告模块使用的参数
 * <p></p>
 * 使用示例：<br/>
 * RequestParams isi = new RequestParams(context,AdType.ALL,userConfig);<br/>
 * ArrayList<HttpParameter> params=isi.getAdInfoRequestParams();<br/>
 * <p></p>
 * 参数说明：<br/>
 * sdkv:sdk version,<br/>
 * preqs:请求的轮次,<br/>
 * pid:(publisher id)开发者Id,<br/>
 * app_id:宿主app id,<br/>
 * isu:android id 的 md5,<br/>
 * os:4:android,<br/>
 * osv:(os version) $android.os.Build.VERSION.SDK_INT,<br/>
 * model:设备别名,<br/>
 * nt:(net type)网络类型,<br/>
 * no:运营商,<br/>
 * cc:(country code),<br/>
 * age:用户设置的年龄,<br/>
 * gender:用户设置的性别,<br/>
 * lat:纬度,<br/>
 * lon:经度,<br/>
 * kw:(keyword)关键字,<br/>
 * t:(time stamps),<br/>
 * pn:应用包名,<br/>
 * appv:(app version code)应用版本号,<br/>
 * ad_type:广告类型,<br/>
 * w:(screen width)screen width in pixels,<br/>
 * h:(screen height)screen height in pixels,<br/>
 * count:请求数量
 *
 */
class RequestParams extends ContextWrapper {
    /**
     * sdk version, sent with param preqs
     */
    private static final String sdkVersion = "1.1";
    private static final int OS_TYPE = 4;

    /**
     * Static, so each new instance overwrites the value every other instance sends when its init
     * runs; it holds the MD5 string of the Android id, not the raw id.
     */
    private static String androidId = "";
    private static final int OS_VERSION = Build.VERSION.SDK_INT;
    private static final String model = Build.MODEL;

    /**
     * Query keys sent to the server; their meanings are listed in the class comment, and renaming
     * one changes what the server receives.
     */
    private final static String KEY_SDK_VERSION = "sdkv";
    private final static String KEY_PREQS = "preqs";
    private final static String KEY_PUBLISHER_ID = "pid";
    private final static String KEY_APP_ID = "app_id";
    private final static String KEY_ANDROID_ID = "isu";
    private final static String KEY_OS_TYPE = "os";
    private final static String KEY_OS_VERSION = "osv";
    private final static String KEY_MODEL = "model";
    private final static String KEY_NET_TYPE = "nt";
    private final static String KEY_NETWORK_OPERATOR = "no";
    private final static String KEY_COUNTRY_CODE = "cc";
    private final static String KEY_AGE = "age";
    private final static String KEY_GENDER = "gender";
    private final static String KEY_LATITUDE = "lat";
    private final static String KEY_LONGITUDE = "lon";
    private final static String KEY_KEYWORD = "kw";
    private final static String KEY_TIMESTAMP = "t";
    private final static String KEY_ADTYPE = "ad_type";
    private final static String KEY_VERSIONCODE = "appv";
    private final static String KEY_PACKAGENAME = "pn";
    private final static String KEY_WIDTH = "w";
    private final static String KEY_HEIGHT = "h";
    private final static String KEY_COUNT = "count";

    private static final int DEFAULT_APP_VERSION_CODE = 1;

    private static final int DEFAULT_LATITUDE = 0;
    private static final int DEFAULT_LONGITUDE = 0;
    private static final int DEFAULT_PREQS = 0;

    /**
     * 表示请求广告的轮次
     **/
    private static int preqs = 0;


    /**
     * Empty until init copies them from UserConfig; they stay empty when the config is null.
     */
    private String publisherId = "";
    private String appId = "";

    //网络类型
    private int netType = 1;
    /**
     * init replaces a null or empty operator with "0", so after construction the no parameter is
     * not blank.
     */
    private String networkOperator = "";
    private int width;
    private int height;

    private String packageName = "";
    private int versionCode = DEFAULT_APP_VERSION_CODE;

    private final static int DEFAULT_AGE = 18;
    private static final int DEFAULT_GENDER = Model.Gender.UNKNOWN;

    /*用户配置信息 */
    private String keyword = "";
    /**
     * Age 18 and gender UNKNOWN (0) are what the server receives when no UserConfig was given.
     */
    private int age = DEFAULT_AGE;
    private int gender = DEFAULT_GENDER;
    /**
     * Ad-type mask from UserConfig, used only by getSyncStrategyParams; it can differ from adType,
     * which is the type of the current request, and stays 0 without a config.
     */
    private int adTypeOfSepc;

    private boolean testMode;
    private String country = "";
    private double latitude;
    private double longitude;
    /**
     * Captured once in init, so a parameter list built later still carries the construction time.
     */
    private long timeStamp;
    /**
     * request ads count.
     * include hot apps
     */
    private int count = 1;
    private final int REQUEST_HOTAPPS_COUNT = 50;

    /**
     * Type passed to the constructor and sent as ad_type; it can be a single flag or a mask.
     */
    private int adType;

    /**
     * 获取请求的轮次
     *
     * @return 请求的轮次
     */
    static int getPreqs() {
        // Static, so every instance sends the same round value; setPreqs affects lists built after
        // the call, not lists already returned.
        return preqs;
    }

    /**
     * 设置请求轮次的值
     *
     * @param preqs 请求轮次的值
     */
    static void setPreqs(final int preqs) {
        RequestParams.preqs = preqs;
    }

    RequestParams(Context base, int adType, UserConfig userConfig) {
        super(base);
        this.adType = adType;
        init(userConfig);
    }

    private void init(UserConfig userConfig) {
        Context context = getBaseContext();
        // Only the MD5 string is kept; no field stores the raw Android id.
        androidId = SecurityUtil.md5String(DroidHelper.getAndroidId(context));
        netType = DroidHelper.getNetworkType(context);
        networkOperator = DroidHelper.getNetworkOperator(context);
        if (TextUtils.isEmpty(networkOperator)) {
            networkOperator = "0";
        }
        country = DroidHelper.getCountry(context);
        width = DroidHelper.getScreenWidth(context, true);
        height = DroidHelper.getScreenHeight(context, true);
        // A null location leaves latitude and longitude at 0.0, so the server then receives
        // lat=0.0 and lon=0.0.
        Location location = DroidHelper.getLocationInfo(context);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        timeStamp = System.currentTimeMillis();
        packageName = ApkUtil.getPackageName(context);
        versionCode = ApkUtil.getVersionCode(context);

        // With a null config the user fields keep their defaults: empty publisher id, app id and
        // keyword, age 18, gender 0 and test mode off.
        if (userConfig != null) {
            publisherId = userConfig.getPublisherId();
            appId = userConfig.getAppId();
            keyword = userConfig.getKeyword();
            age = userConfig.getAge();
            gender = userConfig.getGender();
            testMode=userConfig.isTestMode();
            adTypeOfSepc=userConfig.getAdTypeOfSpec();
        }

        // Only an exact HOTAPPS value (4) raises count to 50; ALL (15), or any other type or mask,
        // keeps the default of 1.
        if(adType== Model.AdType.HOTAPPS){
            count = REQUEST_HOTAPPS_COUNT;
        }

    }

    /**
     * Builds the 23 parameters in a fixed order, turning every number into text with
     * String.valueOf, so a latitude of 0.0 is sent as "0.0". If building a parameter throws, the
     * stack trace is printed and the list built so far is returned, so callers can receive a
     * shorter list.
     */
    ArrayList<HttpParameter> getAdInfoRequestParams() {
        ArrayList<HttpParameter> list = new ArrayList<HttpParameter>();
        try {
            list.add(new HttpParameter(KEY_SDK_VERSION, String.valueOf(sdkVersion)));
            list.add(new HttpParameter(KEY_PREQS, String.valueOf(preqs)));
            list.add(new HttpParameter(KEY_PUBLISHER_ID, publisherId));
            list.add(new HttpParameter(KEY_APP_ID, appId));
            list.add(new HttpParameter(KEY_ANDROID_ID, androidId));
            list.add(new HttpParameter(KEY_OS_TYPE, String.valueOf(OS_TYPE)));
            list.add(new HttpParameter(KEY_OS_VERSION, String.valueOf(OS_VERSION)));
            list.add(new HttpParameter(KEY_MODEL, model));
            list.add(new HttpParameter(KEY_NET_TYPE, String.valueOf(netType)));
            list.add(new HttpParameter(KEY_NETWORK_OPERATOR, networkOperator));
            list.add(new HttpParameter(KEY_COUNTRY_CODE, country));
            list.add(new HttpParameter(KEY_AGE, String.valueOf(age)));
            list.add(new HttpParameter(KEY_GENDER, String.valueOf(gender)));
            list.add(new HttpParameter(KEY_LATITUDE, String.valueOf(latitude)));
            list.add(new HttpParameter(KEY_LONGITUDE, String.valueOf(longitude)));
            list.add(new HttpParameter(KEY_KEYWORD, keyword));
            list.add(new HttpParameter(KEY_TIMESTAMP, String.valueOf(timeStamp)));
            // String.valueOf turns a null package name into the text "null" instead of passing
            // null on.
            list.add(new HttpParameter(KEY_PACKAGENAME, String.valueOf(packageName)));
            list.add(new HttpParameter(KEY_VERSIONCODE, String.valueOf(versionCode)));
            list.add(new HttpParameter(KEY_ADTYPE, String.valueOf(adType)));
            list.add(new HttpParameter(KEY_WIDTH, String.valueOf(width)));
            list.add(new HttpParameter(KEY_HEIGHT, String.valueOf(height)));
            list.add(new HttpParameter(KEY_COUNT, String.valueOf(count)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same keys and order as getAdInfoRequestParams; the only difference is that osv carries the
     * fixed value 3 instead of the device SDK level.
     */
    ArrayList<HttpParameter> getTestAdInfoRequestParams() {
        ArrayList<HttpParameter> list = new ArrayList<HttpParameter>();
        try {
            list.add(new HttpParameter(KEY_SDK_VERSION, String.valueOf(sdkVersion)));
            list.add(new HttpParameter(KEY_PREQS, String.valueOf(preqs)));
            list.add(new HttpParameter(KEY_PUBLISHER_ID, publisherId));
            list.add(new HttpParameter(KEY_APP_ID, appId));
            list.add(new HttpParameter(KEY_ANDROID_ID, androidId));
            list.add(new HttpParameter(KEY_OS_TYPE, String.valueOf(OS_TYPE)));
            list.add(new HttpParameter(KEY_OS_VERSION, String.valueOf(3)));
            list.add(new HttpParameter(KEY_MODEL, model));
            list.add(new HttpParameter(KEY_NET_TYPE, String.valueOf(netType)));
            list.add(new HttpParameter(KEY_NETWORK_OPERATOR, networkOperator));
            list.add(new HttpParameter(KEY_COUNTRY_CODE, country));
            list.add(new HttpParameter(KEY_AGE, String.valueOf(age)));
            list.add(new HttpParameter(KEY_GENDER, String.valueOf(gender)));
            list.add(new HttpParameter(KEY_LATITUDE, String.valueOf(latitude)));
            list.add(new HttpParameter(KEY_LONGITUDE, String.valueOf(longitude)));
            list.add(new HttpParameter(KEY_KEYWORD, keyword));
            list.add(new HttpParameter(KEY_TIMESTAMP, String.valueOf(timeStamp)));
            list.add(new HttpParameter(KEY_PACKAGENAME, String.valueOf(packageName)));
            list.add(new HttpParameter(KEY_VERSIONCODE, String.valueOf(versionCode)));
            list.add(new HttpParameter(KEY_ADTYPE, String.valueOf(adType)));
            list.add(new HttpParameter(KEY_WIDTH, String.valueOf(width)));
            list.add(new HttpParameter(KEY_HEIGHT, String.valueOf(height)));
            list.add(new HttpParameter(KEY_COUNT, String.valueOf(count)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * track params for the given action
     *
     * @param action {@link TrackEvent#ACTION_IMPRESSTION} ,{@link TrackEvent#ACTION_CLICK}，{@link TrackEvent#ACTION_INSTALLED}
     * @param value  package name, sent as app id for installed events
     * @return params
     */
    ArrayList<HttpParameter> getTrackParams(int action,final String value){
        ArrayList<HttpParameter> params=new ArrayList<HttpParameter>();
        try {
            // Install events send only two values, and app_id carries the given package name
            // instead of the configured app id.
            if(action==TrackEvent.ACTION_INSTALLED){
                params.add(new HttpParameter(KEY_APP_ID, value));
                params.add(new HttpParameter(KEY_ANDROID_ID, androidId));
            }else if(action==TrackEvent.ACTION_IMPRESSTION||action==TrackEvent.ACTION_CLICK){
                // Impressions and clicks reuse the full request list; any other action code
                // matches neither branch and yields an empty list.
                params.addAll(getAdInfoRequestParams());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Strategy sync sends only three values, and ad_type here comes from the config mask
     * adTypeOfSepc, not from the type given to the constructor.
     */
    ArrayList<HttpParameter> getSyncStrategyParams(){
        ArrayList<HttpParameter> params=new ArrayList<HttpParameter>();
        params.add(new HttpParameter(KEY_APP_ID,appId));
        params.add(new HttpParameter(KEY_ANDROID_ID,androidId));
        params.add(new HttpParameter(KEY_ADTYPE, String.valueOf(adTypeOfSepc)));
        return params;
    }

    ArrayList<HttpParameter> getSyncHeader(){
        ArrayList<HttpParameter> headers=new ArrayList<HttpParameter>();
        // Test mode travels as a test-mode header with value 1, or 0 when off, rather than as a
        // query parameter.
        int mode= testMode?1:0;
        headers.add(new HttpParameter("test-mode",String.valueOf(mode)));
        return headers;
    }
}
