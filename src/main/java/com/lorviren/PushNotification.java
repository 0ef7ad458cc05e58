/*
 * Shows a push notification ad. The constructor prepares the shared user agent and user config.
 * show() asks AdManager to sync specs, passing false. On success it hands ShowPushNotificationTask
 * to AsyncTaskExecutorHelper from the main thread. On failure nothing happens beyond a log line.
 */
package com.lorviren;

import android.content.Context;
import android.os.Handler;

import com.lorviren.ad.AdManager;
import com.lorviren.ad.pushnotification.PushNotificationAdInfo;
import com.lorviren.ad.pushnotification.PushNotificationSpec;
import com.lorviren.ad.pushnotification.ShowPushNotificationTask;
import com.lorviren.util.AsyncTaskExecutorHelper;
import com.lorviren.util.LogHelper;

/**
 * 系统通知栏消息（推送通知）广告
 * 
 * PushNotification class is represent of Push
 * Notification Ads.
 * 
 */
public class PushNotification {

	private Context mContext;

	// 预先实例化，使该广告类型的类完成初始化
	static {
		new PushNotificationSpec();
		new PushNotificationAdInfo();
	}
	
	public PushNotification(Context context) {
		mContext = context;
		LorviRen.ensureUserAgent(context);
		LorviRen.ensureUserConfig(context);
	}
	
	/**
	 * 显示广告。
	 */
	public void show() {
	
		AdManager ad = AdManager.getInstance(mContext);
		ad.ensureSpecs(false, new AdManager.ISpecSyncCallback() {

			@Override
			public void OnSpecSyncCompleted(boolean successed) {
				LogHelper.d("PushNotification", "[OnSpecSyncCompleted] successed : " + successed);
				if (successed) {
					// Posting to the context's main looper makes the task start from the UI
					// thread, whatever thread delivered the sync callback.
					new Handler(mContext.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							AsyncTaskExecutorHelper.execute(new ShowPushNotificationTask(mContext), null);
						}
					});
				}
			}

		});
	}
}
