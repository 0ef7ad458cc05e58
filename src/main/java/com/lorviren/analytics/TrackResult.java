/*
 * Parses the upload response body into a status code and a data string, with status -1 when the
 * body is empty, is not JSON or has no status field.
 */
package com.lorviren.analytics;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class TrackResult {
	public static final int OK = 0;
	public static final int DATA_ERROR = 1;
	public static final int PARAMETER_ERROR = 2;
	public static final int UNKNOWN_ERROR = -1;
	
	private static final String KEY_STATUS = "status";
	private static final String KEY_DATA = "data";
    
    private int status = UNKNOWN_ERROR;
    private String data;
    
    private TrackResult() {}
    
    public synchronized int getStatus() {
		return status;
	}
    
    public synchronized String getData() {
		return data;
	}
    
    public static TrackResult parse(String content) {
    	TrackResult result = null;
    	
    	// Empty content, invalid JSON and a null object each yield a result with status -1 and
    	// null data.
    	if(TextUtils.isEmpty(content)) {
    		result = new TrackResult();
    	} else {
    		try {
	        	JSONObject json = new JSONObject(content);
	        	result = parse(json);
	        } catch (JSONException e) {
				e.printStackTrace();
				result = new TrackResult();
			}
    	}
    	
    	return result;
    }

    public static TrackResult parse(JSONObject json) {
        TrackResult result = null;

        if (json == null) {
            result = new TrackResult();
        } else {
            result = new TrackResult();
            result.status = json.optInt(KEY_STATUS, UNKNOWN_ERROR);
            // A missing data key gives an empty string, not null.
            result.data = json.optString(KEY_DATA);
        }

        return result;
    }
}
