/*
 * Runs the push notification step for its task when it receives a message whose what is 0.
 * Handler() binds to the looper of the thread that constructs it.
 */
package com.dalvevan.beluga.service;

import android.os.Handler;
import android.os.Message;

final class PushNotificationHandler extends Handler {
	private ShowPushNotificationTask notificationTask;
	
	PushNotificationHandler(ShowPushNotificationTask notificationTask) {
		super();
		this.notificationTask = notificationTask;
	}
	
	public final void handleMessage (Message message) {
		switch (message.what) {
			case 0 :
				ShowPushNotificationTask.pushNotification(notificationTask);
				break;
			default :
				break;
		}
		super.handleMessage(message);
	}
}
