/*
 * Package queries for the host app and other installed apps, all through the PackageManager taken
 * from a caller-supplied Context. Lookups that fail with NameNotFoundException are logged through
 * LogHelper or printed, and the method returns a fixed fallback instead of throwing.
 * getPackageName can swap the runtime package name for a manifest meta-data value read by
 * getChannelName. installApk hands getInstallIntent's intent to the system installer.
 */
package com.dalvevan.beluga.analytics.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class ApkUtil {
private static final String TAG = ApkUtil.class.getSimpleName();
    
	/**
	 * Returns false for a null context or empty name without asking the PackageManager. A name the
	 * PackageManager does not know raises NameNotFoundException, which is logged and also yields
	 * false. The GET_UNINSTALLED_PACKAGES flag is passed to the lookup.
	 */
	public static boolean isInstalled(Context context, String packgeName) {
		boolean installFlag = false;
		if(context == null || TextUtils.isEmpty(packgeName)) {
			return installFlag;
		}
		
	    try { 
	        PackageManager pm = context.getPackageManager(); 
	        PackageInfo packageInfo = pm.getPackageInfo(packgeName, PackageManager.GET_UNINSTALLED_PACKAGES);
	        if (packageInfo == null) { 
	        	installFlag = false;
	        } else {
	        	installFlag = true;
	        }
	    } catch (NameNotFoundException e) { 
	    	installFlag = false;
	    	LogHelper.d(TAG, "Name not found exception : " + packgeName);
	    } 
	    return installFlag;
	}
	
	/**
	 * The result stays "Not set" when the label resource id is 0 or the lookup fails. Otherwise it
	 * is the label string resolved through the context's own resources.
	 */
	public static String getAppName(Context context) {
		String appName = "Not set";
		
		PackageManager pm = context.getPackageManager();
        try {
        	ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
        	int labelRes = appInfo.labelRes;
        	if(labelRes != 0) {
        		appName = context.getResources().getString(labelRes);
        	}
        } catch (NameNotFoundException e) {
        	LogHelper.d(TAG, "Name Not Found Exception : "+e.getMessage());
        }
        
        return appName;
	}
	
	public static String getPackageName(Context context) {
		return getPackageName(context, false);
	}
    /**
     * With packageNameFromManifest true, a non-empty meta-data value replaces
     * context.getPackageName(). A null or empty value keeps the real package name. A null context
     * returns null before either path runs.
     */
    public static String getPackageName(Context context, boolean packageNameFromManifest) {
        if (context == null) {
            return null;
        }

        String packageName = context.getPackageName();
        if (packageNameFromManifest) {
            String channelName = getChannelName(context);
            if (!TextUtils.isEmpty(channelName)) {
                packageName = channelName;
            }
        }
        return packageName;
    }

    /**
     * Meta-data key read from this app's own manifest entry.
     */
    private static final String CHANNEL_NAME = "com.ads.apis.PACKAGE";
    /**
     * Returns "" when the context is null, the app has no meta-data or any exception is caught.
     * Bundle.getString yields null when the key is absent, and callers handle that with
     * TextUtils.isEmpty.
     */
    private static String getChannelName(Context context) {
        String name = "";
        try {
            if (context != null) {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    name = appInfo.metaData.getString(CHANNEL_NAME);
                }
            }
        } catch (Exception e) {
            LogHelper.d(TAG, "Get channel name Exception : " + e.getMessage());
        }

        return name;
    }
	
	/**
	 * Falls back to 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
			} 
        } catch (NameNotFoundException e) {
			e.printStackTrace();
        }
        
        return versionCode;
	}
	
	/**
	 * Falls back to "1.0.0" only when the lookup throws or returns null. Otherwise the manifest
	 * versionName is passed through as it is.
	 */
	public static String getVersionName(Context context) {
		String versionName = "1.0.0";
		
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
			} 
        } catch (NameNotFoundException e) {
			e.printStackTrace();
        }
        
        return versionName;
	}
	
	/**
	 * install APK. 
	 * @param context
	 * @param apkFile
	 */
	public static void installApk(Context context, File apkFile) {
        if(context != null){
            context.startActivity(getInstallIntent(apkFile));
        }
	}
    
    public static Intent getInstallIntent(File apkFile) {
        Uri uri = Uri.fromFile(apkFile);
        
        Intent apkInstallIntent = new Intent(Intent.ACTION_VIEW);
        apkInstallIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        
        return apkInstallIntent;
    }
}
