package com.dalvevan.beluga.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.InputStream;

/**
 * Resources looked up by name, assets and the splash views' animations.
 */
public class ResourceUtil {

    /**
     * The cache directory of the downloaded images, set by {@link CacheFileHelper#confirmCacheFileDir()}.
     */
    public static String ALBUM_PATH;

    public static int findLayoutIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int findViewIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static Bitmap readBitmapFromAsset(Context context, String name) {
        Bitmap bitmap = null;
        try {
            InputStream is = context.getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * @param type the layout type: 0 slides in from below, 1 grows, 2 fades in; others have none.
     */
    public static Animation getDefalultInAnimation(int type) {
        Animation animation = null;
        switch (type) {
            case 0:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(1500);
                break;
            case 1:
                animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(600);
                break;
            case 2:
                animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1500);
                break;
            default:
                break;
        }
        return animation;
    }

    /**
     * @param type the layout type: 0 slides out downwards, 1 shrinks, 2 fades out; others have none.
     */
    public static Animation getDefalultOutAnimation(int type) {
        Animation animation = null;
        switch (type) {
            case 0:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                animation.setDuration(1000);
                break;
            case 1:
                animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                break;
            case 2:
                animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1500);
                break;
            default:
                break;
        }
        return animation;
    }

    public static Animation getAnimationById(Context context, int animationId) {
        Animation animation = null;
        try {
            animation = AnimationUtils.loadAnimation(context, animationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animation;
    }
}
