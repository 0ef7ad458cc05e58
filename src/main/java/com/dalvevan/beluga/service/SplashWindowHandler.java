/*
 * Forwards message 0 to the splash-window show routine for its task, on the thread whose looper
 * the handler was bound to. Other message codes are ignored.
 */
package com.dalvevan.beluga.service;

import android.os.Handler;
import android.os.Message;

final class SplashWindowHandler extends Handler {
	private ShowSplashWindowTask splashTask;
	
	SplashWindowHandler(ShowSplashWindowTask splashTask) {
		super();
		this.splashTask = splashTask;
	}
	
	public final void handleMessage (Message message) {
		switch (message.what) {
			case 0 :
				ShowSplashWindowTask.showSplashWindow(splashTask);
				break;
			default :
				break;
		}
		super.handleMessage(message);
	}
}
