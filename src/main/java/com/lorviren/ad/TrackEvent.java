/*
 * Carries one tracking event (package name, ad type, action code and timestamp) and converts it to
 * and from a JSON object with the keys pn, type, t and action. asJson and parse use the same keys,
 * so an event written by one is read back by the other, and equals compares two events while
 * ignoring the timestamp.
 */
package com.lorviren.ad;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端监测事件
 */
public class TrackEvent {
    public static final int ACTION_IMPRESSTION = 0x1;
    public static final int ACTION_CLICK = 0x2;
    public static final int ACTION_INSTALLED = 0x3;

    private final static String KEY_ACTION = "action";
    private final static String KEY_TYPE = "type";
    private final static String KEY_PACKAGENAME = "pn";
    private final static String KEY_TIMESTAMP = "t";

    /**
     * ACTION_CLICK is only the constructor default; parse sets action to 0 when the action key is
     * absent.
     */
    int action = ACTION_CLICK;
    //Adtype
    int adType = 0;
    String packageName;
    long timeStamp;

    public TrackEvent() {
    }

    public TrackEvent(String packageName, int adType, int action) {
        this.packageName = packageName;
        this.adType = adType;
        this.action = action;
    }

    public TrackEvent(String packageName, int adType, int action, long timeStamp) {
        this.packageName = packageName;
        this.adType = adType;
        this.action = action;
        this.timeStamp = timeStamp;
    }

    JSONObject asJson() {
        JSONObject event = null;
        try {
            event = new JSONObject();
            // org.json removes a key whose value is null, so a null package name leaves pn out,
            // and parse later reads it back as an empty string.
            event.put(KEY_PACKAGENAME, this.packageName);
            event.put(KEY_TYPE, adType);
            event.put(KEY_TIMESTAMP, this.timeStamp);
            event.put(KEY_ACTION, this.action);
        } catch (JSONException e) {
            e.printStackTrace();
            event = null;
        }
        return event;
    }

    static TrackEvent parse(JSONObject json) {
        TrackEvent event = null;
        if (json == null) {
            return null;
        } else {
            event = new TrackEvent();
            event.packageName = json.optString(KEY_PACKAGENAME);
            event.adType = json.optInt(KEY_TYPE);
            event.timeStamp = json.optLong(KEY_TIMESTAMP);
            event.action = json.optInt(KEY_ACTION);
        }
        return event;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections that call equals(Object) do
     * not use it. Names are trimmed and compared ignoring case, so " Com.App" and "com.app" match
     * when adType and action also match; an empty own name gives false.
     */
    boolean equals(TrackEvent event) {
        boolean equals = false;
        if (event == null || TextUtils.isEmpty(packageName)) {
            return equals;
        }
        equals = packageName.trim().equalsIgnoreCase(event.packageName.trim())
                && adType == event.adType
                && action == event.action;
        return equals;
    }
}
