/*
 * Keeps the SDK's process-wide state and the ad bookkeeping built on it. initialize stores the
 * application context and reads the WebView user agent, and most other methods quietly do nothing
 * or return a default until it has run. Server spec JSON goes through updateAdsSpec into
 * preferences, and getSpec reads it back for a type. getAvailableAdInfos parses ad JSON, drops ads
 * whose app is already installed and can queue missing images on DownloadService.
 * isNeedToShowSplashWindow limits how often a splash ad shows, using the period start time and
 * show count kept in preferences per ad type.
 */
package com.dalvevan.beluga.model.info;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.spec.PushNotificationSpec;
import com.dalvevan.beluga.model.spec.Spec;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadService;
import com.dalvevan.beluga.util.downloadhelper.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

    private static final String logTag = AdManager.class.getSimpleName();

    // time
    public static final long SECOND_MILLSIECOND = 1000;
    public static final long MINUTE_MILLSIECOND = 1000 * 60;
    public static final long HOUR_MILLSIECOND = 1000 * 60 * 60;
    /**
     * Time units in milliseconds; DAY_MILLSIECOND is 86,400,000, which still fits in an int, so
     * the int arithmetic here does not overflow.
     */
    public static final long DAY_MILLSIECOND = 1000 * 60 * 60 * 24;


    /**
     * The application context set by initialize; null until then, and nearly every method checks
     * it and falls back to a no-op or default result.
     */
    private static Context appContext;
    /**
     * Optional receiver for SDK events; the dispatch methods and deleteLocalAdInfo skip the
     * callback while it is null.
     */
    private static AdListener adListener;

    /**
     * Default WebView user agent captured during initialize; stays null before that call.
     */
    private static String userAgent = null;
    /**
     * Nothing in this class sets this to false, so getAvailableAdInfos always queues downloads for
     * ads whose resources are missing.
     */
    private static boolean autoDownloadRes = true;


    private static boolean enablePushVibrate = false;

    public static synchronized boolean isEnablePushVibrate() {
        return enablePushVibrate;
    }

    public static synchronized void setEnablePushVibrate(boolean enablePushVibrate) {
        AdManager.enablePushVibrate = enablePushVibrate;
    }

    /**
     * Returns null if initialize has not run yet.
     */
    public static synchronized String getUserAgent() {
        return userAgent;
    }


    /**
     * Sets whether to enable the sdk log.
     */
    public static void setDebugMode(boolean isDebug) {
        SDKPlatform.setDebugMode(isDebug);
    }


    /**
     * Initializes the SDK platform.
     *
     * @param context The context of the application.
     */
    public static void initialize(Context context) {
        // The context is checked before anything else, so a null argument leaves the earlier
        // appContext and userAgent unchanged.
        if (context != null) {
            appContext = context.getApplicationContext();
        } else {
            throw new IllegalArgumentException("context must not be null");
        }
        // init user agent
        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        userAgent = webSettings.getUserAgentString();
    }

    /**
     * Sets an AdListener to receive state change callbacks for the SDK platform.
     *
     * @param adListener The callback listener.
     */
    public static void setAdListener(AdListener adListener) {
        AdManager.adListener = adListener;
    }

    public static AdListener getAdListener() {
        return adListener;
    }

    public static synchronized boolean isAutoDownloadRes() {

        return autoDownloadRes;
    }

    /**
     * Each dispatch method forwards to the listener only when one is set and the message is
     * non-empty, so a null or "" message sends no callback at all.
     */
    public static final void dispatchSyncAdInfoFailedMessage(int ad_type, String message) {
        if (null != adListener && !TextUtils.isEmpty(message)) {
            adListener.syncAdInfoFailed(ad_type, message);
        }
    }

    public static final void dispatchSyncAdInfoSuccessedMessage(int ad_type, String message) {
        if (null != adListener && !TextUtils.isEmpty(message)) {
            adListener.syncAdInfoSuccessed(ad_type, message);
        }

    }

    public static final void dispatchShowAdsFailedMessage(int ad_type, String message) {
        if (null != adListener && !TextUtils.isEmpty(message)) {

            adListener.showAdsFailed(ad_type, message);
        }
    }

    public static final void dispatchShowAdsSuccessedMessage(int ad_type, String message) {
        if (null != adListener && !TextUtils.isEmpty(message)) {
            adListener.showAdsSuccessed(ad_type, message);
        }

    }


    /**
     * Persists the config as a JSON string; before initialize, or with a null config, the call
     * stores nothing.
     */
    public static void setUserConfig(UserConfig userConfig) {
        final Context context = appContext;
        if (null != context && null != userConfig) {
            PreferencesHelper.saveUserConfig(context, userConfig.asJsonString());
        }
    }

    /**
     * Parses whatever preferences hold under the application context, so the result depends on
     * what UserConfig.parse returns for a missing value.
     */
    public static UserConfig getUserConfig() {
        return UserConfig.parse(PreferencesHelper.getUserConfig(appContext));
    }

    public static boolean isTestMode() {
        UserConfig config = getUserConfig();
        // A missing config counts as test mode off.
        return null != config ? config.isTestMode() : false;
    }

    /**
     * Parses a JSON array of spec objects, each with an "ad_type", and saves one spec per entry. A
     * type the user config has enabled gets the server JSON, while a disabled splash or push type
     * gets a default spec in its place. Returns false for a null context, empty input or any parse
     * exception. Returns true once the loop finishes, whatever the single saves returned. An empty
     * array leaves the result false.
     */
    public static boolean updateAdsSpec(String adsSpecJsonFormat) {
        boolean isSuccessed = false;
        Context context = appContext;
        if (null != context && !TextUtils.isEmpty(adsSpecJsonFormat)) {
            try {
                JSONArray jsonArray = new JSONArray(adsSpecJsonFormat);
                if (null != jsonArray) {

                    if (jsonArray.length() > 0) {

                        // The user config's ad type acts as a bit mask of enabled types; with no
                        // config it stays UNKNOWN, and every type then takes the disabled branch.
                        int adType = Model.AdType.UNKNOWN;
                        UserConfig userConfig = getUserConfig();
                        if (null != userConfig) {
                            adType = userConfig.getAdType();
                        }

                        int length = jsonArray.length();

                        JSONObject specJSONObject;
                        int adTypeId;
                        Spec spec;
                        for (int index = 0; index < length; index++) {
                            specJSONObject = jsonArray.getJSONObject(index);
                            if (null != specJSONObject) {
                                adTypeId = specJSONObject.getInt("ad_type");
                                long currentTime = System.currentTimeMillis();
                                switch (adTypeId) {
                                    case Model.AdType.SPLASHWINDOW:
                                        // A mask bit test: if SPLASHWINDOW's bits are all set in
                                        // adType the server spec is kept, so a mask that holds
                                        // several types enables each of them.
                                        if ((adType & Model.AdType.SPLASHWINDOW) == Model.AdType.SPLASHWINDOW) {
                                            isSuccessed = saveAdSpec(specJSONObject.toString(), adTypeId);
                                            // Saving a fresh server splash spec also restarts the
                                            // show-rationing period at the current time, which
                                            // isNeedToShowSplashWindow measures days from.
                                            PreferencesHelper.savePeriodBeginTime(context, adTypeId, currentTime);
                                        } else {
                                            // fake spec
                                            spec = new SplashWindowSpec();
                                            // A default spec overwrites any earlier stored spec,
                                            // so a type switched off in the user config no longer
                                            // keeps the old server rules.
                                            isSuccessed = saveAdSpec(spec.asString(), adTypeId);

                                        }
                                        LogHelper.d(logTag, "splashwindow spec update successed : " + isSuccessed);
                                        break;
                                    case Model.AdType.PUSHNOTIFICATION:
                                        if ((adType & Model.AdType.PUSHNOTIFICATION) == Model.AdType.PUSHNOTIFICATION) {
                                            isSuccessed = saveAdSpec(specJSONObject.toString(), adTypeId);
                                        } else {
                                            spec = new PushNotificationSpec();
                                            isSuccessed = saveAdSpec(spec.asString(), adTypeId);
                                        }
                                        LogHelper.d(logTag, "push notification spec update successed : " + isSuccessed);
                                        break;

                                    case Model.AdType.HOTAPPS:
                                        if ((adType & Model.AdType.HOTAPPS) == Model.AdType.HOTAPPS) {
                                            isSuccessed = saveAdSpec(specJSONObject.toString(), adTypeId);
                                        }
                                        LogHelper.d(logTag, "HotAppsSpec spec update successed : " + isSuccessed);
                                        break;
                                }
                            }
                        }
                        // Reached only when every entry was processed without an exception, so
                        // per-entry save results do not affect the returned value.
                        isSuccessed = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                isSuccessed = false;
            }

        } else {
            LogHelper.e(logTag, "Param context or json is null");

        }

        return isSuccessed;
    }

    /**
     * Routes the JSON to the preference slot for the type; only splash and push have slots, so any
     * other type, or a missing context, returns false.
     */
    private static boolean saveAdSpec(String json, int ad_type) {
        boolean isSuccessed = false;
        Context context = appContext;
        if (null != context) {
            switch (ad_type) {
                case Model.AdType.SPLASHWINDOW:
                    isSuccessed = PreferencesHelper.saveSplashWindowSpec(context, json);
                    break;
                case Model.AdType.PUSHNOTIFICATION:
                    isSuccessed = PreferencesHelper.savePushNotificationSpec(context, json);
                    break;
            }
        }
        return isSuccessed;
    }


    /**
     * Reads the stored spec JSON for the type and parses it with that type's parser; other types
     * or a missing context give null.
     */
    public static Spec getSpec(int adType) {
        Context context = appContext;
        Spec result = null;
        String localSpecJson = null;
        LogHelper.e(logTag, " [getSpec] get local spec , adtype : " + adType);
        if (null != context) {
            switch (adType) {
                case Model.AdType.SPLASHWINDOW:
                    localSpecJson = PreferencesHelper.getSplashWindowSpec(context);
                    LogHelper.d(logTag, "[getSpec]" + "local splashwindow spec :" + localSpecJson);
                    result = SplashWindowSpec.parse(localSpecJson);
                    break;
                case Model.AdType.PUSHNOTIFICATION:
                    localSpecJson = PreferencesHelper.getPushNotificationSpec(context);
                    LogHelper.d(logTag, "[getSpec]" + "local push notification spec :" + localSpecJson);
                    result = PushNotificationSpec.parse(localSpecJson);
                    break;

            }
        } else {
            LogHelper.e(logTag, " [getSpec] context is null...");
        }

        return result;
    }


    /**
     * Only splash ads have a local ad-info slot, so other types, UNKNOWN or a null context all
     * return "".
     */
    public static String getLocalAdInfo(Context context, int ad_type) {
        LogHelper.d(logTag, "getLocalAdInfo ... ");
        LogHelper.d(logTag, "adtype : " + ad_type);

        String result = "";
        if (null != context && Model.AdType.UNKNOWN != ad_type) {
            switch (ad_type) {
                case Model.AdType.SPLASHWINDOW:
                    result = PreferencesHelper.getLocalSplashWindowAdInfo(context);
                    break;
            }
        } else {
            LogHelper.d(logTag, "params error .");
            LogHelper.d(logTag, "context is null : " + (null == context));
        }
        return result;
    }

    /**
     * The listener is told about the deletion for any non-UNKNOWN type with a valid context, even
     * when there is nothing to delete for that type and the result is false.
     */
    public static boolean deleteLocalAdInfo(Context context, int ad_type) {
        LogHelper.d(logTag, "[deleteLocalAdInfo] ... start");
        LogHelper.d(logTag, "[deleteLocalAdInfo] adtype : " + ad_type);
        boolean isSuccessed = false;
        if (null != context && Model.AdType.UNKNOWN != ad_type) {
            switch (ad_type) {
                case Model.AdType.SPLASHWINDOW:
                    isSuccessed = PreferencesHelper.deleteLocalSplashWindowAdInfo(context);
                    break;
            }

            if (null != AdManager.adListener) {
                AdManager.adListener.onLocalAdsDeleted(ad_type);
            }
        } else {
            LogHelper.d(logTag, "[deleteLocalAdInfo] params error .");
            LogHelper.d(logTag, "[deleteLocalAdInfo] context is null : " + (null == context));
        }
        return isSuccessed;
    }

    /**
     * Stores adInfo only for splash ads; the return value is the preference save result, or false
     * for other types and invalid parameters.
     */
    public static boolean saveLocalAdInfo(Context context, int ad_type, String adInfo) {

        LogHelper.d(logTag, "[saveLocalAdInfo] ... start ");
        LogHelper.d(logTag, "[saveLocalAdInfo] adtype : " + ad_type);
        LogHelper.d(logTag, "[saveLocalAdInfo] adInfo : " + adInfo);
        boolean isSuccessed = false;

        if (null != context && Model.AdType.UNKNOWN != ad_type) {
            switch (ad_type) {
                case Model.AdType.SPLASHWINDOW:
                    isSuccessed = PreferencesHelper.saveLocalSplashWindowAdInfo(context, adInfo);
                    break;
            }
            LogHelper.d(logTag, "[saveLocalAdInfo] save adinfo to local successed : " + isSuccessed);
        } else {

            LogHelper.d(logTag, "[saveLocalAdInfo] params error .");
            LogHelper.d(logTag, "[saveLocalAdInfo] context is null : " + (null == context));
        }

        return isSuccessed;
    }

    /**
     * Returns 0 when no time applies: non-splash types, UNKNOWN or a null context.
     */
    public static long getLocalAdInfoSyncTime(Context context, int ad_type) {
        LogHelper.d(logTag, "[getLocalAdInfoSyncTime] getLocalAdInfoSyncTime ... ");
        LogHelper.d(logTag, "[getLocalAdInfoSyncTime] adtype : " + ad_type);
        long time = 0;
        if (null != context && Model.AdType.UNKNOWN != ad_type) {
            switch (ad_type) {
                case Model.AdType.SPLASHWINDOW:
                    time = PreferencesHelper.getLocalSplashWindowAdInfoSyncTime(context);
                    break;
            }
        } else {
            LogHelper.d(logTag, "[getLocalAdInfoSyncTime] params error .");
            LogHelper.d(logTag, "[getLocalAdInfoSyncTime] context is null : " + (null == context));
        }

        return time;
    }

    /**
     * Hands the type and JSON to AdInfoParseFactory, which builds the list of AdInfo objects;
     * returns null when the guard blocks the parse.
     */
    private static ArrayList parseAdInfos(int ad_type, String infoJSON) {
        Context context = appContext;
        ArrayList<AdInfo> infos = null;
        if (null != context || !TextUtils.isEmpty(infoJSON)) {
            infos = new AdInfoParseFactory(ad_type, infoJSON).parseAdInfoList();
        }
        return infos;
    }

    /**
     * Returns the parsed ads that can still be shown, or null when the context is missing, the
     * JSON is empty or parsing yields nothing. Ads whose promoted package is installed are left
     * out; the rest are kept whether or not their images are cached. When autoDownloadRes is on,
     * the uncached ones are passed to appendDownloadTasks.
     */
    public static ArrayList getAvailableAdInfos(int ad_type, String infoJSON) {

        // Read once, so a single call acts on one consistent setting.
        boolean autoDownloadRes = AdManager.autoDownloadRes;
        ArrayList<AdInfo> availableAdInfos = null;
        Context context = appContext;
        if (null != context && !TextUtils.isEmpty(infoJSON)) {
            ArrayList<AdInfo> infos = parseAdInfos(ad_type, infoJSON);
            if (null != context && null != infos && infos.size() > 0) {
                availableAdInfos = new ArrayList<>();

                // -1: error, 0: app installed, 1: resources not downloaded, 2: resources downloaded
                int state;
                ArrayList<AdInfo> unpreparedAdInfos = new ArrayList<>();
                for (AdInfo adInfo : infos) {
                    LogHelper.d(logTag, "[isNeedToShowSplashWindow] ... start ");
                    if (null == context) {
                        LogHelper.e(logTag, "[isNeedToShowSplashWindow] context is null");
                        state = -1;
                    } else if (null == adInfo) {
                        LogHelper.e(logTag, "[isNeedToShowSplashWindow] adInfo is null");
                        state = -1;
                    } else {
                        String promotePackageName = adInfo.getPromotePackageName();
                        LogHelper.d(logTag, "[isNeedToShowSplashWindow] promote packagename : " + promotePackageName);
                        boolean installed = ApkUtil.isInstalled(context, adInfo.getPromotePackageName());
                        LogHelper.d(logTag, "[isNeedToShowSplashWindow] the package " + promotePackageName + " is installed .");
                        // An installed promoted app gets state 0, which keeps it out of the
                        // result, and the stored splash ad info is deleted, which also fires
                        // onLocalAdsDeleted.
                        if (installed) {
                            deleteLocalAdInfo(context, ad_type);
                            state = 0;
                        } else {
                            boolean isResAvailable = isAdResAvailable(adInfo, ad_type);
                            LogHelper.d(logTag, "[isNeedToShowSplashWindow] isAdsResFileAvailable : " + isResAvailable);
                            if (!isAdResAvailable(adInfo, ad_type)) {
                                state = 1;
                            } else {
                                state = 2;
                            }
                        }
                    }

                    LogHelper.d(logTag, "[getAvailableAdInfos] adinfo " + adInfo.getId() + "  state : " + state);
                    /*
                     * not downloaded yet: still offered, and queued for download
                     * */
                    if (state == 1) {
                        unpreparedAdInfos.add(adInfo);
                        availableAdInfos.add(adInfo);

                    } else if (state == 2) {

                        availableAdInfos.add(adInfo);

                    }


                }


                // All uncached ads are queued in one batch after the loop, so
                // DownloadService.start runs once per call.
                if (autoDownloadRes) {
                    appendDownloadTasks(unpreparedAdInfos, ad_type);
                }

            }
        }


        return availableAdInfos;

    }


    /**
     * Checks the cache for each resource the ad needs: both the skip-button and main images for
     * splash, the icon for push. A mismatched AdInfo subclass gives false; any other ad type
     * counts as available.
     */
    private static boolean isAdResAvailable(AdInfo adInfo, int ad_type) {
        boolean result = false;
        if (null == adInfo) {
            result = false;
        } else {
            result = true;
            switch (ad_type) {
                case Model.AdType.SPLASHWINDOW:
                    if (!(adInfo instanceof SplashWindowAdInfo)) {
                        result = false;
                    } else {
                        SplashWindowAdInfo splashAdInfo = (SplashWindowAdInfo) adInfo;
                        boolean isSkipBtnFileOK = CacheFileHelper.isCacheFileExist(splashAdInfo.getSkipImageUrl());
                        LogHelper.d(logTag, "[isAdsResFileAvailable]" + " skip button image file\u3000is OK:" + isSkipBtnFileOK);
                        boolean isAdsImageFileOK = CacheFileHelper.isCacheFileExist(splashAdInfo.getImageUrl());
                        LogHelper.d(logTag, "[isAdsResFileAvailable]" + " ad image file\u3000is OK:" + isAdsImageFileOK);
                        // The non-short-circuit & means both cache checks and their log lines have
                        // already run; the result is true only when both files exist.
                        result = isSkipBtnFileOK & isAdsImageFileOK;
                        LogHelper.d(logTag, "[isAdsResFileAvailable]" + " media file\u3000is OK:" + result);
                    }
                    break;
                case Model.AdType.PUSHNOTIFICATION:
                    if (!(adInfo instanceof PushNotificationAdInfo)) {
                        result = false;
                    } else {
                        PushNotificationAdInfo pushNotificationAdInfo = (PushNotificationAdInfo) adInfo;
                        result = CacheFileHelper.isCacheFileExist(pushNotificationAdInfo.getIconUrl());
                        LogHelper.d(logTag, "[isAdsResFileAvailable]" + " media file\u3000is OK:" + result);

                    }
                    break;
            }

        }

        return result;
    }

    /**
     * Decides whether a splash ad may show under the spec's quota of "times" shows per "days"
     * days. The count of whole days since the stored period start sets a cumulative show limit,
     * which is compared with the stored show count. Returns false without a context or spec. Once
     * the period runs out this method also moves the period start forward and resets the count to
     * 0.
     */
    public static boolean isNeedToShowSplashWindow(Spec spec) {

        LogHelper.d(logTag, "[isNeedToShowSplashWindow] ... start .");
        Context context = appContext;
        boolean isNeedToShow = false;
        if (null == context) {
            LogHelper.e(logTag, "[isNeedToShowSplashWindow] context is null");
        } else if (null == spec) {
            LogHelper.e(logTag, "[isNeedToShowSplashWindow] spec is null");
        } else {

            int adType = spec.getAdType();
            int days = spec.getDays();
            int times = spec.getTimes();
            LogHelper.d(logTag, "[isNeedToShowSplashWindow] spec : type " + adType + " ,days " + days + ", times " + times);
            // A zero or negative days or times value means no quota, and this also avoids dividing
            // by days below.
            if (days <= 0 || times <= 0) {
                isNeedToShow = true;
            } else {

                float average = ((float) times) / days;
                LogHelper.d(logTag, "[isNeedToShowSplashWindow] average : " + average);

                long currentTime = System.currentTimeMillis();
                long lastRecordTime = PreferencesHelper.getPeriodBeginTime(context, adType);
                LogHelper.d(logTag, "[isNeedToShowSplashWindow] currentTime : " + currentTime);
                LogHelper.d(logTag, "[isNeedToShowSplashWindow] lastRecordTime : " + lastRecordTime);

                // compute now passed days.
                int passedDay = (int) ((currentTime - lastRecordTime) / AdManager.DAY_MILLSIECOND);
                LogHelper.d(logTag, "[isNeedToShowSplashWindow] passedDay : " + passedDay);

                int period = 0;
                // update last record datetime and clear show times
                if (passedDay >= days) {
                    period = passedDay / days;
                    LogHelper.d(logTag, "[isNeedToShowSplashWindow] period : " + period);
                    // update last record date
                    lastRecordTime = lastRecordTime + (period * days) * DAY_MILLSIECOND;
                    LogHelper.d(logTag, "[isNeedToShowSplashWindow] update last record time : " + lastRecordTime);
                    PreferencesHelper.savePeriodBeginTime(context, adType, lastRecordTime);

                    // reset show times
                    passedDay = passedDay % days;
                    LogHelper.d(logTag, "[isNeedToShowSplashWindow] passedDay : " + passedDay);
                    PreferencesHelper.saveShowTimes(context, adType, 0);

                }


                int limitShowTime = 0;
                // The limit grows through the period. With times 6 and days 3, average is 2 and
                // the limit is (passedDay+1)*2, giving 2, 4 and 6. With times 5 and days 3,
                // average is about 1.667 and floor(passedDay*average+1) gives 1, 2 and 4, so one
                // show is always allowed on day 0.
                if (times % days == 0) {
                    // fixed show times.
                    limitShowTime = (int) ((passedDay + 1) * average);

                } else {

                    limitShowTime = (int) Math.floor((passedDay * average + 1));
                }


                LogHelper.d(logTag, "[isNeedToShowSplashWindow] limitShowTime : " + limitShowTime);
                // current show times
                int hadShowTimes = PreferencesHelper.getShowTimes(context, spec.getAdType());

                LogHelper.d(logTag, "[isNeedToShowSplashWindow] hadShowTimes : " + hadShowTimes);

                // This only reads the count; recording a show is left to the caller, and until it
                // does, repeated calls give the same answer.
                isNeedToShow = hadShowTimes < limitShowTime ? true : false;
                LogHelper.d(logTag, "[isNeedToShowSplashWindow] isNeedToShow : " + isNeedToShow);
            }

        }

        return isNeedToShow;
    }

    /**
     * Queues downloads for splash ad images that are not cached yet; other types and empty JSON
     * are ignored.
     */
    public static void downloadMissingRes(int adType, String adInfoJSON) {
        LogHelper.d(logTag, "[downloadMissingRes] ... start ");
        LogHelper.d(logTag, "[downloadMissingRes] adtype : " + adType);

        if (null != appContext && !TextUtils.isEmpty(adInfoJSON)) {
            switch (adType) {
                case Model.AdType.SPLASHWINDOW:
                    appendDownloadTasks(parseAdInfos(adType, adInfoJSON), adType);
                    break;
            }
        }
    }

    /**
     * For each ad that matches the type, adds a DownloadTask that saves each uncached URL to its
     * CacheFileHelper cache file, then starts the service once. Splash skips empty URLs, while the
     * push icon URL has no emptiness check. A null or empty list does nothing.
     */
    private static void appendDownloadTasks(ArrayList infos, int ad_type) {
        Context context = appContext;
        if (null != infos && infos.size() > 0) {
            Iterator<AdInfo> it = infos.iterator();
            AdInfo ad;
            String url1 = null;
            String url2 = null;
            File saveFile = null;
            DownloadTask downloadTask = null;
            DownloadService downloadTaskMgr = DownloadService.getInstance(context);
            while (it.hasNext()) {
                ad = it.next();
                if (null != ad) {
                    switch (ad_type) {
                        case Model.AdType.SPLASHWINDOW:
                            if (ad instanceof SplashWindowAdInfo) {
                                SplashWindowAdInfo adInfo = (SplashWindowAdInfo) ad;
                                url1 = adInfo.getSkipImageUrl();
                                url2 = adInfo.getImageUrl();

                                if (!TextUtils.isEmpty(url1) && !CacheFileHelper.isCacheFileExist(url1)) {
                                    saveFile = CacheFileHelper.getCacheFile(url1);
                                    downloadTask = new DownloadTask(url1);
                                    downloadTask.setFile(saveFile);
                                    downloadTaskMgr.appendDownloadTask(downloadTask);
                                    LogHelper.d(logTag, "[downloadMissingRes] append url : " + url1);
                                    LogHelper.d(logTag, "[downloadMissingRes]" + "save to file : " + saveFile.getAbsolutePath());
                                }

                                if (!TextUtils.isEmpty(url2) && !CacheFileHelper.isCacheFileExist(url2)) {
                                    saveFile = CacheFileHelper.getCacheFile(url2);
                                    downloadTask = new DownloadTask(url2);
                                    downloadTask.setFile(saveFile);
                                    downloadTaskMgr.appendDownloadTask(downloadTask);
                                    LogHelper.d(logTag, "[downloadMissingRes]" + "append url : " + url2);
                                    LogHelper.d(logTag, "[downloadMissingRes]" + "save to file : " + saveFile.getAbsolutePath());
                                }
                            }

                            break;
                        case Model.AdType.PUSHNOTIFICATION:
                            if (ad instanceof PushNotificationAdInfo) {
                                PushNotificationAdInfo adInfo = (PushNotificationAdInfo) ad;

                                url1 = adInfo.getIconUrl();
                                if (!CacheFileHelper.isCacheFileExist(url1)) {
                                    saveFile = CacheFileHelper.getCacheFile(url1);
                                    downloadTask = new DownloadTask(url1);
                                    downloadTask.setFile(saveFile);
                                    downloadTaskMgr.appendDownloadTask(downloadTask);
                                    LogHelper.d(logTag, "[downloadMissingRes]" + "append url : " + url1);
                                    LogHelper.d(logTag, "[downloadMissingRes]" + "save to file : " + saveFile.getAbsolutePath());
                                }
                            }

                            break;
                    }
                    // Clears the shared loop variables so no URL or task carries over to the next
                    // ad.
                    url1 = null;
                    url2 = null;
                    saveFile = null;
                    downloadTask = null;
                }

            }

            // Tasks are all queued before start is called, so the service sees the whole batch.
            downloadTaskMgr.start();
        }
    }

}
