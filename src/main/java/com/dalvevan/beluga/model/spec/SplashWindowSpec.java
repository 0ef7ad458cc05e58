/*
 * Builds a SplashWindowSpec from a JSON string or object through the inherited parseSpec, and
 * writes the ad type, day, times and selection mode back out as JSON.
 */
package com.dalvevan.beluga.model.spec;

import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashWindowSpec extends Spec {

	public static final String KEY_SPLASHWINDOW_SPEC = "sw_spec";

	public static SplashWindowSpec parse(String value) {
		SplashWindowSpec spec = null;

		// A null or empty string is logged and yields null; malformed JSON is printed and also
		// yields null.
		if (TextUtils.isEmpty(value)) {
			LogHelper.e("splash window spec is empty .");
			return spec;
		}

		try {
			spec = SplashWindowSpec.parse(new JSONObject(value));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return spec;
	}

	public static SplashWindowSpec parse(JSONObject json) {
		SplashWindowSpec spec = null;

		if (json == null) {
			return spec;
		}

		spec = new SplashWindowSpec();
		spec.parseSpec(json);

		return spec;
	}

	public String asString() {
		JSONObject json = this.asJsonObject();

		return json == null ? null : json.toString();
	}

	public JSONObject asJsonObject() {
		JSONObject json = null;

		try {

			json = new JSONObject();
			json.put("ad_type", this.getAdType());
			json.put("day", this.getDays());
			json.put("times", this.getTimes());

			json.put("mode", this.getSelectionMode());

		} catch (JSONException e) {
			e.printStackTrace();
			// Any put failure discards the partly built object, so asString then returns null.
			json = null;
		}

		return json;
	}

}
