package com.dalvevan.beluga.model.spec;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationSpec extends Spec {

    private int pushTimes = 0;

    /**
     * @return the spec, or null if value is empty or no JSON object.
     */
    public static PushNotificationSpec parse(String value) {
        PushNotificationSpec spec = new PushNotificationSpec();
        try {
            JSONObject json = new JSONObject(value);
            spec.parseSpec(json);
            spec.pushTimes = json.optInt("push_times", 0);
        } catch (Exception e) {
            return null;
        }
        return spec;
    }

    /**
     * @return the pushes the server counted for this period.
     */
    public int getPushTimes() {
        return pushTimes;
    }

    public JSONObject asJsonObject() {
        try {
            return new JSONObject().put("ad_type", getAdType()).put("day", getDays()).put("times", getTimes())
                    .put("mode", getSelectionMode()).put("push_times", pushTimes);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
