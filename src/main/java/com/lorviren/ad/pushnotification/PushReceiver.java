package com.lorviren.ad.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs the push notification task again when the alarm set after a push goes off.
 */
public class PushReceiver extends BroadcastReceiver {

	// registers the push notification type, which the task needs in a process where PushNotification is not loaded
	static {
		new PushNotificationSpec();
		new PushNotificationAdInfo();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ShowPushNotificationTask.restart(context);
	}
}
