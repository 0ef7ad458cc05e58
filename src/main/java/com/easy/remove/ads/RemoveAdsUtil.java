/*
 * Drives the "install to remove ads" offer. Each call to ShowRemoveAdsDialog broadcasts the launch
 * action to trigger a sync, then uses SharedPreferences counters to decide whether to show the
 * prompt. isRemoveAds reports ads as removed once the promoted package is installed and either a
 * package name was saved earlier or the install flag from the dialog is set. The static
 * mPackageNameString is shared between these calls and read by getPackage when the dialog's OK
 * button is tapped.
 */
package com.easy.remove.ads;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.mopub.mobileads.R;

public class RemoveAdsUtil {
    /**
     * Overwritten by every ShowRemoveAdsDialog and isRemoveAds call; getPackage builds the store
     * link from whatever value was stored last.
     */
    private static String mPackageNameString ="";
    private final static String REMOVE_ADS_PRE_FILE = "remove_ads";
    private final static String PROMOTE_PACKAGE_NAME = "package_name";
    private final static String LUANCH_TIMES = "luanch_times";
    private final static String DIALOG_SHOW_NUMS = "show_nums";
    private final static String NEVER_SHOW = "never_show";

    // show dialog texttag
    private static final  String DIALOG_TITLE = "Reward of ads-remove";
    private static final  String DIALOG_MESSAGE = "We recommend Trustgo, a trustworthy &antivirus app to protect your phone safely. As a reward for your installing, ads will be removed.";
    private static final  String DIALOG_BUTTON_OK = "OK";
    private static final  String DIALOG_BUTTON_CANCEL = "Cancel";
    private static final  String DIALOG_BUTTON_NEVER = "Never";
    
    /**
     * Value written under NEVER_SHOW by the "Never" button; any other stored value, including the
     * default 0, keeps the prompt enabled.
     */
    private static final int DISABLE_FLAG = 0x1234;
    
    /**
     * Returns true only when the dialog was shown during this call.
     */
    public static boolean ShowRemoveAdsDialog(final Context context){
        
        boolean result =false;
        // Sending the broadcast lets AppLaunchReceiver start a sync. That sync runs
        // asynchronously, so the name read just below comes from an earlier sync.
        Intent launchAppIntent = new Intent(AppLaunchReceiver.ACTION_LAUNCH_APP);
        launchAppIntent.setPackage(context.getPackageName());
        context.sendBroadcast(launchAppIntent);
        
        
        mPackageNameString = RemoveAdsInterface.getPromotePackageName();
        if (!TextUtils.isEmpty(mPackageNameString)) {
            // after 2 launches, show dialog at most 3 times while the package is not installed
            SharedPreferences mPreferences =context.getSharedPreferences(REMOVE_ADS_PRE_FILE, Context.MODE_PRIVATE);
            int luanch_times = mPreferences.getInt(LUANCH_TIMES, 0);
            // Counts the first two calls only: calls 1 and 2 store 1 and 2, and from call 3 on the
            // else branch may show the dialog.
            if (luanch_times < 2) {
                luanch_times++;
                mPreferences.edit().putInt(LUANCH_TIMES, luanch_times).commit();
            } else {
                if (mPreferences.getInt(NEVER_SHOW, 0) != DISABLE_FLAG) {
                    int show_times = mPreferences.getInt(DIALOG_SHOW_NUMS, 0);
                    
                    // The show counter increases only when the dialog is actually shown, so at
                    // most three prompts appear, and none once the package is installed.
                    if (show_times < 3 && !isPackageInstalled(context, mPackageNameString)) {
                        show_times++;
                        mPreferences.edit().putInt(DIALOG_SHOW_NUMS, show_times).commit();
                        showRemoveAdsDialog(context);
                        result = true;
                    }
                }
            }

        }
        return result;

    }
    
    private static void showRemoveAdsDialog(final Context context){
        // The positive button is labelled Cancel and has no listener, so it just dismisses. The
        // negative button, labelled OK, opens the store page.
        new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(DIALOG_TITLE)
                .setMessage(DIALOG_MESSAGE).setPositiveButton(DIALOG_BUTTON_CANCEL, null).
                setNegativeButton(DIALOG_BUTTON_OK, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPackage(context);
                        // The flag is set as soon as OK is tapped, before any install happens;
                        // isRemoveAds still requires the package to be installed.
                        RemoveAdsInterface.setPromotePackageInstalledFlag(true);
                        
                    }

                }).setNeutralButton(DIALOG_BUTTON_NEVER, new DialogInterface.OnClickListener() {
                    

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences mPreferences =context.getSharedPreferences(REMOVE_ADS_PRE_FILE, Context.MODE_PRIVATE);
                        mPreferences.edit().putInt(NEVER_SHOW, DISABLE_FLAG).commit();

                    }
                })
                .create().show();
    }

    
    /**
     * Returns false if no package name is known from either the cached spec or the preferences, or
     * if that package is not installed.
     */
    public static boolean isRemoveAds(Context context){
        boolean result = false;
        mPackageNameString = RemoveAdsInterface.getPromotePackageName();
        String packageName = mPackageNameString;
        SharedPreferences mPreferences =context.getSharedPreferences(REMOVE_ADS_PRE_FILE, Context.MODE_PRIVATE);
       
        if(TextUtils.isEmpty(packageName)){
            // Falls back to the name saved earlier, so ads stay removed even after the server spec
            // is cleared.
            packageName = mPreferences.getString(PROMOTE_PACKAGE_NAME, "");
            if(TextUtils.isEmpty(packageName)){
                return result;
            }
        }
        if(isPackageInstalled(context, packageName)){
            // A previously saved name is enough once the checked package is installed.
            packageName =mPreferences.getString(PROMOTE_PACKAGE_NAME, "");
            if(!TextUtils.isEmpty(packageName)){
                result = true;
            }else{
                // record the package in 2easy install
                if(RemoveAdsInterface.isPromotePackageInstalledFrom2Easy()){
                    // keep the last packagename in case the packagename changed;
                    if(TextUtils.isEmpty(packageName)){
                        packageName = mPackageNameString;
                        // Saves the current cached name so later calls succeed even if the server
                        // changes or clears the promoted package.
                        mPreferences.edit().putString(PROMOTE_PACKAGE_NAME, packageName).commit();
                    }
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Opens the market page of the promoted package.
     */
    private static void getPackage(Context context){ 
        // Builds a market URI from the shared static name; ActivityNotFoundException is ignored,
        // so nothing happens when no store app handles it.
        Uri adbybyViewUri =Uri.parse("market://details?id="+mPackageNameString);
        Intent adbybyIntent = new Intent(Intent.ACTION_VIEW, adbybyViewUri);
        adbybyIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            context.startActivity(adbybyIntent);
        } catch (ActivityNotFoundException e) {
            //navigate failed
        }    
    }
    
    /**
     * Any NameNotFoundException counts as not installed.
     */
    private static boolean isPackageInstalled(Context context, String packagename){
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packagename, 0);
            if (packageInfo != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        
        }
        return result;
    }
    
}
