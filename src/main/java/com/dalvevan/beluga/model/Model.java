/*
 * Groups integer constants into nested static holder classes and adds three static lookups:
 * MediaType.getType turns a file extension into a media code, AdType.getTag turns an ad type into
 * a name, and DisplayFailedReason turns a failure value into a description or a code string.
 * Nothing is stored or changed at run time; every member is a constant or a static function whose
 * result depends only on its argument. Values outside a lookup's known cases fall back to a fixed
 * default instead of failing.
 */
package com.dalvevan.beluga.model;

import android.text.TextUtils;

/**
 * This class describes all of the Model Components, such as skin, layout, animation type.
 */
public final class Model {

    /**
     * Layout values run 0 to 3 with no gaps.
     */
    public static final class LayoutType {
        public static final int BOTTOM = 0; // the dialog will be appeared in the bottom of screen
        public static final int CENTER = 1; // the dialog will be appeared in the center of screen
        public static final int FULLSCREEN = 2; // the dialog will fill the full screen
        public static final int FLOAT = 3;

    }

    public static final class AnimType {
        public static final int ANIM_TYPE_ZOOM = 0;
        public static final int ANIM_TYPE_GROW = 1;
        public static final int ANIM_TYPE_ALPHA = 2;

        /**
         * -1 lies outside the 0 to 2 range of real animation types, so it cannot be confused with
         * one of them.
         */
        public static final int ANIM_UNKNOWN = -1;
    }

    public static final class Skin {
        public static final int DEFAULT = 1;
        public static final int SPECIAL = 2;
    }

    /**
     * Unlike Gender and AdType, UNKNOWN here is 1, not 0, so a zero-initialised int does not mean
     * unknown mode.
     */
    public static final class SelectionMode {
        public static final int UNKNOWN = 1;
        public static final int PRIORITY = 2;
        public static final int WEIGHT = 3;
    }

    public static final class MediaType {
        public static final int IMAGE_JPEG = 0;
        public static final int IMAGE_PNG = 1;
        public static final int IMAGE_GIF = 2;

        public static final int UNKNOWN = -1;

        /**
         * Matching ignores case. Null or empty input returns -1 without comparing anything. For
         * example "JPG" gives IMAGE_JPEG (0) and "webp" matches no branch, so it gives -1.
         */
        public static int getType(String extension) {
            // -1 is the same value as UNKNOWN, so both the empty-input path and the no-match path
            // report UNKNOWN.
            int type = -1;
            if (TextUtils.isEmpty(extension)) {
                return type;
            }

            if ("jpeg".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension)) {
                type = MediaType.IMAGE_JPEG;
            } else if ("png".equalsIgnoreCase(extension)) {
                type = MediaType.IMAGE_PNG;
            } else if ("gif".equalsIgnoreCase(extension)) {
                type = MediaType.IMAGE_GIF;
            }
            return type;
        }

    }

    public static final class Gender {
        public static final int UNKNOWN = 0;
        public static final int MALE = 1;
        public static final int FEMALE = 2;
    }

    /**
     * Each ad type is a distinct power of two (1, 2, 4, 8).
     */
    public static final class AdType {
        public static final int UNKNOWN = 0;
        public static final int SPLASHWINDOW = 1;
        public static final int PUSHNOTIFICATION = 1 << 1;
        public static final int HOTAPPS = 1 << 2;
        public static final int BANNER = 1 << 3;

        /**
         * Only exact single values match. A combined value such as SPLASHWINDOW | BANNER = 9
         * matches no case and yields "UNKNOWN", as do 0 and any other value.
         */
        public static String getTag(int adType) {
            String adTag = "UNKNOWN";
            switch (adType) {
                case SPLASHWINDOW:
                    adTag = "SPLASHWINDOW";
                    break;
                case PUSHNOTIFICATION:
                    adTag = "PUSHNOTIFICATION";
                    break;
                case HOTAPPS:
                    adTag = "HOTAPPS";
                    break;
                case BANNER:
                    adTag = "BANNER";
                    break;
            }
            return adTag;
        }
    }

    public static final class DisplayFailedReason {
        public static final int UNKNOWN = -1;
        public static final int APP_INSTALLED = 1;
        public static final int DOWNLOAD_IMAGE_500 = 2;
        public static final int DOWNLOAD_IMAGE_SOCKET_TIMEOUT = 3;
        public static final int DOWNLOAD_IMAGE_504 = 4;
        public static final int LOAD_IMAGE_OOM = 5;
        public static final int LOCAL_NO_IMAGE = 6;

        public static final String KEY_CODE = "code";
        public static final String KEY_DESCRIPTION = "description";

        /**
         * The descriptions use '+' where spaces would be. Any value without a case, UNKNOWN (-1)
         * included, returns "UNKNOWN+REASON".
         */
        public static final String getReasonDescription(int reason) {
            String description = "UNKNOWN+REASON";
            switch (reason) {
                case APP_INSTALLED:
                    description = "promote+app+had+installed+installed";
                    break;
                case DOWNLOAD_IMAGE_500:
                    description = "download+image+server+error+500";
                    break;
                case DOWNLOAD_IMAGE_SOCKET_TIMEOUT:
                    description = "download+image+socket-timeout";
                    break;
                case DOWNLOAD_IMAGE_504:
                    description = "download+image+server+error+504";
                    break;
                case LOAD_IMAGE_OOM:
                    description = "load+local+image+OOM";
                    break;
                case LOCAL_NO_IMAGE:
                    description = "no+image+in+local";
                    break;
            }
            return description;
        }

        /**
         * A code is returned as a string of the form "<digit>-<digit>". Any value without a case,
         * including UNKNOWN, returns "-10000".
         */
        public static final String getReasonCode(int reason) {
            String code = "-10000";
            switch (reason) {
                case APP_INSTALLED:
                    code = "1-1";
                    break;
                case DOWNLOAD_IMAGE_500:
                    code = "2-1";
                    break;
                case DOWNLOAD_IMAGE_SOCKET_TIMEOUT:
                    code = "2-2";
                    break;
                case DOWNLOAD_IMAGE_504:
                    code = "2-2";
                    break;
                case LOAD_IMAGE_OOM:
                    code = "2-3";
                    break;
                case LOCAL_NO_IMAGE:
                    code = "3-1";
                    break;
            }
            return code;
        }
    }

    /**
     * Values run from -1 to 2: negative for a bad parameter, 0 for available, and the positive
     * values for the two not-available states.
     */
    public static final class FileAvaiableType {
        public static final int FILE_URL_PARAM_ERROR = -1;

        public static final int FILE_AVAILABLE = 0;

        public static final int FILE_NOT_AVAILABLE_AND_START_DOWNLOAD_SYNC = 1;

        public static final int FILE_NOT_AVAILABLE_AND_HAS_DOWNLOADING_SYNC = 2;
    }

    /**
     * The states are numbered apart from their order of declaration: -1 for a content error, then
     * 0 to 2, with AD_AVAILABLE as the highest.
     */
    public static final class AdsAvaiableType {
        /**
         * ads enable, but ads files has been abandoned
         */
        public static final int AD_HAS_ABANDON = 0;

        /**
         * ads enable, but some resource files cannot be downloaded completely
         */
        public static final int AD_ENABLE_BUT_MISS_RES_FILES = 1;

        /**
         * ads enable and files are available
         */
        public static final int AD_AVAILABLE = 2;
        
        /**
         * ads content has error
         */
        public static final int AD_CONTENT_ERROR = -1;
    }

}
