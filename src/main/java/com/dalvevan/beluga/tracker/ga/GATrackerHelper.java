/*
 * Reports SDK events to one shared GoogleAnalyticsTracker session and stores per-key impression
 * and click timestamps in shared preferences. getInstance must run first, because it records the
 * context, starts the session and sets isStart. Until then every track, dispatch and stop call
 * does nothing, and the time helpers do nothing or return 0 because appContext is still null. Each
 * trackXxxEvent wrapper builds its category with getCategory and forwards one fixed Action through
 * trackEvent.
 */
package com.dalvevan.beluga.tracker.ga;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.service.LorviRen;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GATrackerHelper
{
    /**
     * Each constant's name, taken from toString, is sent as the event action string, so renaming a
     * constant changes what gets reported.
     */
    public static enum Action
    {
        Activate, Active, GetPolicy, GetAdinfo, GetPolicyCostTime, GetAdinfoCostTime,GetAdImageCostTime, TrackImpressionCostTime, TrackClickCostTime, TrackInstallCostTime, FromImpr2ClickTime, FromClick2InstallTime, FromImpr2InstallTime,
        GetPolicySuccessed, GetPolicyFailed, GetAdInfoSuccessed, GetAdInfoFailed, ImprSuccessed, ImprFailed, ClickSuccessed, ClickFailed, InstallSuccessed, InstallFailed,
    }
    
    public static final String KEY_IMPRE_TIME = "impr_time";
    /**
     * Dispatch period passed to startNewSession when the one-argument getInstance is used.
     */
    public static final int DEFAULT_INTERVAL = 60;
    public static final int SUCCESSED = 0;
    public static final int FAILED = 1;
    /**
     * A null tracker means initialisation has not happened yet, and getInstance checks exactly
     * this.
     */
    private static GoogleAnalyticsTracker tracker = null;
    private static GATrackerHelper instance = null;
    /**
     * Set to true once, when the session starts, and never cleared here; every forwarding method
     * checks it together with tracker.
     */
    public static boolean isStart = false;
    
    /**
     * Holds the first context given to getInstance, since later calls never replace it; the
     * preference helpers below need it.
     */
    private static Context appContext = null;
    
    public static GATrackerHelper getInstance(Context context)
    {
        return getInstance(context, DEFAULT_INTERVAL);
    }
    
    /**
     * Initialises only on the first call; later calls ignore both context and interval and return
     * the same instance.
     */
    public static GATrackerHelper getInstance(Context context, int interval)
    {
        if (tracker == null)
        {
            appContext = context;
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.setDebug(true);
            tracker.startNewSession("UA-XXXXXXXX-X", interval, context);
            isStart = true;
            
            instance = new GATrackerHelper();
        }
        
        return instance;
    }
    
    /**
     * The action is sent by its enum name, so Action.GetPolicy is sent as "GetPolicy"; the event
     * is silently dropped if the session was never started.
     */
    public static void trackEvent(String category, Action action, String label, int value)
    {
        if (isStart && tracker != null)
        {
            tracker.trackEvent(category, action.toString(), label, value);
        }
    }
    
    public static void trackPageView(String pageName)
    {
        if (isStart && tracker != null)
        {
            tracker.trackPageView(pageName);
        }
    }
    
    /**
     * Ends the session and then sends the queued events; isStart stays true afterwards.
     */
    public static void disPatch()
    {
        if (isStart && tracker != null)
        {
            tracker.stopSession();
            tracker.dispatch();
        }
    }
    
    public static void stop()
    {
        if (isStart && tracker != null)
        {
            tracker.stopSession();
        }
    }
    
    /**
     * Joins the simple class name "LorviRen" and SDKPlatform.VERSION_TAG with "-", and every
     * wrapper below uses the result as its category.
     */
    public static String getCategory()
    {
        StringBuffer category = new StringBuffer();
        category.append(LorviRen.class.getSimpleName());
        category.append("-").append(SDKPlatform.VERSION_TAG);
        return category.toString();
    }
    
    /**
     * Builds "package-versionCode[-position]": package a.b with versionCode 12 and position "top"
     * gives "a.b-12-top". A null or empty position leaves off the last part, and a null context or
     * any exception gives "Unknown".
     */
    public static String getLabel(Context context, String position)
    {
        String result = "Unknown";
        
        if (context == null)
        {
            return result;
        }
        
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            
            StringBuffer sb = new StringBuffer();
            sb.append(context.getPackageName());
            sb.append("-").append(pi.versionCode);
            
            if (!TextUtils.isEmpty(position))
            {
                sb.append("-").append(position);
            }
            
            result = sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * This wrapper and each one after it pass getCategory() plus one fixed Action, and the label
     * and value go through unchanged.
     */
    public static void trackActivateEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.Activate, label, value);
    }
    
    public static void trackActiveEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.Active, label, value);
    }
    
    public static void trackGetPolicyEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.GetPolicy, label, value);
    }
    
    public static void trackGetAdinfoEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.GetAdinfo, label, value);
    }
    
    public static void trackGetPolicyCostTimeEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.GetPolicyCostTime, label, value);
    }
    
    /**
     * Also logs the value through LogHelper.e before forwarding it.
     */
    public static void trackGetAdImageCostTimeEvent(String label, int value)
    {
    	LogHelper.e("track get ad image cost time : " + value);
        GATrackerHelper.trackEvent(getCategory(), Action.GetAdImageCostTime, label, value);
    }
    
    public static void trackGetAdinfoCostTimeEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.GetAdinfoCostTime, label, value);
    }
    
    public static void trackImpressionCostTimeEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.TrackImpressionCostTime, label, value);
    }
    
    public static void trackClickCostTimeEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.TrackClickCostTime, label, value);
    }
    
    public static void trackInstallCostTimeEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.TrackInstallCostTime, label, value);
    }
    
    public static void trackFromImpr2ClickTimeEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.FromImpr2ClickTime, label, value);
    }
    
    public static void trackFromClick2InstallTimeEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.FromClick2InstallTime, label, value);
    }
    
    public static void trackFromImpr2InstallEvent(String label, int value)
    {
        GATrackerHelper.trackEvent(getCategory(), Action.FromImpr2InstallTime, label, value);
    }
    
    /**
     * Writes to the "impr" preferences file under the key number plus "impr", so key 7 is stored
     * as "7impr". It does nothing if getInstance has not run or the helper returns null.
     */
    public static void saveImpressionTime(int key, long time)
    {
        if (appContext != null)
        {
            SharedPreferences preferences = PreferencesHelper.getPreferences(appContext, "impr", Context.MODE_PRIVATE);
            if (preferences != null)
            {
                preferences.edit().putLong(key + "impr", time).commit();
            }
        }
    }
    
    /**
     * Writes to the "click" preferences file under the key number plus "click", so key 7 is stored
     * as "7click", with the same skip conditions as saveImpressionTime.
     */
    public static void saveClickTime(int key, long time)
    {
        if (appContext != null)
        {
            SharedPreferences preferences = PreferencesHelper.getPreferences(appContext, "click", Context.MODE_PRIVATE);
            if (preferences != null)
            {
                preferences.edit().putLong(key + "click", time).commit();
            }
        }
    }
    
    /**
     * Returns 0 when nothing was saved for the key, when appContext is unset or when no
     * preferences are returned, so callers cannot tell these cases from a stored 0.
     */
    public static long getImpressionTime(int key)
    {
        long time = 0;
        
        if (appContext != null)
        {
            SharedPreferences preferences = PreferencesHelper.getPreferences(appContext, "impr", Context.MODE_PRIVATE);
            if (preferences != null)
            {
                time = preferences.getLong(key + "impr", 0);
            }
        }
        
        return time;
    }
    
    /**
     * Reads the value saveClickTime wrote under the same key, falling back to 0 in the same cases
     * as getImpressionTime.
     */
    public static long getClickTime(int key)
    {
        long time = 0;
        
        if (appContext != null)
        {
            SharedPreferences preferences = PreferencesHelper.getPreferences(appContext, "click", Context.MODE_PRIVATE);
            if (preferences != null)
            {
                time = preferences.getLong(key + "click", 0);
            }
        }
        
        return time;
    }
}
