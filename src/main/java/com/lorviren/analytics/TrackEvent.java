/*
 * Models one tracked event and converts it to and from the compact JSON kept in the content
 * column. The two-argument constructor and the category and action setters reject empty values.
 * parse builds events without those checks, so callers use available to tell a usable event from
 * one read out of bad or empty content.
 */
package com.lorviren.analytics;

import android.text.TextUtils;

import com.lorviren.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

class TrackEvent {
	private static final String TAG = TrackEvent.class.getSimpleName();
	
	public static final String KEY_CATEGORY = "ctg";
	public static final String KEY_ACTION = "act";
	public static final String KEY_LABEL = "lab";
	public static final String KEY_VALUE = "val";
	public static final String KEY_TIME = "t";
	
	private static final String DEFAULT_VALUE_WHILE_NULL = "-";
	
	private String category; // necessary
	private String action; // necessary
	private String label;
	private int value;
	private long time;
	
	public TrackEvent() {}

	public TrackEvent(String category, String action) {
		this.category = category;
		this.action = action;
		
		if(!available()) {
			throw new IllegalArgumentException("category and action can not be null");
		}
	}
	

	public static TrackEvent parse(String content) {
		TrackEvent event = null;

		// Empty or unparseable content yields a blank event whose available() is false, and
		// TrackMonitor deletes such a row.
		if(TextUtils.isEmpty(content)) {
			event = new TrackEvent();
		} else {
			try {
				JSONObject json = new JSONObject(content);
				event = parse(json);
				
			} catch (Exception e) {
				LogHelper.e(TAG, "parse event from content " + content + "exception");
				e.printStackTrace();
				event = new TrackEvent();
			}
		}
		
		return event;
	}
	

	private static TrackEvent parse(JSONObject json) {
		TrackEvent event = null;
		if(json == null) {
			event = new TrackEvent();
		} else {
			event = new TrackEvent();
			// optString returns an empty string for a missing key, so content without ctg or act
			// still parses but is not available.
			event.category = json.optString(KEY_CATEGORY);
			event.action = json.optString(KEY_ACTION);
			event.label = json.optString(KEY_LABEL);
			// A missing or non-numeric val or t becomes 0.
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
			// A null label, when setLabel was never called, makes put drop the lab key.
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
		if(TextUtils.isEmpty(category)) {
			throw new IllegalArgumentException("category can not be null .");
		}
		
		this.category = category;
	}
	
	public synchronized void setAction(String action) {
		if(TextUtils.isEmpty(action)) {
			throw new IllegalArgumentException("action can not be null .");
		}
		
		this.action = action;
	}
	
	/**
	 * A null or empty label is stored as "-", so once this setter has run the event always
	 * serialises with a lab key.
	 */
	public synchronized void setLabel(String label) {
		this.label = label;
		if(TextUtils.isEmpty(this.label)) {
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
