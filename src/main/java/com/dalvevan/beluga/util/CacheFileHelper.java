package com.dalvevan.beluga.util;

import android.text.TextUtils;

import com.dalvevan.beluga.util.downloadhelper.StorageUtil;

import java.io.File;

/**
 * The cache of downloaded ad images: one file per url, named by the url's md5, in
 * {@link ResourceUtil#ALBUM_PATH} on the sd card.
 */
public class CacheFileHelper {

    public static void confirmCacheFileDir() {
        ResourceUtil.ALBUM_PATH = StorageUtil.getExternalStorageDirectory().getAbsolutePath() + "/beluga/cache";
        new File(ResourceUtil.ALBUM_PATH).mkdirs();
    }

    public static File getCacheFile(String url) {
        return new File(ResourceUtil.ALBUM_PATH, SecurityUtil.md5String(url));
    }

    public static String getCacheFileAbsolutePath(String url) {
        return TextUtils.isEmpty(url) ? null : getCacheFile(url).getAbsolutePath();
    }

    public static boolean isCacheFileExist(String url) {
        return !TextUtils.isEmpty(url) && getCacheFile(url).exists();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean reNameFile(String dir, String from, String to) {
        return new File(dir, from).renameTo(new File(dir, to));
    }
}
