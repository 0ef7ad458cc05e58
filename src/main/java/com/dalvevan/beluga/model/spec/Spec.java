package com.dalvevan.beluga.model.spec;

import org.json.JSONObject;

/**
 * An ad type's policy from the server: at most {@code times} shows every {@code day} days, and the
 * selection mode (1 first ad, 2 highest priority, 3 random by weight).
 */
public abstract class Spec {

    private int adType = 0;
    private int days = 1;
    private int times = 1;
    private int selectionMode = 1;

    protected void parseSpec(JSONObject json) {
        adType = json.optInt("ad_type", 0);
        days = json.optInt("day", 1);
        times = json.optInt("times", 1);
        selectionMode = json.optInt("mode", 1);
    }

    public int getAdType() {
        return adType;
    }

    public int getDays() {
        return days;
    }

    public int getTimes() {
        return times;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public String asString() {
        JSONObject json = this.asJsonObject();

        return json == null ? null : json.toString();
    }

    public abstract JSONObject asJsonObject();
}
