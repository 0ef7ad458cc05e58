package com.lorviren;

import java.util.Arrays;

/**
 * The LorviRen user's configuration: beluga's {@link com.dalvevan.beluga.model.UserConfig}
 * plus the spec sync interval and the analytics channel.
 */
public class UserConfig extends com.dalvevan.beluga.model.UserConfig {

	private String analyticsChannel = "";

	/**
	 * the ad types (bit flags) whose specs are synced
	 */
	public int getAdTypeOfSpec() {
		return getAdType();
	}

	/**
	 * the specs are synced again a day after the last sync
	 */
	public long getAdSpecSyncIntervalMillis() {
		return LorviRen.DAY_MILLSIECOND;
	}

	public synchronized String getAnalyticsChannel() {
		return analyticsChannel;
	}

	/**
	 * set the channel sent with the analytics events (not part of {@link #asJsonString()})
	 */
	public synchronized void setAnalyticsChannel(String channel) {
		this.analyticsChannel = channel;
	}

	/**
	 * @return the config the json string describes, or null if it is empty or invalid
	 */
	public static UserConfig parse(String json) {
		UserConfig config = null;
		com.dalvevan.beluga.model.UserConfig base = com.dalvevan.beluga.model.UserConfig.parse(json);
		if (base != null) {
			config = new UserConfig();
			config.setPublisherId(base.getPublisherId());
			config.setAppId(base.getAppId());
			config.setKeyword(Arrays.asList(base.getKeyword().split(SEMICOLON)));
			config.setAge(base.getAge());
			config.setGender(base.getGender());
			config.setAdType(base.getAdType());
			config.setTestMode(base.isTestMode());
		}
		return config;
	}
}
