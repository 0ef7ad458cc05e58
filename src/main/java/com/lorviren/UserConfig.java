package com.lorviren;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The LorviRen user's configuration: beluga's {@link com.dalvevan.beluga.model.UserConfig}
 * plus the spec sync interval and the analytics channel.
 */
public class UserConfig extends com.dalvevan.beluga.model.UserConfig {

	public final static String KEY_SPEC_SYNC_INTERVAL = "spec_sync_interval";
	public final static String KEY_ANALYTICS_CHANNEL = "chn";

	private long adSpecSyncIntervalMillis = LorviRen.DAY_MILLSIECOND;
	private String analyticsChannel = "";

	/**
	 * the ad types (bit flags) whose specs are synced
	 */
	public int getAdTypeOfSpec() {
		return getAdType();
	}

	public synchronized long getAdSpecSyncIntervalMillis() {
		return adSpecSyncIntervalMillis;
	}

	/**
	 * set how long the synced specs are used before they are synced again (default one day)
	 */
	public synchronized void setAdSpecSyncIntervalMillis(long millis) {
		this.adSpecSyncIntervalMillis = millis;
	}

	public synchronized String getAnalyticsChannel() {
		return analyticsChannel;
	}

	/**
	 * set the channel sent with the analytics events
	 */
	public synchronized void setAnalyticsChannel(String channel) {
		this.analyticsChannel = channel;
	}

	@Override
	public String asJsonString() {
		String ret = null;
		try {
			JSONObject json = new JSONObject(super.asJsonString());
			json.put(KEY_SPEC_SYNC_INTERVAL, adSpecSyncIntervalMillis);
			json.put(KEY_ANALYTICS_CHANNEL, analyticsChannel);
			ret = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * @return the config the json string describes, or null if it is empty or invalid
	 */
	public static UserConfig parse(String json) {
		UserConfig ret = null;
		com.dalvevan.beluga.model.UserConfig base = com.dalvevan.beluga.model.UserConfig.parse(json);
		if (base != null) {
			try {
				JSONObject obj = new JSONObject(json);
				UserConfig config = new UserConfig();
				config.setPublisherId(base.getPublisherId());
				config.setAppId(base.getAppId());
				config.setKeyword(Arrays.asList(base.getKeyword().split(SEMICOLON)));
				config.setAge(base.getAge());
				config.setGender(base.getGender());
				config.setAdType(base.getAdType());
				config.setTestMode(base.isTestMode());
				config.adSpecSyncIntervalMillis = obj.optLong(KEY_SPEC_SYNC_INTERVAL, LorviRen.DAY_MILLSIECOND);
				config.analyticsChannel = obj.optString(KEY_ANALYTICS_CHANNEL);
				ret = config;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
