/*
 * Parses the server's JSON reply into a status code and a data string; parse is the only way to
 * obtain an instance.
 */
package com.dalvevan.beluga.analytics.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 服务器端返回数据给客户端
 *
 */

public class Result {
    public static final int OK = 0;
    public static final int UNKNOWN_ERROR = -1;
    public static final int DATA_ERROR = 1;
    public static final int PARAMETER_ERROR = 2;


    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";

    /**
     * Defaults to UNKNOWN_ERROR (-1), which is what empty or unparsable content yields.
     */
    private int status = UNKNOWN_ERROR;
    private String data;

    private Result() {
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized String getData() {
        return data;
    }

    /**
     * 字符串解析
     * @param content 返回数据
     * @return 解析结果
     */
    public static Result parse(String content) {
        Result result;
        if (TextUtils.isEmpty(content)) {
            result = new Result();
        } else {
            try {
                JSONObject json = new JSONObject(content);
                result = parse(json);
            } catch (JSONException e) {
                e.printStackTrace();
                result = new Result();
            }
        }
        return result;
    }

    public static Result parse(JSONObject json) {
        Result result;
        if (json == null) {
            result = new Result();
        } else {
            result = new Result();
            // A reply with no status key reads as 0, i.e. OK. For example, {} gives status OK with
            // an empty data string, whereas empty content gives -1.
            result.status = json.optInt(KEY_STATUS);
            result.data = json.optString(KEY_DATA);
        }
        return result;
    }
}
