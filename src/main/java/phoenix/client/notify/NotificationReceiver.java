/*
 * Handles the broadcast sent when the user taps the notification built by ShowNotification. It
 * starts analytics, opens the store listing for a fixed package through a market URI, and records
 * a click event. That event uses this app's package name as the category and the target package as
 * the action.
 */
package phoenix.client.notify;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvevan.beluga.analytics.util.ApkUtil;

public class NotificationReceiver extends BroadcastReceiver{
	
	private final String PROMOTE_DEST_APP_PACKAGE_NAME = "com.et.easy.download";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if(ShowNotification.ACTION_NOFITY_CLICK_BRO.equals(action)) {
			// Starts the tracker here. The tracking call below also runs changeSession, but with
			// the same account id that second call starts no new session.
			GATrackHelper.init(context.getApplicationContext());
			String url = "market://details?id=" + PROMOTE_DEST_APP_PACKAGE_NAME
					+ "&referrer=utm_source%3Dsex_king%26utm_medium%3Dnotification%26utm_campaign%3Diac";
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is required because the activity is launched from a receiver context, not
			// from an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			
			GATrackHelper.trackEventForNotificationCheckAccount(
					context.getApplicationContext(),
					ApkUtil.getPackageName(context.getApplicationContext()),
					PROMOTE_DEST_APP_PACKAGE_NAME,
					GATrackHelper.Action.Notification_Click.toString(), GATrackHelper.Success);
			
		}
	}

}
