/*
 * Opens when a push ad notification is tapped: it reads the ad info stored in the intent extra and
 * sends the user to the ad's link. In test mode it opens the target URL directly. Otherwise it
 * dispatches a click-tracking request, and when tracking succeeds it opens the redirect URL, or
 * the click URL if there is none. A static flag, shared by every instance in the process, blocks a
 * second click from being tracked while one is still pending.
 */
package com.lorviren.ad.pushnotification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorviren.LorviRen;
import com.lorviren.ad.Model;
import com.lorviren.ad.TrackEvent;
import com.lorviren.ad.TrackThread;
import com.lorviren.ad.TrackerManager;
import com.lorviren.util.LogHelper;

import java.io.Serializable;

public class PushAdsActivity extends Activity {

	private static final String TAG = PushAdsActivity.class.getSimpleName();

	/**
	 * Set just before a click is dispatched and cleared in both tracking callbacks; while it is
	 * true, a new launch returns without tracking.
	 */
	private static boolean isTrackingClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTitle("Advertisement");
		
		super.onCreate(savedInstanceState);

		try {
			Intent intent = getIntent();
			Serializable serializable = intent
					.getSerializableExtra(PushNotificationAdInfo.KEY_ADINFO);
			// Without the extra there is no ad to open, so it returns early.
			if (serializable == null) {
				return;
			}
			final PushNotificationAdInfo adInfo = (PushNotificationAdInfo) serializable;

			// Test mode skips click tracking and uses the target URL rather than the click URL.
			if (LorviRen.isTestMode()) {
				try {
					String targetLink = adInfo.getTargetUrl();
					LogHelper.d(TAG, "[linkTarget] target url : " + targetLink);
					Uri uri = Uri.parse(targetLink);

					Intent nintent = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(nintent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (!isTrackingClick) {
					isTrackingClick = true;
				} else {
					return;
				}

				TrackEvent trackEvent = new TrackEvent(
						adInfo.getPromotePackageName(),
						Model.AdType.PUSHNOTIFICATION, TrackEvent.ACTION_CLICK,
						System.currentTimeMillis());
				TrackerManager.dispatchClick(this, adInfo.getClickUrl(),
						trackEvent, new TrackThread.TrackStateListener() {

							@Override
							public void onTrackSuccessed(String original,
									String redirectUrl, TrackEvent event) {
								LogHelper
										.d(PushAdsActivity.TAG,
												"onTrackSuccessed, url: "
														+ original);
								LogHelper.d(PushAdsActivity.TAG,
										"onTrackSuccessed, redirectUrl: "
												+ redirectUrl);

								// Falls back to the click URL when the tracker reports no
								// redirect, for example an empty string.
								if (TextUtils.isEmpty(redirectUrl)) {
									redirectUrl = adInfo.getClickUrl();
								}

								try {
									LogHelper.d(TAG, "target url :"
											+ redirectUrl);
									Uri uri = Uri.parse(redirectUrl);
									Intent nintent = new Intent(
											Intent.ACTION_VIEW, uri);

									// The view intent runs in a new task, and this activity then
									// finishes so it does not stay behind.
									nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									PushAdsActivity.this
											.startActivity(nintent);
									PushAdsActivity.this.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Cleared even when opening the link threw, because that exception
								// is only logged.
								isTrackingClick = false;
							}

							@Override
							public void onTrackFailed(String url,
									TrackEvent event) {
								LogHelper.d(PushAdsActivity.TAG,
										"onTrackFailed, url: " + url);
								// On failure nothing is opened; the flag is reset and the activity
								// closes.
								isTrackingClick = false;
								PushAdsActivity.this.finish();
							}

						});
			}
		} catch (Exception e) {
			// Any other error, such as the extra not being this type, is only logged.
			e.printStackTrace();
		}
	}

}
