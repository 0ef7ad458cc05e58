/*
 * Shows an interstitial ad. The constructor prepares the shared user agent and user config. show()
 * asks AdManager to make sure ad specs are synced, passing true. Only when that sync reports
 * success does it start ShowInterstitialsTask through AsyncTaskExecutorHelper.
 */
package com.lorviren;

import android.content.Context;

import com.lorviren.ad.AdManager;
import com.lorviren.ad.interstitials.InterstitialsAdInfo;
import com.lorviren.ad.interstitials.InterstitialsSpec;
import com.lorviren.ad.interstitials.ShowInterstitialsTask;
import com.lorviren.util.AsyncTaskExecutorHelper;
import com.lorviren.util.LogHelper;

public class Interstitials {

	private Context mContext;

	// 预先实例化，使该广告类型的类完成初始化
	static {
		new InterstitialsSpec();
		new InterstitialsAdInfo();
	}

	public Interstitials(Context context) {
		mContext = context;
		LorviRen.ensureUserAgent(context);
		LorviRen.ensureUserConfig(context);
	}

	/**
	 * 显示广告。
	 */
	public void show() {
		LogHelper.d("Interstitials", "[show] ... ");

		AdManager ad = AdManager.getInstance(mContext);
		ad.ensureSpecs(true, new AdManager.ISpecSyncCallback() {
			@Override
			public void OnSpecSyncCompleted(boolean successed) {
				LogHelper.d("Interstitials", "[OnSpecSyncCompleted] successed : " + successed);
				// On a failed sync nothing is shown and the caller is not told.
				if (successed) {
					// Unlike PushNotification, the task is started directly on whatever thread
					// delivers this callback.
					AsyncTaskExecutorHelper.execute(new ShowInterstitialsTask(mContext),null);
				}
			}
		});
	}
}
