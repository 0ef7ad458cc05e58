package com.dalvevan.beluga.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad event for the tracking server: the promoted package, the ad type and the action
 * (1 impression, 2 click, 3 installed), kept as JSON {"pn", "type", "t", "action"}.
 */
public class Event {

    public int action = TrackerHelper.ACTION_CLICK;
    public int adType;
    public String packageName;
    public long timeStamp;

    public Event(String packageName, int adType) {
        this.packageName = packageName;
        this.adType = adType;
    }

    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("pn", packageName);
            json.put("type", adType);
            json.put("t", timeStamp);
            json.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public static Event fromJson(JSONObject json) {
        Event event = new Event(json.optString("pn", ""), json.optInt("type"));
        event.timeStamp = json.optLong("t");
        event.action = json.optInt("action");
        return event;
    }
}
