/*
 * Reads a push notification ad from JSON: the base AdInfo keys first, then its own three strings.
 */
package com.dalvevan.beluga.model.info;

import org.json.JSONObject;

/**
 * A push notification ad: the AdInfo keys plus {@code title}, {@code desp} and {@code icon_url}.
 */
public class PushNotificationAdInfo extends AdInfo {

    private String title;
    private String description;
    private String iconUrl;

    public static PushNotificationAdInfo parse(JSONObject json) {
        PushNotificationAdInfo info = new PushNotificationAdInfo();
        info.parseAdInfo(json);

        return info;
    }

    @Override
    public void parseAdInfo(JSONObject json) {
        // The super call runs first, so the base keys are filled before these fields.
        super.parseAdInfo(json);

        // A missing key gives an empty string, never null. The description comes from the key
        // "desp".
        title = json.optString("title", "");
        description = json.optString("desp", "");
        // Only the icon url is trimmed, so surrounding spaces cannot end up in the url.
        iconUrl = json.optString("icon_url", "").trim();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
