/*
 * Persists a small set of analytics state in one private SharedPreferences file: an activation
 * flag, a last version number, a last active date string, a session continuation window in
 * milliseconds and a last stop time. Each setter writes one key with commit() and returns whether
 * the write was persisted. A setter returns false without writing when the context is null, and
 * also when the version or date it is given is rejected. Each getter returns a fixed fallback when
 * the context is null or the key was never written. Every accessor opens the file through
 * getPreferences, whose three overloads funnel into the one taking a name and a mode.
 */
package com.dalvevan.beluga.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesHelper {

    private static final String TAG = PreferencesHelper.class.getSimpleName();
    /**
     * Renaming the file or any key below leaves previously stored values unread, because lookups
     * go by these exact strings.
     */
    public static final String PREF_FILE = "beluga_analitics";
    public static final String KEY_LAST_VERSION = "lv";
    public static final String KEY_LAST_ACTIVE_DATE = "lad";
    public static final String KEY_CONTINUE_SESSION_MILLIS = "csm";
    public static final String KEY_LAST_STOP_TIME = "lst";
    public static final String KEY_IS_ACTIVATED = "ia";

    /**
     * A stored window below MIN is replaced by this default both on write and on read. Because MAX
     * equals Long.MAX_VALUE and no long can exceed it, only the lower bound has any effect.
     */
    public static final long DEFAULT_CONTINUE_SESSION_MILLIS = 30000L;
    public static final long MIN_CONTINUE_SESSION_MILLIS = 1000L;
    public static final long MAX_CONTINUE_SESSION_MILLIS = Long.MAX_VALUE;


    /**
     * Returns false both when the context is null and when the flag was never written.
     */
    public static boolean isActivated(Context context) {
        boolean ret = false;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            ret = prefs.getBoolean(KEY_IS_ACTIVATED, false);
        }
        return ret;
    }


    /**
     * Can only set the flag to true. clearConfig removes the key, after which isActivated reads
     * false again.
     */
    public static boolean setActivated(Context context) {
        boolean ret = false;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            // commit() writes synchronously and returns whether the value reached storage, so the
            // result reports persistence and not just a change in memory.
            ret = prefs.edit().putBoolean(KEY_IS_ACTIVATED, true).commit();
        }
        return ret;
    }


    public static boolean setLastVersion(Context context, int version) {
        boolean ret = false;
        // Zero and negative versions are refused: the method returns false and any earlier stored
        // version stays as it was.
        if (version > 0) {
            SharedPreferences prefs = getPreferences(context);
            if (prefs != null) {
                ret = prefs.edit().putInt(KEY_LAST_VERSION, version).commit();
            }
        }
        return ret;
    }


    public static int getLastVersion(Context context) {
        // The fallback is 1, so a caller cannot tell a never-stored version from a stored version
        // 1.
        int version = 1;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            version = prefs.getInt(KEY_LAST_VERSION, version);
        }
        return version;
    }

    public static boolean setLastActiveDate(Context context, String activeDate) {
        boolean ret = false;
        // Null or empty dates are refused and nothing is written.
        if (!TextUtils.isEmpty(activeDate)) {
            SharedPreferences prefs = getPreferences(context);
            if (prefs != null) {
                ret = prefs.edit().putString(KEY_LAST_ACTIVE_DATE, activeDate).commit();
            }
        }
        return ret;
    }


    public static String getLastActiveDate(Context context) {
        // Falls back to an empty string when the key is missing or the context is null.
        String lastActiveDate = "";
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            lastActiveDate = prefs.getString(KEY_LAST_ACTIVE_DATE, lastActiveDate);
        }
        return lastActiveDate;
    }

    public static boolean setContinueSessionMillis(Context context, long continueSessionMillis) {
        boolean ret = false;
        if (context != null) {
            long millis = continueSessionMillis;
            // For example, 500 is below the 1000 minimum and is stored as 30000, while 1000 is
            // stored unchanged.
            if (millis < MIN_CONTINUE_SESSION_MILLIS || millis > MAX_CONTINUE_SESSION_MILLIS) {
                millis = DEFAULT_CONTINUE_SESSION_MILLIS;
            }
            SharedPreferences prefs = getPreferences(context);
            if (prefs != null) {
                ret = prefs.edit().putLong(KEY_CONTINUE_SESSION_MILLIS, millis).commit();
            }
        }
        return ret;
    }

    public static long getContinueSessionMillis(Context context) {
        long continueSessionMillis = DEFAULT_CONTINUE_SESSION_MILLIS;

        SharedPreferences prefs = getPreferences(context);

        if (prefs != null) {
            continueSessionMillis = prefs.getLong(KEY_CONTINUE_SESSION_MILLIS, continueSessionMillis);
            // The same bound is applied again on read, so a value below 1000 that reached the file
            // by some other path still comes back as 30000.
            if (continueSessionMillis < MIN_CONTINUE_SESSION_MILLIS || continueSessionMillis > MAX_CONTINUE_SESSION_MILLIS) {
                continueSessionMillis = DEFAULT_CONTINUE_SESSION_MILLIS;
            }
        }

        return continueSessionMillis;
    }


    public static boolean setLastStopTime(Context context, long stopTime) {
        boolean ret = false;
        // Unlike the other setters, the time is stored without any range check, so negative values
        // are written too.
        if (context != null) {

            SharedPreferences prefs = getPreferences(context);
            if (prefs != null) {
                ret = prefs.edit().putLong(KEY_LAST_STOP_TIME, stopTime).commit();
            }
        }
        return ret;
    }


    public static long getLastStopTime(Context context) {
        // -1 marks a time that was never stored. Because setLastStopTime accepts any long, a
        // stored -1 reads the same as a missing one.
        long lastStopTime = -1L;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            lastStopTime = prefs.getLong(KEY_LAST_STOP_TIME, lastStopTime);
        }
        return lastStopTime;
    }

    /**
     * Clears every value stored in PREF_FILE.
     */
    public static boolean clearConfig(Context context) {
        boolean ret = false;
        if (context != null) {
            SharedPreferences prefs = PreferencesHelper.getPreferences(context, PreferencesHelper.PREF_FILE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                // Removes every key, including the activation flag, so every getter above returns
                // its fallback until a new value is written.
                editor.clear();
                ret = editor.commit();
            }
        }
        return ret;
    }


    public static SharedPreferences getPreferences(Context context) {
        return getPreferences(context, PREF_FILE);
    }


    public static SharedPreferences getPreferences(Context context, String spFile) {
        return getPreferences(context, spFile, Context.MODE_PRIVATE);
    }


    public static SharedPreferences getPreferences(Context context, String spFile, int mode) {
        SharedPreferences prefs = null;
        // Returns null for a null context or an empty file name. Each getter and setter checks for
        // this null, which is how a null context turns into a fallback or a false result.
        if (context != null && !TextUtils.isEmpty(spFile)) {
            prefs = context.getSharedPreferences(spFile, mode);
        }
        return prefs;
    }
}
