/*
 * Logging wrapper around android.util.Log that emits only while ZTracker.isDebugMode() is true.
 * Every two-argument method re-reads that flag before logging, so switching debug mode at runtime
 * takes effect on the next call. The one-argument overloads reuse the class's own simple name as
 * tag.
 */
package com.dalvevan.beluga.analytics.util;

import android.util.Log;

import com.dalvevan.beluga.analytics.ZTracker;

import java.util.ArrayList;
import java.util.List;

public class LogHelper {
    /**
     * Seeded at class load but overwritten on every log call, so it only caches the last value
     * read.
     */
    private static boolean isNeedLog = ZTracker.isDebugMode();
    private static String TAG = LogHelper.class.getSimpleName();
    
    public static void i(String msg){
        i(TAG, msg);
    }
    
    public static void e(String msg){
        e(TAG, msg);
    }
    
    public static void d(String msg){
        d(TAG, msg);
    }
    
    public static void w(String msg){
        w(TAG, msg);
    }
    
    @SuppressWarnings("unused")
    private static final boolean enableTag = false;
    private static List<String> tags = new ArrayList<String>();
    static {
        tags.add("PSHttpClient");
        tags.add("AsyncAdInfoTask");
        tags.add("AsyncAdsSpecTask");
        tags.add("TrackerHelper");
        tags.add("Beta1TestSingleTest");
    }
    
    public static void i(String tag, String msg){
        // Reading the flag here instead of trusting the static initialiser keeps logging in step
        // with later debug mode changes.
        isNeedLog = ZTracker.isDebugMode();
        if(isNeedLog){
            Log.i(tag, msg);
        }
    }
    
    public static void e(String tag, String msg){
        isNeedLog = ZTracker.isDebugMode();
        if(isNeedLog){
            Log.e(tag, msg);
        }
    }
    
    public static void d(String tag, String msg){
        isNeedLog = ZTracker.isDebugMode();
        if(isNeedLog){
            Log.d(tag, msg);
        }
    }
    
    public static void w(String tag, String msg){
        isNeedLog = ZTracker.isDebugMode();
        if(isNeedLog){
            Log.w(tag, msg);
        }
    }    
       
    public static void v(String tag, String msg){
        isNeedLog = ZTracker.isDebugMode();
        if(isNeedLog){
            Log.v(tag, msg);
        }
    }
}
