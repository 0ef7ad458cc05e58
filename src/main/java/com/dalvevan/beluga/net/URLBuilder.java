/*
 * Builds a "base?query" URL from a list of HttpParameter pairs; the query string is composed once
 * in the constructor, so later changes to the list are not reflected.
 */
package com.dalvevan.beluga.net;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class URLBuilder {
	public static final String AMPERSAND = "&";
	public static final String AMPERSEQUAL = "=";
	public static final String DEFAULT_FORMAT_STRING = "%s?%s";

	public static final String ENCODE_UTF8 = "utf-8";

	private String baseUrl;
	private String queryParams;
	private ArrayList parameters = null;

	public URLBuilder(String baseUrl, ArrayList parameters) {
		this.baseUrl = baseUrl;
		this.parameters = parameters;

		buildQueryParams();
	}

	public synchronized String getQueryParams() {
		return queryParams;
	}

	private void buildQueryParams() {
		if (parameters != null) {
			StringBuffer buffer = new StringBuffer();
			int sz = parameters.size();
			for (int i = 0; i < sz; i++) {
				// The raw list is cast element by element, so it may hold only HttpParameter
				// objects or nulls.
				HttpParameter pair = (HttpParameter) parameters.get(i);
				if (pair == null)
					continue;
				String key = pair.getName();
				String value = pair.getValue();
				// Only the value is UTF-8 encoded; keys are appended as given.
				buffer.append(key).append(AMPERSEQUAL).append(urlEncode(value));

				if (i < sz - 1)
					buffer.append(AMPERSAND);
			}
			queryParams = buffer.toString();
		}
	}

	public String getRequestUrl() {
		String retVal = "";
		try {
			retVal = String.format(DEFAULT_FORMAT_STRING, baseUrl, queryParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	private static String urlEncode(String value) {
		String retVal = value;
		
		// A null or empty value becomes "", and an encoding failure leaves the raw value.
		if (TextUtils.isEmpty(value)) {
			retVal = "";
		} else {
			try {
				retVal = URLEncoder.encode(value, ENCODE_UTF8);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retVal;
	}
}
