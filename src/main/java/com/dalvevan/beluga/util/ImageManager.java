package com.dalvevan.beluga.util;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and GIF helpers for the ad views.
 */
public class ImageManager {

    public static boolean isBitmapAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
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

    public static InputStream fetchGifImage(String path, boolean cached) {
        try {
            return new FileInputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return {width, height} from the GIF header, or null if the file is no GIF.
     */
    public static int[] getGifFileWidthAndHeight(String path) {
        byte[] header = new byte[10];
        try (InputStream is = new FileInputStream(path)) {
            if (is.read(header) == 10 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F') {
                return new int[] { (header[6] & 0xff) | (header[7] & 0xff) << 8, (header[8] & 0xff) | (header[9] & 0xff) << 8 };
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
