/*
 * Describes the spec for interstitial ads, whose ad type is 1. The static initializer registers a
 * generator with Spec under that type when this class is initialized. The generator parses a
 * String or JSONObject into a new spec and returns null on failure. parse stamps the ad type, and
 * asJsonObject writes the type, days, times and selection mode.
 */
package com.lorviren.ad.interstitials;

import com.lorviren.ad.Spec;
import com.lorviren.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Spec.
 * 
 */
public class InterstitialsSpec extends Spec {
	private static final int AD_TYPE = 1;
	
	/**
	 * The sw spec data key.
	 */
	private static final String KEY_SPEC = "sw_spec";
	private static final String TAG = InterstitialsSpec.class.getSimpleName();

	static {
		LogHelper.d(TAG, "[static] init ...");
		ISpecGenerator generator = new ISpecGenerator() {

			public Spec create(String info) {

				InterstitialsSpec spec = new InterstitialsSpec();
				boolean successed = spec.parse(info);
				// A failed parse yields null rather than a partly filled spec.
				if (!successed) {
					spec = null;
				}
				return spec;
			}

			public Spec create(JSONObject info) {
				InterstitialsSpec spec = new InterstitialsSpec();
				boolean successed = spec.parse(info);
				if (!successed) {
					spec = null;
				}
				return spec;
			}
		};
		Spec.registerGenerator(AD_TYPE, generator);
	}

	public boolean parse(JSONObject info) {
		boolean isSuccessed = super.parse(info);
		// The ad type is set only after the base parse succeeds.
		if (isSuccessed) {
			setAdType(AD_TYPE);
		}
		return isSuccessed;
	}

	String asString( ) {
		JSONObject info = asJsonObject();
		return info == null ? null : info.toString();
	}


	JSONObject asJsonObject() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("ad_type", getAdType());
			json.put("day", getDays());
			json.put("times", getTimes());
			json.put("mode", getSelectionMode());
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
		
	}
	
}
