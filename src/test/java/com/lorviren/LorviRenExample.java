/*
 * A single Robolectric run that goes through the library's features in order and prints what
 * happens at each step. It sets a UserConfig, then shows an interstitial and taps it, posts a push
 * notification and opens it through PushAdsActivity, and reads the repeating alarm. It then lists
 * hot apps and taps one, records an analytics event and sends an install-referrer broadcast. Each
 * step waits with Fixture.await on something it can see before printing. All steps share one
 * activity and one StubServer, so the final request list covers the whole run.
 */
package com.lorviren;

import static com.lorviren.Fixture.await;
import static com.lorviren.Fixture.requests;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorviren.ad.hotapps.HotAppsActivity;
import com.lorviren.ad.pushnotification.PushAdsActivity;
import com.lorviren.analytics.TrackMonitor;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * Example of the lorviren ad library, against the stand-in server: interstitial, push notification,
 * hot apps, analytics and the install referrer.
 * Run with: mvn -q test -Dtest=LorviRenExample
 */
@RunWith(RobolectricTestRunner.class)
public class LorviRenExample {

	// waits for the activity (or the library on its behalf) to start the next activity, and returns it
	private static Intent started(Activity activity) throws Exception {
		// peek does not take the intent, so await can poll it; get then takes it, so the next call
		// sees the activity started after it.
		await("activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void run() throws Exception {
		// The server is started before the config and before any feature that sends requests.
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserConfig config = new UserConfig();
		config.setAppId("lorviren-example");
		config.setOpenSplashWindow(true);
		config.setOpenPushNotification(true);
		config.setOpenHotApps(true);
		config.setAnalyticsChannel("example");
		// The config is set before the first show call, since every feature below reads it.
		LorviRen.setUserConfig(config);

		new Interstitials(activity).show();
		// Compared with zero, not with a count taken before, because nothing earlier in this run
		// asked for that impression.
		await("interstitial shown", () -> ShadowDialog.getLatestDialog() != null && requests("/impr?id=1") > 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("interstitial: ad " + Fixture.lastId("/impr?id=1") + " shown, image width "
				+ Fixture.describe(dialog.getWindow().getDecorView()) + ", impression sent");
		Fixture.find(dialog.getWindow().getDecorView(), ImageView.class).performClick();
		System.out.println("  tap: click sent, opens " + started(activity).getDataString());
		// Two seconds of looper time lets the tap finish, so the printed isShowing reflects the
		// state after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("  dialog showing after the tap: " + dialog.isShowing());

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		new PushNotification(activity).show();
		await("notification posted", () -> shadowOf(nm).getNotification(1001) != null);
		Notification notification = shadowOf(nm).getNotification(1001);
		System.out.println("push notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		// Sending the content intent records the start on the application's shadow; Robolectric
		// does not launch the activity itself, so it is built below from that intent.
		notification.contentIntent.send();
		Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
		PushAdsActivity pushAds = Robolectric.buildActivity(PushAdsActivity.class, tap).setup().get();
		System.out.println("  tap: " + tap.getComponent().getShortClassName() + " sends the click, opens " + started(pushAds).getDataString());
		// The alarm the push step scheduled; its interval is divided by 3600000 to print hours, so
		// 86400000 ms prints as 24.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		System.out.println("  next push: alarm to " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName()
				+ " every " + alarm.getIntervalMs() / 3600000 + " h");

		new HotApps(activity).show();
		// HotApps.show starts HotAppsActivity from the activity; that intent is used to build the
		// screen the list lives in.
		HotAppsActivity hotApps = Robolectric.buildActivity(HotAppsActivity.class, started(activity)).setup().get();
		ListView list = Fixture.find(hotApps.getWindow().getDecorView(), ListView.class);
		// The wait needs three rows, and the third row's describe must begin with icon width 16,
		// so the printout does not catch the list half filled.
		await("hot apps listed", () -> list.getChildCount() == 3 && Fixture.describe(list.getChildAt(2)).startsWith("16|"));
		System.out.println("hot apps (icon width|title|description):");
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + Fixture.describe(list.getChildAt(i)));
		}
		// Position 1 with id 1 clicks the second row.
		list.performItemClick(list.getChildAt(1), 1, 1);
		System.out.println("  tap on the second: click sent, opens " + started(hotApps).getDataString());

		// 1000 here where TrackMonitorTest uses 60000 and calls send() itself; no send() follows,
		// so the loop below waits for the monitor to post by itself.
		TrackMonitor monitor = new TrackMonitor(activity, null, 1000);
		monitor.start();
		monitor.trackEvent("example", "run", "lorviren", 1, "event");
		// At most 100 rounds, each of 50 ms real time plus one second of looper time. It stops as
		// soon as the server has an event, and prints whatever it has if none comes.
		for (int i = 0; i < 100 && StubServer.events().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		System.out.println("analytics: logs endpoint got " + StubServer.events());
		monitor.stop();

		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=example"));
		await("referrer posted", () -> !StubServer.installs().isEmpty());
		System.out.println("install referrer: promotion endpoint got " + StubServer.installs());
		System.out.println("server saw:");
		for (String request : StubServer.requests()) {
			// Strips everything from the first question mark on, so only method, host and path are
			// printed.
			System.out.println("  " + request.replaceAll("\\?.*", ""));
		}
	}
}
