/*
 * Provides the Spec subtype for ad type 4. Its static block registers a generator that builds a
 * spec from text or JSON and returns null when parsing fails. parse sets the ad type to 4 only
 * when the base parse succeeds.
 */
package com.lorviren.ad.hotapps;

import com.lorviren.ad.Spec;

import org.json.JSONObject;

public class HotAppsSpec extends Spec {

	private static final String KEY_SPEC = "ha_spec";
	
	private static final int AD_TYPE = 4;
	
	static{
		registerGenerator(AD_TYPE, new ISpecGenerator(){

			@Override
			public Spec create(String json) {
			    HotAppsSpec hotappsSpec = new HotAppsSpec();
				boolean isSuccessed = hotappsSpec.parse(json);
				if(!isSuccessed){
				    hotappsSpec = null;
				}
				return hotappsSpec;
			}

			@Override
			public Spec create(JSONObject object) {
			    HotAppsSpec hotappsSpec = new HotAppsSpec();
			    
				boolean isSuccessed = hotappsSpec.parse(object);
				if(!isSuccessed){
				    hotappsSpec = null;
				}
				return hotappsSpec;
			}
			
		});
	}

	/**
	 * A failed parse leaves the ad type unset; it is stamped with 4 only after the base fields
	 * parse successfully.
	 */
	@Override
	public boolean parse(JSONObject object) {
		boolean isSuccessed = super.parse(object);
		if(isSuccessed){
			setAdType(AD_TYPE);
		}
		
		return isSuccessed;
	}

}
