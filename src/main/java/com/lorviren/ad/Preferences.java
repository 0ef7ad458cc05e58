package com.lorviren.ad;

import android.content.Context;

import com.lorviren.util.PreferencesHelper;

/**
 * {@link Spec#saveSpec(Context, String, String)} delegate
 *
 */
class Preferences {
    private final static String PREF_FILE_MAIN = "LorviRen_Spec";
    private final static String PREF_FILE_LOCAL = "LorviRen_LocalConfig";

    private final static String KEY_ALL_SPECS = "ALL_SPECS";
    static final String KEY_LAST_SYNC_SPEC_TIME = "lastSyncSpecTime";

    /**
     * save all specs
     *
     * @param context context
     * @param specs   specs
     * @return is successfully to save
     */
    static boolean saveAllSpecs(Context context, String specs) {
        return PreferencesHelper.savePreferences(context, PREF_FILE_MAIN, KEY_ALL_SPECS, specs);
    }

    /**
     * get all specs
     *
     * @param context context
     * @return specs json array
     */
    static String getAllSpecs(Context context) {
        return PreferencesHelper.getPreferences(context, PREF_FILE_MAIN, KEY_ALL_SPECS);
    }

    /**
     * get spec by tag
     *
     * @param context context
     * @param tag     spec tag . exp. "SPLASHWINDOW","PUSHNOTIFICATION"，"HOTAPPS"
     * @return spec json
     */
    static String getSpec(Context context, String tag) {
        return PreferencesHelper.getPreferences(context, PREF_FILE_MAIN, tag);
    }

    /**
     * save spec
     *
     * @param context context
     * @param tag     spec tag
     * @param spec    spec json
     * @return is successfully to save
     */
    static boolean saveSpec(Context context, String tag, String spec) {
        return PreferencesHelper.savePreferences(context, PREF_FILE_MAIN, tag, spec);
    }

    /**
     * clear all specs
     *
     * @param context context
     * @return is successfully to clear
     */
    static boolean clearSpecs(Context context) {
        return PreferencesHelper.clearPreferences(context, PREF_FILE_MAIN);
    }

    /**
     * 最近一次拉取广告策略的时间
     * @param context context
     * @return timeStamp
     */
    static long getLastSyncSpecTime(Context context){
        String value=PreferencesHelper.getPreferences(context,PREF_FILE_LOCAL,KEY_LAST_SYNC_SPEC_TIME);
        return PreferencesHelper.safeParseLong(value);
    }

    /**
     * 保存最近一次拉取广告策略的时间
     * @param context context
     * @param timeStamp long
     * @return  is successfully
     */
    static boolean saveLastSyncSpecTime(Context context,long timeStamp){
        return PreferencesHelper.savePreferences(context,PREF_FILE_LOCAL,KEY_LAST_SYNC_SPEC_TIME,String.valueOf(timeStamp));
    }
}
