/*
 * Joins a server URL with a query string built from a list of name/value parameters. The
 * constructor turns the list into the query string once, so later changes to the list do not
 * affect the result; getRequestUrl then adds that string to the server URL.
 */
package com.lorviren.util;

import android.text.TextUtils;

import com.dalvevan.beluga.net.HttpParameter;

import java.net.URLEncoder;
import java.util.List;

/**
 * Url combine the utility class
 */
public class URLBuilder {

    private static final String AMPERSEQUAL = "=";
    public static final String ENCODE_UTF_8 = "UTF-8";
    private static final String QUESTIONMARK = "?";
    private static final String AMPERSAND = "&";

    private String mServerUrl = null;
    private String mQueryParams = null;

    public String getQueryParams() {
        return mQueryParams;
    }

    public URLBuilder(String serverUrl, List<HttpParameter> params) {
        mServerUrl = serverUrl;
        mQueryParams = buildQueryParams(params);
    }

    public String getRequestUrl() {
        String url = "";
        try {
            url = String.format(
                    mServerUrl.contains(QUESTIONMARK) ? "%s"+AMPERSAND+"%s"
                            : "%s"+QUESTIONMARK+"%s", mServerUrl, mQueryParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Null or empty values become "", and other values are UTF-8 form-encoded, so "a b" becomes
     * "a+b".
     */
    private static String urlEncode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        try {
            value = URLEncoder.encode(value, ENCODE_UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Null entries are skipped and only values are encoded, while names are added as given; e.g.
     * [("q","a b"),("n","1")] gives "q=a+b&n=1". A null or empty list gives "".
     */
    private static String buildQueryParams(List<HttpParameter> params) {
        if (null != params && params.size() > 0) {
            final StringBuffer strBuf = new StringBuffer();
            final int len = params.size();
            for (int i = 0; i < len; ++i) {
                final HttpParameter parameter = params.get(i);
                if (null != parameter) {
                    final String key = parameter.getName();
                    final String value = parameter.getValue();
                    strBuf.append(key).append(AMPERSEQUAL).append(urlEncode(value));
                    // separator between parameters
                    if (i < len - 1) {
                        strBuf.append(AMPERSAND);
                    }
                }
            }
            return strBuf.toString();
        }
        return "";
    }

}
