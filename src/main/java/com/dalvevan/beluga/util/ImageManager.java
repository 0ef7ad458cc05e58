package com.dalvevan.beluga.util;

import android.graphics.Bitmap;

import com.lorviren.util.CacheFileHelper;

import java.io.InputStream;

/**
 * Bitmap and GIF helpers for the ad views (lorviren's CacheFileHelper has the same ones).
 */
public class ImageManager {

    public static boolean isBitmapAvailable(Bitmap bitmap) {
        return CacheFileHelper.isBitmapAvailable(bitmap);
    }

    /**
     * Shrinks the bitmap, keeping its ratio, to fit inside width x height; a smaller one is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (!isBitmapAvailable(bitmap)) {
            return bitmap;
        }
        float scale = Math.max((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
        if (scale <= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
    }

    public static InputStream fetchGifImage(String path, boolean isAbsolutePath) {
        return CacheFileHelper.fetchGifImage(path, isAbsolutePath);
    }

    public static int[] getGifFileWidthAndHeight(String path) {
        return CacheFileHelper.getGifFileWidthAndHeight(path);
    }
}
