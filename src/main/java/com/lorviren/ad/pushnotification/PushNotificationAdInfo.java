/*
 * Holds a push ad as a Serializable model so it can travel inside an Intent extra. The static
 * initializer registers a generator with the AdInfo base under the push-notification type. That
 * lets the shared factory build these objects from a string or from JSON. parse first runs the
 * base parsing, then adds title, description, icon URL and the campaign and creative ids.
 */
package com.lorviren.ad.pushnotification;

import com.lorviren.ad.AdInfo;
import com.lorviren.ad.Model;
import com.lorviren.util.LogHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class PushNotificationAdInfo extends AdInfo implements Serializable {

	static {
		// Both create methods build an empty instance and fill it with parse; neither returns
		// null.
		IAdInfoGenerator generator = new IAdInfoGenerator() {

			@Override
			public AdInfo create(String adinfo) {
				PushNotificationAdInfo ad = new PushNotificationAdInfo();
				ad.parse(adinfo);
				return ad;
			}

			@Override
			public AdInfo create(JSONObject json) {
				PushNotificationAdInfo ad = new PushNotificationAdInfo();
				ad.parse(json);
				return ad;
			}

		};

		registerGenerator(Model.AdType.PUSHNOTIFICATION, generator);
	}

	private static final long serialVersionUID = 4072233946804767327L;
	/**
	 * Extra key under which ShowPushNotificationTask stores this object and PushAdsActivity reads
	 * it back.
	 */
	public static final String KEY_ADINFO = "pn_adinfo";

	private static final String KEY_TITLE = "title";
	private static final String KEY_DESCRIPTION = "desp";
	private static final String KEY_ICONURL = "icon_url";
	private static final String KEY_CAMPAIGNID = "camp_id";
	private static final String KEY_CREATIVEID = "creat_id";

	private String title;
	private String description;
	private String iconUrl;
	private String campaignId;
	private String creativeId;

	@Override
	protected void parse(JSONObject json) {

		super.parse(json);

		// optString gives an empty string for a missing key, so these fields are not null after
		// parse and trim cannot throw.
		title = json.optString(KEY_TITLE).trim();
		description = json.optString(KEY_DESCRIPTION).trim();
		iconUrl = json.optString(KEY_ICONURL).trim();
		try {
			// optInt gives 0 for a missing or non-numeric value, so the id becomes "0"; a numeric
			// string such as "123" is coerced to 123 and stored as "123".
			int cid = json.optInt(KEY_CAMPAIGNID);
			campaignId = String.valueOf(cid);
		} catch (Exception e) {
			LogHelper.e("PushNotificationAdInfo", "parse campaign id error .");
		}

		try {
			int crid = json.optInt(KEY_CREATIVEID);
			creativeId = String.valueOf(crid);
		} catch (Exception e) {
			LogHelper.e("PushNotificationAdInfo", "parse creative id error .");
		}

	}

	/**
	 * Package-private getters that ShowPushNotificationTask uses to build the notification text
	 * and fetch the icon.
	 */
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

	@Override
	public int getAdType() {
		return Model.AdType.PUSHNOTIFICATION;
	}

}
