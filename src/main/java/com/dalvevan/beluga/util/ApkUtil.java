/*
 * Static helpers that query PackageManager about this app or other packages, build an APK install
 * intent and load drawables from assets. The methods share no state, and each can be called on its
 * own. Most catch NameNotFoundException and fall back to false, null, 0 or a default string
 * instead of throwing.
 */
package com.dalvevan.beluga.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ApkUtil
{
    static
    {
        ApkUtil.class.getSimpleName();
    }
    
    /**
     * Returns false for a null context or empty package name. The GET_UNINSTALLED_PACKAGES flag
     * also matches packages that were removed with their data kept, so such packages count as
     * installed here.
     */
    public static boolean isInstalled(Context context, String appPkg)
    {
        if (context == null || TextUtils.isEmpty(appPkg))
        {
            return false;
        }
        
        boolean installed = false;
        
        PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(appPkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfo != null)
            {
                installed = true;
            }
            else
            {
                installed = false;
            }
        }
        catch (NameNotFoundException e)
        {
            installed = false;
        }
        
        return installed;
    }
    
    /**
     * labelRes is 0 when the manifest label is not a string resource, and in that case null is
     * returned.
     */
    public static String getAppName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String appname = null;
        try
        {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            int labelRes = appInfo.labelRes;
            if (labelRes != 0)
            {
                appname = context.getResources().getString(labelRes);
            }
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return appname;
    }
    
    public static String getPackageName(Context context)
    {
        return getPackageName(context, false);
    }
    
    /**
     * With isForMetaData set, the "com.ads.apis.PACKAGE" meta-data in this app's own manifest is
     * read. A value of "x.y" is returned as "x.y", while missing or empty meta-data gives
     * context.getPackageName().
     */
    public static String getPackageName(Context context, boolean isForMetaData)
    {
        String result = null;
        
        if (context == null)
        {
            return result;
        }
        
        String packageName = context.getPackageName();
        // Set before the try so that a failed lookup still returns the real package name instead
        // of null.
        result = packageName;
        
        try
        {
            if (isForMetaData)
            {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                
                // A non-empty meta-data value overrides the real package name
                if (ai != null && ai.metaData != null)
                {
                    String str = ai.metaData.getString("com.ads.apis.PACKAGE");
                    if (TextUtils.isEmpty(str) == false)
                    {
                        packageName = str;
                    }
                }
            }
            
            result = packageName;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Returns 0 if this app's own package lookup fails.
     */
    public static int getVersionCode(Context context)
    {
        int version = 0;
        String packagename = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfo != null)
            {
                version = packageInfo.versionCode;
            }
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }
    
    /**
     * The "1.0.0" default survives only when the lookup throws; a package without a versionName in
     * its manifest returns null.
     */
    public static String getVersionName(Context context)
    {
        String versionName = "1.0.0";
        String packagename = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfo != null)
            {
                versionName = packageInfo.versionName;
            }
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }
    
    /**
     * Only acts when context is non-null, and launches the intent built by getInstallIntent.
     */
    public static void installApk(Context context, File file)
    {
        if (context != null)
        {
            Intent intent = getInstallIntent(file);
            context.startActivity(intent);
        }
    }
    
    /**
     * Pairs a file URI with the APK MIME type, so an ACTION_VIEW for it is routed to the package
     * installer.
     */
    public static Intent getInstallIntent(File file)
    {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        
        return intent;
    }
    
    /**
     * Lets ApplicationInfo.loadIcon resolve the icon through PackageManager; the PackageInfo and
     * package-name overloads both end up here.
     */
    public static Drawable getAppIconDrawable(Context context, ApplicationInfo applicationInfo)
    {
        PackageManager packageManager = context.getPackageManager();
        return applicationInfo.loadIcon(packageManager);
    }
    
    public static Drawable getAppIconDrawable(Context context, PackageInfo packageInfo)
    {
        return getAppIconDrawable(context, packageInfo.applicationInfo);
    }
    
    /**
     * Looks the package up with flags 0, so only installed packages are found, and returns null
     * when the lookup throws.
     */
    public static Drawable getAppIconDrawable(Context context, String packageName)
    {
        Drawable drawable = null;
        
        PackageManager packageManager = context.getPackageManager();
        
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null)
            {
                drawable = getAppIconDrawable(context, packageInfo);
            }
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return drawable;
    }
    
    /**
     * filename is relative to the assets root; null is returned if opening throws or
     * Drawable.createFromStream cannot decode the data.
     */
    public static Drawable getDrawableFromAssets(Context context, String filename)
    {
        Drawable d = null;
        AssetManager am = context.getAssets();
        
        try
        {
            InputStream is = am.open(filename);
            d = Drawable.createFromStream(is, null);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return d;
    }
}
