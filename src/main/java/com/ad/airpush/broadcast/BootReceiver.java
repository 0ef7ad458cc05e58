/*
 * Handles any broadcast it receives, without checking the intent's action. On platform levels
 * above Cupcake it constructs an Airpush instance from an app id, an API key and three flags, then
 * drops the reference.
 */
package com.ad.airpush.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.airpush.android.Airpush;

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver() {
	}

	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE) {
			boolean testMode = false;
			boolean emailId = false;
			Airpush monectizeAirPush = new Airpush(context, "YOUR_APP_ID", "YOUR_API_KEY", testMode, true, emailId);
		}
	}
}
