/*
 * Holds the integer codes shared across the ad package: ad types as single bit flags that can be
 * OR-ed into masks, selection modes, resource-file and ad availability states, banner layouts,
 * animation kinds, gender and image media types. Two helpers translate values: AdType.getTag turns
 * one ad type into a log label, and MediaType.getType maps a format string to a media code. Spec
 * uses SelectionMode.UNKNOWN as its default mode, and RequestParams compares against
 * AdType.HOTAPPS and sends Gender.UNKNOWN when it has no user config.
 */
package com.lorviren.ad;

import android.text.TextUtils;

/**
 * <pre>
 * 一些内部简单模型
 *
 * 相关参数定义:<br/>
 * 动画类型: 0=zoom, 1=grow, 2=alpha
 * ad layout: 0=Bottom, 1=Center, 2=FullScreen, 3=Float
 * ad type: SplashWindow=1, PushNotification=2, HotApps=4, Banner=8
 * </pre>
 */
public final class Model {

    /**
     * 广告类型
     */
    public static final class AdType {
        /**
         * Zero sets no flag bit, so it cannot clash with any single type or with any combination
         * of the four flags below.
         */
        public static final int UNKNOWN = 0;
        /**
         * 开屏
         */
        public static final int SPLASHWINDOW = 0x1 << 0;
        /**
         * 通知广告
         */
        public static final int PUSHNOTIFICATION = 0x1 << 1;
        /**
         * hot apps
         */
        public static final int HOTAPPS = 0x1 << 2;
        /**
         * 自定义方式banner广告
         */
        public static final int BANNER = 0x1 << 3;
        /**
         * 全部类型<br/>
         * 0x1|0x1<<1|0x1<<2|0x1<<3
         */
        public static final int ALL = 0xF;

        /**
         * Labels returned by getTag, each spelled like the constant it names.
         */
        private static final String TAG_UNKNOWN = "UNKNOWN";
        private static final String TAG_SPLASHWINDOW = "SPLASHWINDOW";
        private static final String TAG_PUSHNOTIFICATION = "PUSHNOTIFICATION";
        private static final String TAG_HOTAPPS = "HOTAPPS";
        private static final String TAG_BANNER = "BANNER";

        /**
         * Matches the exact value only, so a combined mask gets the fallback label: ALL (15) and
         * SPLASHWINDOW|HOTAPPS (5) both return UNKNOWN, as does any value outside the five cases,
         * because tag keeps its initial value when no case matches.
         */
        public static String getTag(int adType) {
            String tag = TAG_UNKNOWN;
            switch (adType) {
                case UNKNOWN:
                    tag = TAG_UNKNOWN;
                    break;
                case SPLASHWINDOW:
                    tag = TAG_SPLASHWINDOW;
                    break;
                case PUSHNOTIFICATION:
                    tag = TAG_PUSHNOTIFICATION;
                    break;
                case HOTAPPS:
                    tag = TAG_HOTAPPS;
                    break;
                case BANNER:
                    tag = TAG_BANNER;
                    break;
            }
            return tag;
        }
    }

    /**
     * 选择模式(select mode)
     */
    public static final class SelectionMode {
        /**
         * Starts at 1 rather than 0; Spec uses UNKNOWN as its default when the mode key is missing
         * from a strategy.
         */
        public static final int UNKNOWN = 1;
        public static final int PRIORITY = 2;
        /**
         * Assign by weight<br/>
         * 指定权重
         */
        public static final int WEIGHT = 3;
    }


    /**
     * 资源文件的可用状态
     */
    public static final class FileAvaiableType{
        /**
         * 文件可用
         */
        public static final int FILE_AVAILABLE=0;
        /**
         * 资源文件不可用,开始触发同步
         */
        public static final int FILE_NOT_AVAILABLE_AND_START_DOWNLOAD_SYNC=1;
        /**
         * 资源文件不可用,已经触发同步
         */
        public static final int FILE_NOT_AVAILABLE_AND_HAS_DOWNLOADING_SYNC=2;
        /**
         * url资源为空或者无效
         */
        public static final int FILE_URL_PARAM_ERROR=-1;

    }
    /**
     * 可用型
     */
    public static final class AdsAvaiableType {
        /**
         * 废弃广告
         */
        public static final int AD_HAS_ABANDON=0;

        /**
         * 当前启用但是文件有问题
         */
        public static final int AD_ENABLE_BUT_MISS_RES_FILES = 1;

        /**
         * 内容可能有问题
         */
        public static final int AD_CONTENT_ERROR = -1;

        /**
         * 广告可用
         */
        public static final int AD_AVAILABLE = 2;

    }

    /**
     * <pre>
     * Banner LayoutType
     * 0=Bottom
     * 1=Center
     * 2=FullScreen
     * 3=Float
     * </pre>
     */
    public static final class LayoutType {
        public static final int BOTTOM = 0;
        public static final int CENTER = 1;
        public static final int FULLSCREEN = 2;
        public static final int FLOAT = 3;
    }


    /**
     * 广告开屏，插屏动画
     */
    public static final class AnimType{
        /**
         * Minus one lies outside the 0 to 2 range of the real animations, so it can mark an absent
         * choice.
         */
        public final static int ANIM_UNKNOWN=-1;
        /**
         * 缩放
         */
        public final static int ANIM_TYPE_ZOOM = 0;
        /**
         * 由小变大
         */
        public final static int ANIM_TYPE_GROW = 1;
        /**
         * 渐显
         */
        public final static int ANIM_TYPE_ALPHA = 2;
    }

    /**
     * 性别
     */
    public static final class Gender {
        /**
         * UNKNOWN is the gender RequestParams sends when it is built without a user config.
         */
        public static final int UNKNOWN = 0;
        public static final int MALE = 1;
        public static final int FEMALE = 2;
    }

    /**
     * media type
     */
    public static final class MediaType {
        /**
         * Minus one is what getType returns for empty or unrecognised formats.
         */
        public static final int UNKNOWN = -1;
        public static final int IMAGE_JPEG = 0;
        public static final int IMAGE_PNG = 1;
        public static final int IMAGE_GIF = 2;

        /**
         * 获取图片类型
         * @param mediaFormat gif,jpeg ,jpg,png
         * @return media type
         */
        public static int getType(String mediaFormat) {
            int mediaType = UNKNOWN;
            // TextUtils.isEmpty covers both null and the empty string, so neither reaches the
            // comparisons below.
            if(TextUtils.isEmpty(mediaFormat)){
                return mediaType;
            }
            // The constant is the receiver and case is ignored, so "JPG" gives IMAGE_JPEG (0) and
            // "Png" gives IMAGE_PNG (1), while "webp" or " png" with a leading space matches
            // nothing and stays UNKNOWN (-1).
            if ("jpeg".equalsIgnoreCase(mediaFormat) || "jpg".equalsIgnoreCase(mediaFormat)) {
                mediaType = IMAGE_JPEG;
            } else if ("png".equalsIgnoreCase(mediaFormat)) {
                mediaType = IMAGE_PNG;
            } else if ("gif".equalsIgnoreCase(mediaFormat)) {
                mediaType = IMAGE_GIF;
            }
            return mediaType;
        }
    }
}
