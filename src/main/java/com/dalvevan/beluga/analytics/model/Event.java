/*
 * Models one analytics event (category, action, label, value, time) and converts it to and from a
 * JSON string under short keys such as ctg and act. The two-argument constructor and the setters
 * reject an empty category or action. parse, however, builds an event straight from JSON without
 * that check, so a parsed event can fail available(). Callers serialize with asString and rebuild
 * with parse.
 */
package com.dalvevan.beluga.analytics.model;

import android.text.TextUtils;

import com.dalvevan.beluga.analytics.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public static final String KEY_CATEGORY = "ctg";

    public static final String KEY_ACTION = "act";
    public static final String KEY_LABEL = "lab";
    public static final String KEY_VALUE = "val";
    public static final String KEY_TIME = "t";

    private static final String TAG = Event.class.getSimpleName();

    private static final String DEFAULT_VALUE_WHILE_NULL = "-";

    private String category;
    private String action;
    private String label;
    private int value;
    private long time;

    public Event() {
    }

    public Event(String category, String action) {
        this.category = category;
        this.action = action;

        // Applies the same non-empty test as available(), so an event built through this
        // constructor always passes it.
        if (!available()) {
            throw new IllegalArgumentException("category and action can not be null");
        }
    }

    public static Event parse(String content) {
        Event event;
        if (TextUtils.isEmpty(content)) {
            event = new Event();
        } else {
            try {
                JSONObject json = new JSONObject(content);
                event = parse(json);
            } catch (Exception e) {
                LogHelper.e(TAG, "parse event from content " + content + "exception");
                e.printStackTrace();
                event = new Event();
            }
        }
        return event;
    }

    private static Event parse(JSONObject json) {
        Event event;
        if (json == null) {
            event = new Event();
        } else {
            event = new Event();
            // Missing keys yield defaults: optString gives an empty string and optInt/optLong give
            // 0. For example, {"ctg":"ui"} parses to category ui, an empty action, value 0 and
            // time 0.
            event.category = json.optString(KEY_CATEGORY);
            event.action = json.optString(KEY_ACTION);
            event.label = json.optString(KEY_LABEL);
            event.value = json.optInt(KEY_VALUE);
            event.time = json.optLong(KEY_TIME);
        }
        return event;
    }

    public String asString() {
        JSONObject json = asJsonObject();
        return json == null ? null : json.toString();
    }

    public JSONObject asJsonObject() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            // org.json drops a key whose value is null, so an unset category, action or label is
            // left out of the output rather than written as null.
            json.put(KEY_CATEGORY, category);
            json.put(KEY_ACTION, action);
            json.put(KEY_LABEL, label);
            json.put(KEY_VALUE, value);
            json.put(KEY_TIME, time);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public boolean available() {
        return !TextUtils.isEmpty(category) && !TextUtils.isEmpty(action);
    }

    public synchronized void setCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("category can not be null .");
        }
        this.category = category;
    }

    public synchronized void setAction(String action) {
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("action can not be null .");
        }
        this.action = action;
    }

    public synchronized void setLabel(String label) {
        this.label = label;
        // An empty or null label is stored as "-", so serialized events always carry a placeholder
        // label in that case.
        if (TextUtils.isEmpty(this.label)) {
            this.label = DEFAULT_VALUE_WHILE_NULL;
        }
    }

    public synchronized void setValue(int value) {
        this.value = value;
    }

    public synchronized void setTime(long time) {
        this.time = time;
    }
}
