// Stand-in for the Tapjoy SDK's TapjoyConnect (the offer wall service is not rebuilt).
// Only the members the app calls; the offer wall opens nothing and credits no coins.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {

	private static TapjoyConnect sInstance;

	public int offersShown;
	public TapjoyVideoNotifier videoNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags) {
		sInstance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void cacheVideos() {
	}

	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
		videoNotifier = notifier;
	}

	public void showOffers() {
		offersShown++;
	}
}
