/*
 * Turns JSON text into AdInfo objects whose subtype is fixed by the type given at construction.
 * parseAdInfoList reads the stored text as a JSON array and sends each element through
 * parse(JSONObject), which dispatches to the static parse of SplashWindowAdInfo,
 * PushNotificationAdInfo or HotAppsAdInfo. parse(String) does the same for a single object. An
 * unknown type, empty text or a parse error yields null.
 */
package com.dalvevan.beluga.model.info;

import android.text.TextUtils;

import com.dalvevan.beluga.model.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing different types of ad messages.
 * The parsing logic for each type of ad information is included in 
 * the corresponding child class of {@link AdInfo}.
 * Type 0 means unknown; 1 splash window, 2 push notification, 4 hot apps.
 */

public class AdInfoParseFactory {

    private String jsonText;
    private int type = Model.AdType.UNKNOWN;

    public AdInfoParseFactory(int type, String text){
        this.type = type;
        this.jsonText = text;
    }
    
    /**
     * Returns null when the text is empty, the type is UNKNOWN or the text is not a valid JSON
     * array.
     */
    public ArrayList parseAdInfoList(){
    	ArrayList tempList = null;
    	if(!TextUtils.isEmpty(jsonText) && type != Model.AdType.UNKNOWN){
    		try {
    			JSONArray jsonArray = new JSONArray(jsonText);
    			tempList = parseAdInfoArray(jsonArray);
    		} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return tempList;
    }
    
    /**
     * If get throws a JSONException, the loop stops and the list built so far is returned. An
     * element for which parse returns null is still added, so the list may hold nulls.
     */
    private ArrayList parseAdInfoArray(JSONArray jsonArray){
    	
    	if(jsonArray == null || type == Model.AdType.UNKNOWN){
    		return null;
    	}
    	
    	ArrayList arrayList = new ArrayList();
    	try {
    		for(int i = 0,size = jsonArray.length(); i < size; i++){
     			arrayList.add(parse((JSONObject)jsonArray.get(i)));
     		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
    	
    	return arrayList;
    }

    public AdInfo parse(JSONObject jsonObject){
    	
    	if(jsonObject == null || type == Model.AdType.UNKNOWN){
    		return null;
    	}
    	
        AdInfo adInfo = null;
        
        // A type other than the three handled ones reaches default and leaves adInfo null.
        switch(type){
	        case Model.AdType.SPLASHWINDOW: {
	        	adInfo =  SplashWindowAdInfo.parse(jsonObject);	
	        	break;
	        }
	        case Model.AdType.PUSHNOTIFICATION: {
	        	adInfo =  PushNotificationAdInfo.parse(jsonObject);
	        	break;
	        }
	        case Model.AdType.HOTAPPS 	:{
	        	adInfo =  HotAppsAdInfo.parse(jsonObject);
	        	break;
	        }
	        default :
	        	break;
        }

        return adInfo;
    }
    
    /**
     * Any exception while building the object is caught and printed, giving null.
     */
    public AdInfo parse(String JSONString){
    	
    	AdInfo adInfo = null;
    	
    	try {
    		JSONObject jsonObject = new JSONObject(JSONString);
    		adInfo = parse(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return adInfo;
    }

}
