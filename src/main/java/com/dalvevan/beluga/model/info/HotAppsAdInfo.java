package com.dalvevan.beluga.model.info;

import org.json.JSONObject;

/**
 * A hot apps ad: the same keys as a push notification ad (title, description, icon).
 */
public class HotAppsAdInfo extends PushNotificationAdInfo {

    public static HotAppsAdInfo parse(JSONObject json) {
        HotAppsAdInfo info = new HotAppsAdInfo();
        info.parseAdInfo(json);

        return info;
    }
}
