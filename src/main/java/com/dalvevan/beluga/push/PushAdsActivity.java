/*
 * Handles a tap on a push-notification ad. It reads the serialized ad and the impression time from
 * the launching intent, and records the impression-to-click delay and the click time with the
 * analytics helper. It then opens the ad's link in a viewing activity and closes itself. Outside
 * test mode it first stores a local click event and replaces the plain target URL with the click
 * URL plus local tracking parameters, so the link opened is the tracked one. Any failure is
 * printed, and the activity is left open with nothing launched.
 */
package com.dalvevan.beluga.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.PushNotificationAdInfo;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;

public class PushAdsActivity extends Activity {
	
	private static final String logTag = PushAdsActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("Advertisement");
		super.onCreate(savedInstanceState);
		
        try {
			Intent intent = getIntent();
			
			// A missing extra gives null, and then nothing is tracked or opened and the activity
			// is not finished.
			PushNotificationAdInfo ad = (PushNotificationAdInfo)intent.getSerializableExtra("pn_adinfo");
			
			if (ad != null) {
				// send from impr to click time event
				try {
					// impr_time defaults to 0 when absent, which makes the difference the whole
					// current epoch time; the int cast then keeps only its low 32 bits.
					long imprTime = intent.getLongExtra("impr_time", 0);
					long now = System.currentTimeMillis();
					int fromImprToClickClickTime = (int)(now - imprTime);
					GATrackerHelper.trackFromImpr2ClickTimeEvent(GATrackerHelper.getLabel(this, "2"), fromImprToClickClickTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// save click time
				GATrackerHelper.saveClickTime(2, System.currentTimeMillis());

				// open target url
				String targetUrl = ad.getTargetUrl();
				
				// In test mode the ad's target URL is opened unchanged and no local click is
				// recorded.
				if (!AdManager.isTestMode()) {
					// save click event in local
					boolean saveClickResult = TrackerHelper.addClickEvent(this, ad.getPromotePackageName(), Model.AdType.PUSHNOTIFICATION);
					LogHelper.d(logTag, "save click event adId: " + ad.getId() + " , packageName : " + ad.getPromotePackageName() + " , successed : " + saveClickResult);
					
					// append local params to the click url
					Event event = new Event(ad.getPromotePackageName(), Model.AdType.PUSHNOTIFICATION);
					event.action = TrackerHelper.ACTION_CLICK;
					targetUrl = TrackerHelper.appendLocalParams(this, ad.getClickUrl(), event);
				}				
				
				try {
			        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
			        // finish() runs only after startActivity returns, so a launch that throws
			        // leaves this activity showing.
			        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        this.startActivity(in);
			        this.finish();			        
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
