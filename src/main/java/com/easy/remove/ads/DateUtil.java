package com.easy.remove.ads;

import com.mopub.mobileads.DateUtils;

/**
 * Times and durations as text, for the logs.
 */
public class DateUtil {

    public static String getDateAsString(long millis) {
        return DateUtils.FormatDateForBackup(millis);
    }

    public static String getMillisecondAsString(long millis) {
        return String.format("%dh %dmin %ds", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60);
    }
}
