/*
 * Turns the server's JSON reply into a status code and a data string, which request uses to decide
 * success and whether to count a data error. Empty text, invalid JSON or a null object each
 * produce a result with UNKNOWN_ERROR status and null data.
 */
package com.lorviren.promotion;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsResult {
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    /**
     * Body status codes: request treats OK as success and counts DATA_ERROR toward the retry
     * limit; other values simply fail the attempt.
     */
    public static final int OK = 0;
    public static final int DATA_ERROR = 1;
    public static final int PARAMETER_ERROR = 2;
    public static final int UNKNOWN_ERROR = -1;

    private AnalyticsResult() {

    }

    /**
     * Kept when parsing fails; parse(JSONObject) also falls back to it when "status" is missing or
     * not a number.
     */
    private int status = UNKNOWN_ERROR;
    private String data;

    public synchronized int getStatus() {
        return status;
    }

    public synchronized String getData() {
        return data;
    }

    public static AnalyticsResult parse(String json) {
        if(TextUtils.isEmpty(json)) {
            return new AnalyticsResult();
        } else {
            try {
                JSONObject j = new JSONObject(json);
                return parse(j);
            } catch (JSONException e) {
                e.printStackTrace();
                return new AnalyticsResult();
            }
        }
    }

    /** Create an AnalyticsResult object.
     * @param json the parsed json object.
     * @return a parsed AnalyticsResult object.
     */
    public static AnalyticsResult parse(JSONObject json) {
        if(json == null) {
            return new AnalyticsResult();
        } else {
            AnalyticsResult result = new AnalyticsResult();

            result.status = json.optInt(KEY_STATUS, UNKNOWN_ERROR);
            // org.json optString gives an empty string rather than null when "data" is absent.
            result.data = json.optString(KEY_DATA);
            return result;
        }
    }
}
