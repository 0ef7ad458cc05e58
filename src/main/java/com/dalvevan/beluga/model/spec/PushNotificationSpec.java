package com.dalvevan.beluga.model.spec;

import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationSpec extends Spec {

    private int pushTimes = 0;

    public static PushNotificationSpec parse(String value) {
        PushNotificationSpec spec = null;

        if (TextUtils.isEmpty(value)) {
            LogHelper.e("push notification spec is empty .");
            return spec;
        }

        try {
            JSONObject json = new JSONObject(value);
            spec = new PushNotificationSpec();
            spec.parseSpec(json);
            spec.pushTimes = json.optInt("push_times", 0);
        } catch (JSONException e) {
            e.printStackTrace();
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
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("ad_type", this.getAdType());
            json.put("day", this.getDays());
            json.put("times", this.getTimes());
            json.put("mode", this.getSelectionMode());
            json.put("push_times", this.pushTimes);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }
}
