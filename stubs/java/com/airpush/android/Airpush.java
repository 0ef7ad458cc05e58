// Stand-in for the Airpush SDK (the push ad service is not rebuilt): records that it was started.
package com.airpush.android;

import android.content.Context;

public class Airpush {

	public static Airpush lastStarted;

	public final String appId;
	public final String apiKey;
	public final boolean testMode;
	public final boolean enableSdk;
	public final boolean emailId;

	public Airpush(Context context, String appId, String apiKey, boolean testMode, boolean enableSdk,
			boolean emailId) {
		this.appId = appId;
		this.apiKey = apiKey;
		this.testMode = testMode;
		this.enableSdk = enableSdk;
		this.emailId = emailId;
		lastStarted = this;
	}
}
