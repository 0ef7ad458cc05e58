/*
 * Holds one hot-apps ad parsed from JSON: title, description, icon URL, campaign id, creative id
 * and campaign type, on top of the fields AdInfo reads. The static block registers a generator
 * under Model.AdType.HOTAPPS. That generator builds an instance from text or from a JSONObject and
 * passes it through parse. getAdType always reports HOTAPPS.
 */
package com.lorviren.ad.hotapps;

import com.lorviren.ad.AdInfo;
import com.lorviren.ad.Model;

import org.json.JSONObject;

public class HotAppsAdInfo extends AdInfo{
	
	private static final long serialVersionUID = 4114709088731064646L;

	//标题
	private final static String KEY_TITLE = "title";
	private final static String KEY_DESCRIPTION = "desp";
	private final static String KEY_ICONURL = "icon_url";
	private final static String KEY_CAMPAIGNID = "camp_id";
    private final static String KEY_CAMPAIGN_TYPE = "campaign_type";
    private final static String KEY_CREATIVEID = "creat_id";
    
	
	
	
	
	/**
	 * Campaign types run from 1 to 4; a record with no campaign_type key gets CAMPAIGN_TYPE_CASH
	 * (1).
	 */
	public static final int CAMPAIGN_TYPE_CASH = 1;
	public static final int CAMPAIGN_TYPE_COIN = 2;
	public static final int CAMPAIGN_TYPE_CASH_COIN = 3;
    public static final int CAMPAIGN_TYPE_HOUSEADS = 4;
	public static final int DEFAULT_CAMPAIGN_TYPE = CAMPAIGN_TYPE_CASH; 

	
	public static final String KEY_ADINFO = "ha_adinfo";
	
	private String title;
	private String description;
	private String iconUrl;
	private String campaignId;
    private String creativeId;
	private int campaignType;

	
	
	static{
		// Runs once, when the class is first initialized, so HOTAPPS gets a generator only after
		// this class has been loaded.
		registerGenerator(Model.AdType.HOTAPPS,new IAdInfoGenerator(){
			@Override
			public AdInfo create(final String text) {
				HotAppsAdInfo adInfo = new HotAppsAdInfo();
				adInfo.parse(text);
				return adInfo;
			}

			@Override
			public AdInfo create(final JSONObject json) {
				HotAppsAdInfo adInfo = new HotAppsAdInfo();
				adInfo.parse(json);
				return adInfo;
			}
			
		});
		
	}


	/**
	 * The base fields are read first. A missing string key becomes an empty string, and every
	 * string is trimmed. A missing campaign type becomes 1.
	 */
	@Override
	protected void parse(final JSONObject json) {
		super.parse(json);
		title = json.optString(KEY_TITLE, "").trim();
		description = json.optString(KEY_DESCRIPTION, "").trim();
		iconUrl = json.optString(KEY_ICONURL, "").trim();
		campaignId = json.optString(KEY_CAMPAIGNID, "").trim();
		campaignType = json.optInt(KEY_CAMPAIGN_TYPE, DEFAULT_CAMPAIGN_TYPE);
		creativeId = json.optString(KEY_CREATIVEID, "").trim();

	}

	
	
    String getTitle() {
        return title;
    }
	
    String getDescription() {
        return description;
    }
	
    String getIconUrl() {
        return iconUrl;
    }
	
    String getCampaignId() {
        return campaignId;
    }

    String getCreativeId() {
        return creativeId;
    }
    
    int getCampaignType(){
        return campaignType;
    }
    @Override
    public int getAdType() {
		return Model.AdType.HOTAPPS;
	}
	
}
