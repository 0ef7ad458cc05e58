/*
 * Connects the download helper to a push notification task. When a resource download finishes, it
 * tells the task so the task can carry on.
 */
package com.dalvevan.beluga.service;

import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadListener;
import com.dalvevan.beluga.util.downloadhelper.DownloadTask;

final class PushDownloadListener implements DownloadListener {
	private ShowPushNotificationTask notificationTask;
	PushDownloadListener(ShowPushNotificationTask notificationTask) {
		this.notificationTask = notificationTask;
	}
	
	public final void onDownloadTaskChange(DownloadTask mDownloadTask) {
		
	}

	/**
	 * The task is notified whether or not the download succeeded, because mIsSuccess is never
	 * checked.
	 */
	public final void onDownloadComplete(DownloadTask mDownloadTask, boolean mIsSuccess) {
		LogHelper.d(ShowPushNotificationTask.logTag, "download res complete");
		notificationTask.onResourceDownloaded();
	}

	public final void onDownloadBegin(DownloadTask mDownloadTask) {
		
	}

}
