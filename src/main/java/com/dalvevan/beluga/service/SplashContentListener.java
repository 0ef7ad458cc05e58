/*
 * Reacts to lifecycle events of the splash ad view for one ShowSplashWindowTask. Most callbacks
 * only log. The ones with effects report a show success or failure through AdManager, count the
 * showing in preferences, send an impression tracking event, dismiss the task's window once the
 * content is hidden, and open the click web view when the content is tapped.
 */
package com.dalvevan.beluga.service;

import android.view.View;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.view.splashwindow.BaseView;
import com.dalvevan.beluga.view.splashwindow.Content;
import com.dalvevan.beluga.view.splashwindow.ContentListener;

final class SplashContentListener implements ContentListener {


	/**
	 * Task whose context, ad info and window this listener reads, and whose window it clears.
	 */
	private ShowSplashWindowTask splashTask;
	
	SplashContentListener(ShowSplashWindowTask splashTask) {
		this.splashTask = splashTask;
	}

	public final void skipImageReady(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "skipImageReady path : " + content.skipImagePath);
	}

	public final void skipImageNotReady(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "skipImageNotReady path : " + content.skipImagePath);
	}

	public final void onShowedContent(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "onShowedContent path : " + content.imagePath);
		
		if (AdManager.getAdListener() != null) {
			AdManager.getAdListener().showAdsSuccessed(Model.AdType.SPLASHWINDOW, "show splash window ads successed.");
		}
		
		// Read-then-write increment of the per-type show counter; for example, a stored 3 becomes
		// 4.
		int showTimes = PreferencesHelper.getShowTimes(splashTask.context, Model.AdType.SPLASHWINDOW);
		PreferencesHelper.saveShowTimes(splashTask.context, Model.AdType.SPLASHWINDOW, showTimes + 1);//把广告显示次数加1
		
		// Impression tracking needs ad info. Without it the show count still rises, but no event
		// is sent.
		if (splashTask.adInfo != null) {
			TrackerHelper.dispatchEvent(splashTask.context, 
					splashTask.adInfo.getImpresseionUrl(),
					splashTask.adInfo.getPromotePackageName(),
					Model.AdType.SPLASHWINDOW,
					TrackerHelper.ACTION_IMPRESSTION,
					new TrackThread.TrackStateListener() {
						
						public final void onTrackSuccessed(String postUrl, String redirectUrl,
								Event event) {
							LogHelper.d(ShowSplashWindowTask.TAG, "onTrackSuccessed , url : " + postUrl);
							// The impression time is recorded only after the tracking post
							// succeeds. It goes into a static field on ShowSplashWindowTask and is
							// also saved through the analytics helper under the key 1.
							ShowSplashWindowTask.impressionTime = System.currentTimeMillis();//保存impression的时间
							
							GATrackerHelper.saveImpressionTime(1, ShowSplashWindowTask.impressionTime);
						}
						
						public final void onTrackFailed(String postUrl, Event event) {
							LogHelper.d(ShowSplashWindowTask.TAG, "onTrackFailed , url : " + postUrl);
						}
					});
		}
	}

	public final void onShowContent(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "onShowContent path : " + content.imagePath);
	}

	public final void onHidedContent(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "onHidedContent path : " + content.imagePath);
		
		// The null check and reset mean repeated hide callbacks dismiss the window at most once.
		if (splashTask.splashWindow != null) {
			splashTask.splashWindow.dismiss();
			splashTask.splashWindow = null;
		}
	}

	public final void onHideContent(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "onHideContent path : " + content.skipImagePath);
	}

	public final void destoryContent(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "destoryContent path : " + content.imagePath);
	}

	public final void contentReady(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "contentReady path : " + content.imagePath);
	}

	public final void contentNotReady(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "contentNotReady path : " + content.imagePath);
		LogHelper.d(ShowSplashWindowTask.TAG, "splashwindow show ads faile .");
		// A content load failure is passed to the ad listener as a splash-window show failure.
		AdManager.dispatchShowAdsFailedMessage(Model.AdType.SPLASHWINDOW, "splashwindow show ads faile .");
	}

	public final void clickSkipBtn(View view, Content content) {
		LogHelper.d(ShowSplashWindowTask.TAG, "clickSkipBtn path : " + content.skipImagePath);
		
		// The view is cast, so this listener only works with BaseView instances. Hiding the view
		// is how a skip closes the ad.
		BaseView bv = (BaseView)view;
		bv.hide();
	}

	public final boolean clickContent(View view, Content content) {
		LogHelper.w(ShowSplashWindowTask.TAG, "clickContent path : " + content.imagePath);
		
		// The click web view is started before the view is hidden, and its result becomes this
		// callback's return value.
		boolean clickResult = splashTask.startClickWebView();
		
		BaseView bv = (BaseView)view;
		bv.hide();
		
		return clickResult;
	}

}
