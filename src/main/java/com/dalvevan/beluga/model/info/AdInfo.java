/*
 * Holds one ad's settings read from a JSON object: id, weight, priority, promoted package name,
 * target, impression and click URLs, and pay type. Fields keep Java defaults (null or 0) until
 * parseAdInfo runs with a non-null object, which fills each field from its key or falls back to
 * the matching DEFAULT_ constant.
 */
package com.dalvevan.beluga.model.info;

import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Ad information base class.
 */

public class AdInfo implements Serializable{
		
	private static final long serialVersionUID = 5834477907177090729L;
	    
    /**
     * JSON keys read by parseAdInfo, one per field.
     */
    public static final String KEY_ID = "id";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_PRIORITY = "priority";
    public static final String KEY_PROMOTE_PACKAGENAME = "pn";
    public static final String KEY_TARGET_URL = "target_url";
    public static final String KEY_IMPRESSION_URL = "impr_url";
    public static final String KEY_CLICK_URL = "click_url";
    public static final String KEY_PAY_TYPE= "pay_type"; 
    	   
    /**
     * Fallbacks used by parseAdInfo when a key is absent, so id becomes "-1" and weight and
     * priority become 1.
     */
    public static final String DEFAULT_ID = "-1";
    public static final int DEFAULT_WEIGHT = 1;
    public static final int DEFAULT_PRIORITY = 1;
    public static final String DEFAULT_PROMOTION_PACKAGE_NAME = "";
    
    private String id;
    private int weight;
    private int priority;
    private String promotePackageName;
    private String targetUrl;
    private String impresseionUrl;
    private String clickUrl;
    private int payType;
    
    /**
     * A null argument leaves every field unchanged. Otherwise every field is overwritten on each
     * call, so keys missing from a later object reset earlier values to their defaults.
     */
    public void parseAdInfo(JSONObject jsonObject){
        if(jsonObject != null){
        	try {
        		id = jsonObject.optString(KEY_ID, DEFAULT_ID);
			} catch (Exception e) {
				LogHelper.e("AdInfo","read adid error .");
			}
        	weight = jsonObject.optInt(KEY_WEIGHT, DEFAULT_WEIGHT);
        	priority = jsonObject.optInt(KEY_PRIORITY, DEFAULT_PRIORITY );
            // The non-null default lets trim run without a check, unlike the URL fields below.
            promotePackageName =  jsonObject.optString(KEY_PROMOTE_PACKAGENAME, DEFAULT_PROMOTION_PACKAGE_NAME).trim();
            // A null fallback keeps a missing URL as null. TextUtils.isEmpty guards both null and
            // empty before trim, so only present values lose surrounding whitespace.
            targetUrl = jsonObject.optString(KEY_TARGET_URL, null);
            if(!TextUtils.isEmpty(targetUrl)){
                targetUrl = targetUrl.trim();
            }
            impresseionUrl = jsonObject.optString(KEY_IMPRESSION_URL, null);
            if(!TextUtils.isEmpty(impresseionUrl)){
                impresseionUrl = impresseionUrl.trim();
            }
            clickUrl = jsonObject.optString(KEY_CLICK_URL, null);
            if(!TextUtils.isEmpty(clickUrl)){
                clickUrl = clickUrl.trim();
            }
            // With no fallback given, optInt yields 0 when the key is missing or not numeric.
            payType = jsonObject.optInt(KEY_PAY_TYPE);
        }
    }

    public synchronized String getTargetUrl(){
        return targetUrl;
    }
    
    public synchronized String getId(){
    	return id;
    }
    
    public synchronized int getWeight(){
    	return weight;
    }
    
    public synchronized int getPriority(){
    	return priority;
    }
    
    public synchronized String getPromotePackageName(){
    	return promotePackageName;
    }
    
    public synchronized String getImpresseionUrl(){
    	return impresseionUrl;
    }
    
    public synchronized String getClickUrl(){
    	return clickUrl;
    }
    
    public int getPayType() {
		return payType;
	}
   
}
