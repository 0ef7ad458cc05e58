/*
 * Posts a fixed notification whose tap sends the ACTION_NOFITY_CLICK_BRO broadcast that
 * NotificationReceiver handles. It also keeps a first-run flag in a private preferences file. The
 * flag helpers return false when the context is null, and showNotification does not read or write
 * the flag.
 */
package phoenix.client.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mopub.mobileads.R;

public class ShowNotification {
	
	public static final String ACTION_NOFITY_CLICK_BRO = "phoenix.blaze.intent.action.NOTIFY_CLICK";
	private static final String PREF_FILE_NAME = "pnoenix_notify";
	private static final String KEY_APK_FIRST_RUN = "firsttimerun";
	private static final boolean DEFAULT_APK_RUN = true;
	/**
	 * Because the id is fixed, calling showNotification again replaces the visible notification
	 * instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 20120318;
	
	
	private static SharedPreferences getPreferences(Context context) {
		if (context == null)
			return null;
		return context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * @param isFirstLaunch
	 *            true if apk first run, or false
	 */
	public static boolean setLaunchFlags(Context ctx, boolean isFirstLaunch) {
		boolean commitSuc = false;
		if (null == ctx)
			return commitSuc;
		SharedPreferences prefs = getPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_APK_FIRST_RUN,
				isFirstLaunch);
		// commit writes synchronously and returns whether the write succeeded, and that result is
		// what the caller gets.
		commitSuc = editor.commit();
		return commitSuc;
	}

	/**
	 * @return true if apk first run, or false
	 */
	public static boolean isFirstLaunch(Context ctx) {
		if (null == ctx)
			return false;
		SharedPreferences prefs = getPreferences(ctx);
		// The default is true, so this reports a first launch until setLaunchFlags has stored
		// false.
		return prefs.getBoolean(KEY_APK_FIRST_RUN, DEFAULT_APK_RUN);
	}


	public static void showNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence tickerText = "";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon,tickerText, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(ACTION_NOFITY_CLICK_BRO);
		// Request code 0 and flags 0 give the same PendingIntent identity on every call, so an
		// existing one is reused.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context,0, notificationIntent, 0);

		CharSequence contentTitle = "Enjoy  More Sex";
		CharSequence contentText = "More files from website, try Easy Download.";

		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
		

		nm.notify(NOTIFICATION_ID, notification);

	}

}
