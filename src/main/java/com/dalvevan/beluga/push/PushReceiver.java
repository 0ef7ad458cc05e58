/*
 * Reacts to any broadcast it is registered for by restarting the push notification task, without
 * reading the intent's contents.
 */
package com.dalvevan.beluga.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvevan.beluga.service.ShowPushNotificationTask;
import com.dalvevan.beluga.util.LogHelper;

/**
 * Restarts the push notification task whenever a broadcast is received.
 */
public class PushReceiver extends BroadcastReceiver {
	public static final String TAG_ACTION = "action";
	
	private static final String logTag = PushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogHelper.d(logTag, "onReceive.");
		
		try {
			ShowPushNotificationTask.restart(context);
		} catch (Exception e) {
			// A failed restart is tried once more; the first stack trace is printed either way,
			// and the second only if the retry also throws.
			try {
				ShowPushNotificationTask.restart(context);
			} catch (Exception again) {
				again.printStackTrace();
			}
			e.printStackTrace();
		}		
	}
	
}
