/*
 * Describes the schedule limits for push ads. The static initializer registers a generator under
 * type 2. Its create methods return null when parsing fails. A successful parse adds push_times to
 * the base fields and fixes the ad type. asJsonObject writes the fields back out.
 */
package com.lorviren.ad.pushnotification;

import com.lorviren.ad.Spec;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationSpec extends Spec {

	/**
	 * Same value as TYPE in ShowPushNotificationTask, so the AdStore built there finds specs
	 * registered here.
	 */
	private static final int AD_TYPE = 2;
	private static final String KEY_PUSH_TIMES = "push_times";
	private static final String KEY_SPEC = "pn_spec";

	private int pushTimes;

	static {
		ISpecGenerator generator = new ISpecGenerator() {

			@Override
			public Spec create(String spec) {
				PushNotificationSpec s = new PushNotificationSpec();
				boolean successed = s.parse(spec);
				// Callers get null rather than a half-filled spec.
				if (!successed) {
					s = null;
				}
				return s;
			}

			@Override
			public Spec create(JSONObject json) {
				PushNotificationSpec s = new PushNotificationSpec();
				boolean successed = s.parse(json);
				if (!successed) {
					s = null;
				}
				return s;
			}

		};

		registerGenerator(AD_TYPE, generator);
	}

	int getPushTimes() {
		return pushTimes;
	}

	@Override
	public boolean parse(JSONObject json) {
		// Push times and the type are set only when the base parse succeeds; otherwise the spec
		// keeps its defaults.
		boolean isSuccessed = super.parse(json);
		if (isSuccessed) {

			pushTimes = json.optInt(KEY_PUSH_TIMES);

			// Forces the type to 2 after the base parse, whatever that parse set.
			setAdType(AD_TYPE);
		}

		return isSuccessed;
	}

	String asString() {
		JSONObject json = asJsonObject();

		// Returns null when asJsonObject could not build the object.
		return (json == null) ? null : json.toString();
	}

	JSONObject asJsonObject() {

		JSONObject json = null;

		try {
			json = new JSONObject();

			json.put("ad_type", getAdType());
			json.put("day", getDays());
			json.put("times", getTimes());
			json.put("mode", getSelectionMode());
			json.put(KEY_PUSH_TIMES, pushTimes);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}

}
