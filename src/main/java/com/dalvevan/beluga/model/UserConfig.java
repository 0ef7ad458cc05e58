package com.dalvevan.beluga.model;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * This class describes all of Beluga user's configurations.
 */
public class UserConfig {

    public final static String KEY_PUBLISHER_ID = "pid";
    public final static String KEY_APP_ID = "app_id";
    public final static String KEY_KEYWORD = "kw";
    public final static String KEY_AGE = "age";
    public final static String KEY_GENDER = "gender";
    public final static String KEY_TEST_MODE = "test-mode";
    public final static String KEY_ADTYPE = "ad_type";

    private String publisherId;
    private String appId;

    private int age = 18;
    private int gender = Model.Gender.UNKNOWN;

    private boolean testMode = false;

    private String keyword;
    private boolean openSplashWindow = false;
    private boolean openHotApps = false;
    private boolean openPushNotification = false;
    private boolean openBanner = false;
    // bit flags of Model.AdType
    private int adType;
    public final static String SEMICOLON = ";";

    public UserConfig() {
        publisherId = "";
        appId = "";
        keyword = "";
        adType = Model.AdType.UNKNOWN;
    }

    /**
     * get the current application's id
     */
    public synchronized String getAppId() {
        return appId;
    }

    /**
     * set the current application's id
     * 
     * @param appId
     */
    public synchronized void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * get the publisher id
     */
    public synchronized String getPublisherId() {
        return publisherId;
    }

    /**
     * set the publisher id
     * 
     * @param publisherId
     */
    public synchronized void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    /**
     * get the user's age
     */
    public synchronized int getAge() {
        return age;
    }

    /**
     * set the user's age
     * 
     * @param age
     */
    public synchronized void setAge(int age) {
        this.age = age;
    }

    /**
     * get the user's gender, which is unknown by default
     * 
     * @return the user's gender
     */
    public synchronized int getGender() {
        return gender;
    }

    /**
     * set the user's gender
     * 
     * @param gender
     */
    public synchronized void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * get the user's keyword
     */
    public synchronized String getKeyword() {
        return keyword;
    }

    /**
     * set the user's keyword
     * 
     * @param keywords User keywords, only the first 10 are used
     */
    public synchronized void setKeyword(List keywords) {
        if (keywords != null && keywords.size() > 0) {
            int size = keywords.size() < 10 ? keywords.size() : 10;

            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < size; i++) {
                buff.append((String) keywords.get(i));
                if (i < (size - 1)) {
                    buff.append(SEMICOLON);
                }
            }

            this.keyword = buff.toString();

        }
    }

    /**
     * judge if to open splash window.
     */
    public synchronized boolean isOpenSplashWindow() {
        return openSplashWindow;
    }

    /**
     * set to open splash window.
     */
    public synchronized void setOpenSplashWindow(boolean openSplashWindow) {
        this.openSplashWindow = openSplashWindow;
        if (this.openSplashWindow) {
            adType |= Model.AdType.SPLASHWINDOW;
        } else {
            adType &= ~Model.AdType.SPLASHWINDOW;
        }
    }

    /**
     * judge if to open hot apps.
     */
    public synchronized boolean isOpenHotApps() {
        return openHotApps;
    }

    /**
     * set to open hot apps.
     */
    public synchronized void setOpenHotApps(boolean openHotApps) {
        this.openHotApps = openHotApps;
        if (this.openHotApps) {
            adType |= Model.AdType.HOTAPPS;
        } else {
            adType &= ~Model.AdType.HOTAPPS;
        }
    }

    /**
     * judge if to open push notification.
     */
    public synchronized boolean isOpenPushNotification() {
        return openPushNotification;
    }

    /**
     * set to open push notification.
     */
    public synchronized void setOpenPushNotification(boolean openPushNotification) {
        this.openPushNotification = openPushNotification;
        if (this.openPushNotification) {
            adType |= Model.AdType.PUSHNOTIFICATION;
        } else {
            adType &= ~Model.AdType.PUSHNOTIFICATION;
        }
    }

    /**
     * judge if to open banner.
     */
    public synchronized boolean isOpenBanner() {
        return openBanner;
    }

    /**
     * set to open banner.
     */
    public synchronized void setOpenBanner(boolean openBanner) {
        this.openBanner = openBanner;
        if (this.openBanner) {
            adType |= Model.AdType.BANNER;
        } else {
            adType &= ~Model.AdType.BANNER;
        }
    }

    /**
     * get the current adtype
     * 
     * @return current adtype
     */
    public synchronized int getAdType() {
        return adType;
    }

    /**
     * set the adtype that can be displayed in the current application.
     * 
     * @param adType
     */
    public synchronized void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * is the current mode is test mode?
     */
    public synchronized boolean isTestMode() {
        return testMode;
    }

    /**
     * set test mode.
     * 
     * @param testMode
     */
    public synchronized void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * used for convertting the object to json string. current method doesn't provide other
     * parameters.
     * 
     * @return json string, or null on error
     */
    public String asJsonString() {
        String ret = null;
        try {

            JSONObject json = new JSONObject();
            json.put(KEY_PUBLISHER_ID, publisherId);
            json.put(KEY_APP_ID, appId);

            json.put(KEY_KEYWORD, keyword);
            json.put(KEY_AGE, age);
            json.put(KEY_GENDER, gender);
            json.put(KEY_ADTYPE, adType);
            json.put(KEY_TEST_MODE, testMode);
            ret = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * try to parse the UserConfig using json declaration.
     * 
     * @param json A legal json string is required.
     * @return the parsed config, or null if the string is empty or invalid
     */
    public static UserConfig parse(String json) {
        UserConfig ret = null;
        if (!TextUtils.isEmpty(json)) {

            try {

                JSONObject obj = new JSONObject(json);
                UserConfig config = new UserConfig();
                config.publisherId = obj.optString(KEY_PUBLISHER_ID);
                config.appId = obj.optString(KEY_APP_ID);
                config.keyword = obj.optString(KEY_KEYWORD);
                config.age = obj.optInt(KEY_AGE);
                config.gender = obj.optInt(KEY_GENDER);
                config.adType = obj.optInt(KEY_ADTYPE);
                config.testMode = obj.optBoolean(KEY_TEST_MODE);

                ret = config;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

}
