/*
 * Decides whether an ad may be shown, using counters kept in a private SharedPreferences file.
 * setAdsShowTime first calls reSetShowDate, which zeroes the run and ad-show counters whenever the
 * stored day of week differs from today's, and then stores the show limit and spacing. isShowAds
 * allows an ad only while the shown count is below the limit and the run count is a multiple of
 * the spacing. Callers read and write the counters through the public getters and setters. Each
 * accessor falls back to a default value, or returns false, when the context is null.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

public class MoPubControler {
    
    private final static String PREF_FILE_NAME = "mopub_control_file";
    private static final int DEFAULT_ADS_SHOW_COUNT = 0;
    private static final String KEY_ADS_SHOW_COUNT = "KEY_ADS_SHOW_COUNT";
    private static final String KEY_RUN_COUNT = "KEY_RUN_COUNT";
    private static final String KEY_SHOW_COUNT = "KEY_SHOW_COUNT";
    private static final String KEY_SHOW_DATA = "KEY_SHOW_DATA";
    private static final String KEY_SHOW_DELAY = "KEY_SHOW_DELAY";
    private final static int DEFAULT_SHOW_COUNT = 5;
    private final static int DEFAULT_SHOW_DELAY = 2;
    private static final int DEFAULT_COUNT = 0;
    private static final int DEFAULT_SHOW_DATE = -1;
    
    
    /**
     * Returns null for a null context, so every caller checks the context before it uses the
     * result.
     */
    private static SharedPreferences getPreferences(Context context){
        
        if(context == null){
            return null;
        }
        
        return context.getSharedPreferences(
                PREF_FILE_NAME, 
                Context.MODE_PRIVATE);
        
    }
    
    /*
     * 每天广告show次数,和show广告延时
     * count >=0
     * delay >= 1
     */
    public static void setAdsShowTime(Context context, int showcount, int showdelay){
        // The reset runs before the new limits are stored, so the counters start from zero on the
        // first call of a new weekday.
        reSetShowDate(context);
        setShowCount(context, showcount);
        setShowDelay(context, showdelay);
    }
    
    //判断是否显示show广告
    public static boolean isShowAds(Context context){
        boolean isshow = false;
        int showcount = getShowCount(context);
        int showdelay = getShowDelay(context);
        int adsShowCount = getAdsShowCount(context);
        int current = getApkRunCount(context);
        
        // For example, with a limit of 5, a spacing of 2 and 1 ad shown, a run count of 4 gives 4
        // % 2 == 0 and returns true, while a run count of 3 returns false. A stored spacing of 0
        // makes the modulo throw ArithmeticException.
        if((adsShowCount < showcount) && (current%showdelay == 0)){
            isshow = true;
        }
        
        return isshow;
    }
    
    //设置每天最大show次数
    private static boolean setShowCount(Context context, int sumcount){
        
        if(context == null){
            return false;
        }
        
        SharedPreferences pref = getPreferences(context);
        // commit() writes to storage before it returns, so a read right after this call sees the
        // new value.
        pref.edit().putInt(KEY_SHOW_COUNT, sumcount).commit();
        
        return true;
    }
    
    //获取每天最大show次数
    private static int getShowCount(Context context){
        // Without a stored value, the limit is 5 ads and the spacing is 2 runs.
        int count = DEFAULT_SHOW_COUNT;
        
        if(context != null){
            SharedPreferences pref = getPreferences(context);
            count = pref.getInt(KEY_SHOW_COUNT, DEFAULT_SHOW_COUNT);
        }
        
        return count;
    }
    
    //设置每次show show广告时隔开几次显示一次show广告
    private static boolean setShowDelay(Context context, int showDelay){
        
        if(context == null){
            return false;
        }
        
        SharedPreferences pref = getPreferences(context);
        pref.edit().putInt(KEY_SHOW_DELAY, showDelay).commit();
        
        return true;
    }
    
    //获取每次show show广告时隔开几次显示一次show广告
    private static int getShowDelay(Context context){
        int delay = DEFAULT_SHOW_DELAY;
        
        if(context != null){
            SharedPreferences pref = getPreferences(context);
            delay = pref.getInt(KEY_SHOW_DELAY, DEFAULT_SHOW_DELAY);
        }
        
        return delay;
    }
    
    //星期变化时,重置运行次数和show次数,并记录当前星期
    private static boolean reSetShowDate(Context context){
        int showdate = getShowDate(context);
        int currentdate = DateUtils.getWeek();
        // The default of -1 never matches a value from getWeek, so the first call always resets.
        // Later calls reset only when the weekday differs from the stored one.
        boolean isRestTime = (showdate != currentdate);
        if(isRestTime){
            setApkRunCount(context, DEFAULT_COUNT);
            setAdsShowCount(context, DEFAULT_ADS_SHOW_COUNT);
            setShowDate(context, currentdate);
        }
        return true;
    }
    
    //存储上次重置时的星期
    private static boolean setShowDate(Context context, int showdate){
        
        if(context == null){
            return false;
        }
        
        SharedPreferences pref = getPreferences(context);
        pref.edit().putInt(KEY_SHOW_DATA, showdate).commit();
        
        return true;
    }
    
    //获取上次重置时的星期
    public static int getShowDate(Context context){
        // A value of -1 means no reset has been recorded yet.
        int date = DEFAULT_SHOW_DATE;
        
        if(context != null){
            SharedPreferences pref = getPreferences(context);
            date = pref.getInt(KEY_SHOW_DATA, DEFAULT_SHOW_DATE);
        }
        return date;
    }
    
    //记录程序运行次数
    public static boolean setApkRunCount(Context context, int apkruncount){
        
        if(context == null){
            return false;
        }
        
        SharedPreferences pref = getPreferences(context);
        pref.edit().putInt(KEY_RUN_COUNT, apkruncount).commit();
        
        return true;
    }
    
    //获取记录程序运行次数
    public static int getApkRunCount(Context context){
        // The run count is 0 when nothing is stored or the context is null.
        int count = DEFAULT_COUNT;
        
        if(context != null){
            SharedPreferences pref = getPreferences(context);
            count = pref.getInt(KEY_RUN_COUNT, DEFAULT_COUNT);
        }
        return count;
    }
    
    //记录自己广告每天show次数,context为空时返回false
    public static boolean setAdsShowCount(Context context, int showsum_Count){
        
        if(context == null){
            return false;
        }
        
        SharedPreferences pref = getPreferences(context);
        pref.edit().putInt(KEY_ADS_SHOW_COUNT, showsum_Count).commit();
        
        return true;
    }
    
    //获取记录自己广告每天show次数
    public static int getAdsShowCount(Context context){
        int adscount = DEFAULT_ADS_SHOW_COUNT;
        if(context != null){
            SharedPreferences pref = getPreferences(context);
            adscount = pref.getInt(KEY_ADS_SHOW_COUNT, DEFAULT_ADS_SHOW_COUNT);
        }
        
        return adscount;
    } 
}
