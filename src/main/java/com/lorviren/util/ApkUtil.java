/*
 * Reads facts about the running app and other packages from the Android PackageManager: install
 * status, label, version code and name, manifest meta-data strings, and images stored in assets.
 * Every method is static and keeps no state. The only thing the methods share is the
 * BELUGA_CHANNEL meta-data key: getPackageName can put its value in place of the package name, and
 * getChannelName uses it as the default lookup key. Failed lookups are logged or printed and
 * turned into a default value instead of being thrown.
 */
package com.lorviren.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class ApkUtil {
    private static final String TAG = ApkUtil.class.getSimpleName();

    /**
     * Manifest meta-data key that holds the channel string, used by getPackageName(Context,
     * boolean) and by getChannelName(Context).
     */
    private static final String CHANNEL_NAME = "BELUGA_CHANNEL";


    /**
     * Check whether the app is installed
     * @param packageName the package name
     * @return true on installed , otherwise false
     */
    public static boolean isInstalled(Context context, String packageName){
        LogHelper.d(TAG , "[isInstalled] ... ");
        LogHelper.d(TAG , "[isInstalled] packageName : "+packageName);
        boolean isInstalled = false;
        // A null context or an empty package name skips the lookup and returns false without
        // logging a result.
        if(context!=null && !TextUtils.isEmpty(packageName)) {
            try {
                // getPackageInfo throws NameNotFoundException for a package it cannot find, so the
                // catch below is the usual not-installed path and leaves the result false.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if(packageInfo!=null){
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException ne) {
                LogHelper.w(TAG , "[isInstalled] NameNotFoundException : "+ne.getMessage());
            }
            LogHelper.d(TAG , "[isInstalled] installed : "+isInstalled);
        }else {
            isInstalled = false;
        }
        return isInstalled;
    }


    /**
     * Retrieve the application's name
     * @return The name of the application , or "unknown" on failure
     */
    public static String getAppName(Context context) {
        String appName = "unknown";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo=packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            // labelRes is 0 when the manifest label is not a string resource, and then the method
            // falls through and returns "unknown".
            int resId=applicationInfo.labelRes;
            if (resId!=0) {
                appName=context.getResources().getString(resId);
                return appName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.d(TAG, "[getAppName] " + e.getMessage());
        }
        if(TextUtils.isEmpty(appName)){
            appName = "unknown";
        }
        return appName;
    }


    public static String getPackageName(Context context){
        return getPackageName(context, false);
    }


    /**
     * With replaceByChannelId false this returns context.getPackageName(), or null for a null
     * context. When it is true, a non-empty BELUGA_CHANNEL meta-data value replaces that name. For
     * example, a value of "store_a" makes the method return "store_a", while a missing or empty
     * value keeps the real package name.
     */
    public static String getPackageName(Context context, boolean replaceByChannelId){
        String packageName = null;
        if (context == null) {
            packageName = null;
        }else {
            try {
                packageName = context.getPackageName();
                if(replaceByChannelId){
                    PackageManager pm = context.getPackageManager();
                    // GET_META_DATA is needed for ApplicationInfo.metaData to be filled in;
                    // without it metaData is null and the channel is never read.
                    ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    if(ai!=null && ai.metaData!=null){
                        String channel = ai.metaData.getString(CHANNEL_NAME);
                        if(!TextUtils.isEmpty(channel)){
                            packageName = channel;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageName;
    }


    public static String getChannelName(Context context){
        return getChannelName(context, CHANNEL_NAME);
    }


    /**
     * Returns whatever getStringFromMetaData yields for the key, so an absent or empty value comes
     * back as "" and not as null.
     */
    public static String getChannelName(Context context, String key){
        LogHelper.i(TAG, "[getChannelName] ... ");
        LogHelper.i(TAG, "[getChannelName] tag : "+key);
        String channelName = getStringFromMetaData(context, key);
        LogHelper.i(TAG, "[getChannelName] channelName : "+channelName);
        return channelName;
    }


    /**
     * The result is never null: a null context, an empty tag, a missing key or any failed lookup
     * all leave it as "".
     */
    public static String getStringFromMetaData(Context context , String tag){
        LogHelper.i(TAG, "[getStringFromMetaData] ... ");
        LogHelper.i(TAG, "[getStringFromMetaData] tag : "+tag);
        String value = "";
        if(context==null){
            LogHelper.i(TAG , "[getStringFromMetaData] context is null . ");
        }else if(!TextUtils.isEmpty(tag)){
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // If the manifest declares no meta-data at all, metaData is null, and the
                // exception this throws is caught below, leaving value as "".
                value = ai.metaData.getString(tag);
                LogHelper.i(TAG , "[getStringFromMetaData] tag value : "+value);
                if(TextUtils.isEmpty(value)){
                    LogHelper.i(TAG , "channel set in manifest.xml is null .");
                    value = "";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }


    /**
     * Returns 0 when the package lookup fails, so callers cannot tell a failure from a real
     * version code of 0.
     */
    public static int getVersionCode(Context context) {
        LogHelper.d(TAG , "[getVersionCode] ... ");
        int versionCode = 0;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if(packageInfo!=null){
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.d(TAG , "[getVersionCode] "+e.getMessage());
        }
        LogHelper.d(TAG , "[getVersionCode] versionCode : "+versionCode);
        return versionCode;
    }


    public static String getVersionName(Context context) {
        // "1.0.0" is returned only if the lookup fails; otherwise the manifest's versionName is
        // returned as it stands.
        String versionName = "1.0.0";
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if(packageInfo!=null){
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.d(TAG , "[getVersionName] "+e.getMessage());
        }
        LogHelper.d(TAG , "[getVersionName] versionName : " + versionName);
        return versionName;
    }


    /**
     * Decodes the named asset file into a Drawable. Returns null when the file cannot be opened or
     * decoded, because the exception is printed and swallowed.
     */
    public static Drawable getDrawableFromAssets(Context context , String fileName){
        AssetManager assetManager = context.getAssets();
        Drawable drawable = null;
        try {
            drawable = BitmapDrawable.createFromStream(assetManager.open(fileName), null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return drawable;
    }


}
