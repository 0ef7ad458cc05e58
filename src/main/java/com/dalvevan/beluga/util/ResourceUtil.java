package com.dalvevan.beluga.util;

import android.content.Context;

/**
 * Resources looked up by name (through lorviren's ResourceUtil, which also has the assets and animations).
 */
public class ResourceUtil {

    /**
     * The cache directory of the downloaded images, set by {@link CacheFileHelper#confirmCacheFileDir()}.
     */
    public static String ALBUM_PATH;

    public static int findLayoutIdByName(Context context, String name) {
        return com.lorviren.util.ResourceUtil.findResourceIdByName(context, "layout", name);
    }

    public static int findViewIdByName(Context context, String name) {
        return com.lorviren.util.ResourceUtil.findResourceIdByName(context, "id", name);
    }
}
