/*
 * Checks EulaActivity's start-up flow: an age-gate dialog, then a disclaimer dialog, then
 * MyActivity, with both answers stored so later launches skip ahead. It also checks the promotion
 * notification posted on the first launch. ConfigManager keeps its instance in a static, so
 * resetConfigManager clears it before each test and launch() clears it again before every build.
 * Each launch therefore reads the stored preferences through a new instance. Analytics events are
 * checked through the tracker's dispatched list, which is also cleared per test.
 */
package com.king.of.sex.phoenix;

import static com.king.of.sex.Dialogs.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.king.of.sex.core.ApplicationCore;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;

import net.ixsafen.forever.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetConfigManager() throws Exception {
		// ConfigManager keeps the first Context in a static; each test starts as a new install
		Field instance = ConfigManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Emptying the list means the contains checks match only this test's events.
		GoogleAnalyticsTracker.getInstance().dispatched.clear();
	}

	private EulaActivity launch() throws Exception {
		// Resetting here makes a second launch read the earlier answers from storage, not from the
		// instance the first launch left.
		resetConfigManager();
		EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startUpRunsTheApplicationCore() {
		// The test application is the app's own application class, so its start-up code has run: a
		// default crash handler exists and the video notifier is set.
		assertTrue(app instanceof ApplicationCore);
		assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
		assertNotNull(TapjoyConnect.getTapjoyConnectInstance().videoNotifier);
	}

	@Test
	public void ageGateThenDisclaimerLeadToTheGameAndAreRemembered() throws Exception {
		EulaActivity first = launch();
		assertEquals("Adults only", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Agreeing to the age gate leads to the disclaimer.
		click(AlertDialog.BUTTON_POSITIVE);

		AlertDialog declare = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Disclaimer", shadowOf(declare).getTitle());
		// The disclaimer text sits in a view of the dialog's custom layout, found by id.
		TextView text = (TextView) declare.findViewById(com.mopub.mobileads.R.id.txtEula);
		assertTrue(text.getText().toString().startsWith("This game is meant for adults only."));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// The latest dialog is kept so the last assertion can show the next launch opened no new
		// dialog.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		EulaActivity next = launch();
		// With both answers stored, the second launch finishes at once and starts MyActivity.
		assertTrue(next.isFinishing());
		assertEquals(MyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancelFinishesAndAnAgreedAgeGoesStraightToTheDisclaimer() throws Exception {
		EulaActivity first = launch();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		// Declining the age gate starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		launch();
		// Agreeing here stores the age answer, so the next launch opens on the disclaimer.
		click(AlertDialog.BUTTON_POSITIVE);
		EulaActivity second = launch();
		assertEquals("Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(second.isFinishing());
		// Declining the disclaimer leaves its stored status false.
		assertFalse(ConfigManager.getInstance().getAgreeDeclareStatus());
	}

	@Test
	public void firstLaunchPostsThePromoNotificationOnceAndItsTapOpensTheMarket() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		launch();
		// The notification is looked up by the id it is posted under; a size of 1 shows no other
		// notification was posted.
		Notification notification = shadowOf(nm).getNotification(20120318);
		assertEquals(1, shadowOf(nm).size());
		// Auto-cancel makes a tap remove the notification.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertTrue(GoogleAnalyticsTracker.getInstance().dispatched.contains("UA-00000000-0 event "
				+ app.getPackageName() + "/com.et.easy.download/Notification_Display/1"));

		// Sending the content intent stands for the tap; idling runs what it triggers.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://details?id=com.et.easy.download&referrer="));
		assertTrue(GoogleAnalyticsTracker.getInstance().dispatched.contains("UA-00000000-0 event "
				+ app.getPackageName() + "/com.et.easy.download/Notification_Click/1"));

		// Emptying the manager first lets the count below show whether the next launch posts
		// again; 0 means only the first launch posts it.
		nm.cancelAll();
		launch();
		assertEquals(0, shadowOf(nm).size());
	}
}
