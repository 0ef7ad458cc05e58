/*
 * Ties the splash image download to showing the ad. When the download ends, it asks the task's
 * handler to show the window, then reports how long the download took.
 */
package com.dalvevan.beluga.service;

import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadListener;
import com.dalvevan.beluga.util.downloadhelper.DownloadTask;

final class SplashImageDownloadListener implements DownloadListener {
	
	private ShowSplashWindowTask splashTask;
	
	SplashImageDownloadListener(ShowSplashWindowTask splashTask) {
		this.splashTask = splashTask;
	}

	public final void onDownloadTaskChange(DownloadTask mDownloadTask) {
		
	}

	public final void onDownloadComplete(DownloadTask mDownloadTask, boolean mIsSuccess) {
		// Sends message 0, which SplashWindowHandler maps to showing the window. This happens even
		// when mIsSuccess is false.
		LogHelper.d(ShowSplashWindowTask.TAG, "download image complete ...");
		
		//广告图片下载结束之后 , 显示广告
		splashTask.handler.sendEmptyMessage(0);
		
		//统计下载广告图片的耗时
		try {
			long downImageFinishedTime = System.currentTimeMillis();					
			// Elapsed milliseconds since the task's recorded start, cast to int; for example, a
			// start of 1000 and an end of 3500 give 2500.
			int costTime = (int)(downImageFinishedTime - splashTask.imageDownloadStartTime);
			
			// Any failure while computing or sending the timing is caught, so it cannot undo the
			// show request already sent.
			GATrackerHelper.trackGetAdImageCostTimeEvent(GATrackerHelper.getLabel(splashTask.context, "1"), costTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onDownloadBegin(DownloadTask mDownloadTask) {
		
	}

}
