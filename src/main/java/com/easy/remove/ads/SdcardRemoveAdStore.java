/*
 * Keeps three remove-ads values as a Properties file in the root of external storage: the promoted
 * package, the install flag and the last sync time. Each getter reloads the file. Each setter
 * loads the file, changes one key and writes the whole file back. Both steps hold the class lock,
 * so two saves in this process cannot overwrite each other's key.
 */
package com.easy.remove.ads;

import android.os.Environment;

import com.dalvevan.beluga.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The remove-ads record kept in a small file on the sd card, so that it outlives the app's data:
 * the promoted package, whether it was installed from here, and the last sync time.
 */
public class SdcardRemoveAdStore {

    private static final String TAG = SdcardRemoveAdStore.class.getSimpleName();

    private static final String STORE_FILE_NAME = ".remove_ads";
    private static final String KEY_PROMOTE_PACKAGE = "promote_package";
    private static final String KEY_INSTALL_FLAG = "install_flag";
    private static final String KEY_SYNC_TIME = "sync_time";

    /**
     * A missing or unreadable file gives empty properties, so every getter falls back to its
     * default.
     */
    private static synchronized Properties load() {
        Properties store = new Properties();
        try {
            FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), STORE_FILE_NAME));
            store.load(in);
            in.close();
        } catch (IOException e) {
            LogHelper.d(TAG, "[load]no record : " + e.getMessage());
        }
        return store;
    }

    /**
     * A null value removes the key instead of storing it. Returns false when the write fails.
     */
    private static synchronized boolean save(String key, String value) {
        Properties store = load();
        if (value == null) {
            store.remove(key);
        } else {
            store.setProperty(key, value);
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), STORE_FILE_NAME));
            store.store(out, null);
            out.close();
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "[save]failed : " + e.getMessage());
            return false;
        }
    }

    public static String getCachedRemoveAdsSpec() {
        return load().getProperty(KEY_PROMOTE_PACKAGE);
    }

    public static boolean saveCachedRemoveAdsSpec(String packageName) {
        return save(KEY_PROMOTE_PACKAGE, packageName);
    }

    /**
     * Removes only the promoted package; the install flag and the sync time are kept.
     */
    public static void cleanOldRecord() {
        save(KEY_PROMOTE_PACKAGE, null);
    }

    public static boolean getBoolForRemoveAdsInstallFlag() {
        // A missing key, or any text other than "true" ignoring case, reads as false.
        return Boolean.parseBoolean(load().getProperty(KEY_INSTALL_FLAG));
    }

    public static void setRemoveAdsInstallFlag(boolean flag) {
        save(KEY_INSTALL_FLAG, String.valueOf(flag));
    }

    public static long getLongForSyncRemoveAdsSpecTime() {
        // A missing key gives 0. Text that is not a number throws NumberFormatException to the
        // caller.
        return Long.parseLong(load().getProperty(KEY_SYNC_TIME, "0"));
    }

    public static void setSyncRemoveAdsSpecTime(long time) {
        save(KEY_SYNC_TIME, String.valueOf(time));
    }
}
