/*
 * Collects the values sent with the SDK's HTTP requests and returns them as lists of HttpParameter
 * name/value pairs. The constructor reads device data, the app's package and version, and the
 * AdManager user config once, and stores them in fields. The getter methods then package those
 * fields for ad info, tracking, strategy sync and the test-mode header. Because of this, the "t"
 * value and the location are the ones at construction time, not at send time. uniqueId and preqs
 * are static, so all instances share them and each new instance rewrites uniqueId.
 */
package com.dalvevan.beluga.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.net.HttpParameter;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.SecurityUtil;

import java.util.ArrayList;

/**
 * 本类体现了客户端所有请求参数
 * 
 */
public class RequestParams extends ContextWrapper {

    /**
     * Publisher, app, keyword, age, gender and test mode keep these defaults when AdManager
     * returns no user config.
     */
    private String publisherId = "";
    private String appId = "";

    /**
     * Static and reassigned by every constructor call, so all instances send the most recently
     * computed value.
     */
    private static String uniqueId = "";
    private int networkType = 1;
    private String networkOperator = "";
    private String country = "";
    /**
     * 18 and 0 are sent only when no user config is available; 0 is Gender.UNKNOWN.
     */
    private int age = 18;
    private int gender = 0;
    private boolean testMode = false;
    /**
     * These stay 0.0 when no location is available, so the request then carries "0.0" for both
     * "lat" and "lon".
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String keyword = "";
    private long timestamp = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int adType = 0;

    /**
     * Request counter shared by all instances. It changes only through setPreqs and is read when
     * each list is built, not when the instance is built.
     */
    private static int preqs = 0;

    /**
     * Read once at class load from the platform build info.
     */
    private static final int osVersion = Build.VERSION.SDK_INT;
    private static final String deviceModel = Build.MODEL;

    private String packageName = "";
    private int versionCode = 1;

    public RequestParams(Context context, int adType) {
        super(context);
        this.adType = adType;

        // getBaseContext returns the context passed to super, so every helper below reads from the
        // caller's context.
        Context appContext = getBaseContext();

        // Only the MD5 hash of the Android ID is kept, never the raw ID.
        uniqueId = SecurityUtil.md5String(DroidHelper.getAndroidId(appContext));
        networkType = DroidHelper.getNetworkType(appContext);
        networkOperator = DroidHelper.getNetworkOperator(appContext);
        // TextUtils.isEmpty is true for both null and "", so the "no" parameter is never null or
        // empty; it is "0" at minimum.
        if (TextUtils.isEmpty(networkOperator)) {
            networkOperator = "0";
        }
        country = DroidHelper.getCountry(appContext);
        screenWidth = DroidHelper.getScreenWidth(appContext, true);
        screenHeight = DroidHelper.getScreenHeight(appContext, true);

        Location location = DroidHelper.getLocationInfo(appContext);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        timestamp = System.currentTimeMillis();

        packageName = ApkUtil.getPackageName(appContext);
        versionCode = ApkUtil.getVersionCode(appContext);

        // 公共设置项
        UserConfig config = AdManager.getUserConfig();

        // Only this block depends on the user config. Everything above comes from the device and
        // app and is filled in even when the config is missing.
        if (config != null) {
            publisherId = config.getPublisherId();
            appId = config.getAppId();
            keyword = config.getKeyword();
            age = config.getAge();
            gender = config.getGender();
            testMode = config.isTestMode();
        }
    }

    public synchronized boolean isTestMode() {
        return testMode;
    }

    public synchronized static int getPreqs() {
        return preqs;
    }

    public static void setPreqs(int preq) {
        preqs = preq;
    }

    /**
     * Builds 22 parameters in a fixed order. If a step throws, the exception is printed and the
     * list is returned with the entries added so far.
     */
    public ArrayList getAdInfoRequestParams() {
        ArrayList params = new ArrayList();
        try {
        	params.add(new HttpParameter("sdkv", SDKPlatform.VERSION_TAG));
            params.add(new HttpParameter("preqs", String.valueOf(preqs)));

            params.add(new HttpParameter("pid", publisherId));
            params.add(new HttpParameter("app_id", appId));

            params.add(new HttpParameter("isu", uniqueId));// Individual Unique
                                                           // ID

            params.add(new HttpParameter("os", String.valueOf(4)));
            params.add(new HttpParameter("osv", String.valueOf(osVersion)));
            params.add(new HttpParameter("model", deviceModel));

            params.add(new HttpParameter("nt", String.valueOf(networkType)));
            params.add(new HttpParameter("no", networkOperator));
            params.add(new HttpParameter("cc", country));

            params.add(new HttpParameter("age", String.valueOf(age)));
            params.add(new HttpParameter("gender", String.valueOf(gender)));

            params.add(new HttpParameter("lat", String.valueOf(latitude)));// latitude
            params.add(new HttpParameter("lon", String.valueOf(longitude)));// longitude

            params.add(new HttpParameter("kw", keyword));
            params.add(new HttpParameter("t", String.valueOf(timestamp)));

            params.add(new HttpParameter("pn", String.valueOf(packageName)));// package
                                                                             // name
            params.add(new HttpParameter("appv", String.valueOf(versionCode)));// app
                                                                               // version

            params.add(new HttpParameter("ad_type", String.valueOf(adType)));
            params.add(new HttpParameter("w", String.valueOf(screenWidth)));
            params.add(new HttpParameter("h", String.valueOf(screenHeight)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }
    
    /**
     * Same 22 names in the same order as getAdInfoRequestParams. The only difference is that osv
     * is the fixed value 3 instead of the device's SDK level.
     */
    public ArrayList getTestAdInfoRequestParams() {
    	ArrayList params = new ArrayList();
    	try {
    		params.add(new HttpParameter("sdkv", SDKPlatform.VERSION_TAG));
    		params.add(new HttpParameter("preqs", String.valueOf(preqs)));

    		params.add(new HttpParameter("pid", publisherId));
    		params.add(new HttpParameter("app_id", appId));

    		params.add(new HttpParameter("isu", uniqueId));// Individual Unique
    		// ID

    		params.add(new HttpParameter("os", String.valueOf(4)));
    		params.add(new HttpParameter("osv", String.valueOf(0x03)));
    		params.add(new HttpParameter("model", deviceModel));

    		params.add(new HttpParameter("nt", String.valueOf(networkType)));
    		params.add(new HttpParameter("no", networkOperator));
    		params.add(new HttpParameter("cc", country));

    		params.add(new HttpParameter("age", String.valueOf(age)));
    		params.add(new HttpParameter("gender", String.valueOf(gender)));

    		params.add(new HttpParameter("lat", String.valueOf(latitude)));// latitude
    		params.add(new HttpParameter("lon", String.valueOf(longitude)));// longitude

    		params.add(new HttpParameter("kw", keyword));
    		params.add(new HttpParameter("t", String.valueOf(timestamp)));

    		params.add(new HttpParameter("pn", String.valueOf(packageName)));// package
    		// name
    		params.add(new HttpParameter("appv", String.valueOf(versionCode)));// app
    		// version

    		params.add(new HttpParameter("ad_type", String.valueOf(adType)));
    		params.add(new HttpParameter("w", String.valueOf(screenWidth)));
    		params.add(new HttpParameter("h", String.valueOf(screenHeight)));

    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return params;
    }

    /**
     * 在此只关注哪些跟追踪有关的参数即可。
     * 
     * @param action
     * @param packageName
     * @return
     */
    public ArrayList getTrackParams(int action, String packageName) {
        // ACTION_INSTALLED sends only the package-name argument as app_id plus isu; this argument
        // shadows the packageName field. Impression and click send the full ad-info list. Any
        // other action returns an empty list.
        ArrayList params = new ArrayList();
        try {
            if (action == TrackerHelper.ACTION_INSTALLED) {
                params.add(new HttpParameter("app_id", packageName));
                params.add(new HttpParameter("isu", uniqueId));// Individual
                                                               // Unique ID
            } else if (action == TrackerHelper.ACTION_IMPRESSTION || action == TrackerHelper.ACTION_CLICK) {
                params.addAll(getAdInfoRequestParams());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 同步策略运行期间向服务器请求的数据
     * 
     * @return
     */

    public ArrayList getSyncStrategyParams() {
        // Reads the user config again here instead of using the stored fields. ad_type comes from
        // config.getAdType(), not from this instance's adType.
        ArrayList params = new ArrayList();
        UserConfig config = AdManager.getUserConfig();
        // app id
        params.add(new HttpParameter("app_id", config.getAppId()));
        // device unique id
        params.add(new HttpParameter("isu", uniqueId));
        // ad type
        params.add(new HttpParameter("ad_type", String.valueOf(config.getAdType())));
        return params;
    }

    /**
     * Returns a one-element list whose "test-mode" value is "1" when testMode is true and "0"
     * otherwise.
     */
    public ArrayList getSyncHeader() {

        ArrayList params = new ArrayList();
        int testMode_value = 0;
        if (testMode) {
            testMode_value = 1;
        }
        params.add(new HttpParameter("test-mode", String.valueOf(testMode_value)));

        return params;

    }

}
