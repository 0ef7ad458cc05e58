/*
 * Tests the push-notification ad. Showing it posts one notification with id 1001 for ad 21; a tap
 * goes through PushAdsActivity, which sends the click, opens the landing page and finishes. The
 * scheduled alarm runs the push again once LastShowTime is more than a day old. Further tests
 * check an application context and that the alarm repeats daily. awaitPush is the shared wait: the
 * notification is present, a new impression has arrived and only one notification is posted.
 */
package com.lorviren;

import static com.lorviren.Fixture.await;
import static com.lorviren.Fixture.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorviren.ad.pushnotification.PushAdsActivity;
import com.lorviren.ad.pushnotification.ShowPushNotificationTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private static final String ADS = "/api/1/ads/get_ads.json";
	/**
	 * One day in milliseconds, 86400000; the long suffix keeps the product from being worked in
	 * int.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static Notification awaitPush(Activity activity, long impressions) throws Exception {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		await("notification posted", () -> shadowOf(nm).getNotification(1001) != null && requests("/impr?id=2") > impressions);
		// Exactly one notification, so a push that posted twice fails here.
		assertEquals(1, shadowOf(nm).size());
		return shadowOf(nm).getNotification(1001);
	}

	@Test
	public void showPostsTheAdWhoseTapTracksTheClickAndOpensTheTargetAndTheAlarmPushesAgain() throws Exception {
		Activity activity = Fixture.start(2);
		long impressions = requests("/impr?id=2");
		new PushNotification(activity).show();
		Notification notification = awaitPush(activity, impressions);
		assertEquals("21", Fixture.lastId("/impr?id=2"));
		assertEquals("Push 21", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Push ad 21", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		notification.contentIntent.send();
		Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(PushAdsActivity.class.getName(), tap.getComponent().getClassName());
		long clicks = requests("/click?id=21");
		PushAdsActivity tapped = Robolectric.buildActivity(PushAdsActivity.class, tap).setup().get();
		await("target opened", () -> requests("/click?id=21") > clicks && shadowOf(tapped).peekNextStartedActivity() != null);
		assertEquals("http://landing.example/21", shadowOf(tapped).getNextStartedActivity().getDataString());
		// PushAdsActivity closes itself once it has sent the click and opened the target.
		assertTrue(tapped.isFinishing());

		// the alarm goes off once the interval has passed: PushReceiver runs the task, which pushes again
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Moving LastShowTime to one millisecond over a day ago makes the next run due; cancelAll
		// clears 1001, so awaitPush sees a fresh post and a size of 1 again.
		activity.getSharedPreferences("LorviRen_PushNotification", 0).edit()
				.putString("LastShowTime", String.valueOf(System.currentTimeMillis() - DAY - 1)).commit();
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		long ads = requests(ADS);
		// Firing the alarm's PendingIntent the same way AlarmManager would.
		alarm.operation.send();
		// The impression baseline is taken at this call, after the first push's impression.
		awaitPush(activity, requests("/impr?id=2"));
		assertEquals(ads + 1, requests(ADS));
	}

	@Test
	public void anApplicationContextPushesToo() throws Exception {
		Activity activity = Fixture.start(2);
		long impressions = requests("/impr?id=2");
		// The application is passed in place of the activity; the same wait must succeed.
		new PushNotification(activity.getApplication()).show();
		awaitPush(activity, impressions);
	}

	@Test
	public void pushesAreSpacedByTheSpecIntervalOfAtLeastFourHours() throws Exception {
		Activity activity = Fixture.start(2);
		new PushNotification(activity).show();
		awaitPush(activity, requests("/impr?id=2"));
		// 10 pushes a day would be 2.4 h apart: under 4 h, so once a day
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The repeat interval is exactly DAY.
		assertEquals(DAY, shadowOf(am).getNextScheduledAlarm().getIntervalMs());

		long ads = requests(ADS);
		// Run right after a push, the task fetches no ads, since a day has not passed since
		// LastShowTime.
		new ShowPushNotificationTask(activity).execute().get();
		assertEquals(ads, requests(ADS));
	}
}
