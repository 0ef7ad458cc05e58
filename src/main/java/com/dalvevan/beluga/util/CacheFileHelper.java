package com.dalvevan.beluga.util;

import java.io.File;

/**
 * The cache of downloaded ad images, shared with lorviren: one file per url, named by the url's md5, in
 * {@link ResourceUtil#ALBUM_PATH} on the external storage.
 */
public class CacheFileHelper {

    public static void confirmCacheFileDir() {
        com.lorviren.util.CacheFileHelper.confirmCacheFileDir();
        ResourceUtil.ALBUM_PATH = com.lorviren.util.CacheFileHelper.CACHE_FILE_DIR;
    }

    public static File getCacheFile(String url) {
        return com.lorviren.util.CacheFileHelper.getCacheFile(url);
    }

    public static String getCacheFileAbsolutePath(String url) {
        return com.lorviren.util.CacheFileHelper.getCacheFileAbsolutePath(url);
    }

    public static boolean isCacheFileExist(String url) {
        return com.lorviren.util.CacheFileHelper.isCacheFileExist(url);
    }

    public static boolean deleteFile(File file) {
        return com.lorviren.util.CacheFileHelper.deleteFile(file);
    }

    public static boolean reNameFile(String dir, String from, String to) {
        return com.lorviren.util.CacheFileHelper.reNameFile(dir, from, to);
    }
}
