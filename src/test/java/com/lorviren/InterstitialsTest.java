/*
 * Robolectric tests that take an interstitial ad through its whole life. Each test starts the
 * fixture, shows an Interstitials on an activity and waits until a dialog is showing and a new
 * impression request has been counted. The tests then check the image, the click request and the
 * landing intent, how long the ad stays up, the daily show cap and its reset, following a screen
 * rotation and the skip button. shown() is the shared handle on what is on screen. adView() builds
 * single layout views by reflection, so the skip button can be tested without the server.
 */
package com.lorviren;

import static com.lorviren.Fixture.await;
import static com.lorviren.Fixture.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;

import com.lorviren.ad.interstitials.ShowInterstitialsTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {

	private static final String ADS = "/api/1/ads/get_ads.json";

	/**
	 * Returns the latest dialog only while it is still showing, so null covers both a dialog that
	 * never appeared and one that has been dismissed, which is what the later assertNull checks
	 * rely on.
	 */
	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void showAndAwait(Activity activity) throws Exception {
		// Request counts add up over the run, so the count is taken before showing and the wait
		// looks for an increase rather than any impression at all.
		long impressions = requests("/impr?id=1");
		new Interstitials(activity).show();
		// Both conditions must hold: the dialog is up and its impression request has reached the
		// server.
		await("interstitial shown", () -> shown() != null && requests("/impr?id=1") > impressions);
	}

	@Test
	public void showDisplaysTheAdImageTracksItAndAClickOpensTheTarget() throws Exception {
		Activity activity = Fixture.start(1);
		showAndAwait(activity);
		String id = Fixture.lastId("/impr?id=1");
		// The example run prints this same describe value as the image width, so 32 here is the
		// width the shown ad image reports.
		assertEquals("32", Fixture.describe(shown().getWindow().getDecorView()));
		ImageView image = Fixture.find(shown().getWindow().getDecorView(), ImageView.class);

		// The click counter is keyed by the ad id read from the last impression, so the wait below
		// matches this ad's click only.
		long clicks = requests("/click?id=" + id);
		image.performClick();
		// The tap must both send the click request and start an activity; peek leaves the intent
		// in place so it can be taken on the next line.
		await("target opened", () -> requests("/click?id=" + id) > clicks && shadowOf(activity).peekNextStartedActivity() != null);
		Intent target = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals("http://landing.example/" + id, target.getDataString());
		// Two seconds of main-looper time lets the tap also take the dialog down, which assertNull
		// then confirms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shown());
	}

	@Test
	public void theAdHidesAfterItsDisplayTimeAndTheDailyCapStopsFurtherShows() throws Exception {
		Activity activity = Fixture.start(1);
		showAndAwait(activity);
		// the stand-in's disp_time 4 is not over 5 s: the ad stays the default 10 s after its 1.5 s entry
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		// Worked timing: 1.5 s entry plus the 10 s default puts the hide at about 11.5 s, so at 8
		// s the ad is still up.
		assertNotNull(shown());
		// Five more seconds brings the total to 13 s, past 11.5 s, so the ad has hidden itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shown());

		// ShowTimes is kept as a string, so one show reads back as "1", not as an int.
		SharedPreferences prefs = activity.getSharedPreferences("LorviRen_SplashWindow", 0);
		assertEquals("1", prefs.getString("ShowTimes", null));
		// 2000 is the times value the interstitial spec carries in AdManagerTest, so setting
		// ShowTimes to it puts the counter at the cap.
		prefs.edit().putString("ShowTimes", "2000").commit();
		long ads = requests(ADS);
		// get() blocks until the task is done, so the request count below is compared only after
		// any fetch it would make.
		new ShowInterstitialsTask(activity).execute().get();
		assertEquals(ads, requests(ADS));

		// 25 hours back is more than a day, so the stored period has run out and the task should
		// fetch again and start a new count.
		long yesterday = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
		prefs.edit().putString("PeriodBeginTime", String.valueOf(yesterday)).commit();
		new ShowInterstitialsTask(activity).execute().get();
		assertEquals(ads + 1, requests(ADS));
		// After the new period begins the counter reads "0" once the task has returned.
		assertEquals("0", prefs.getString("ShowTimes", null));
	}

	@Test
	public void theAdFollowsARotationAndStopsListeningToTheSensorOnceHidden() throws Exception {
		Activity activity = Fixture.start(1);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the ad is shown, so the ad finds a sensor to register
		// a listener on.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		showAndAwait(activity);
		// BaseView and its mScreenWidth field are reached by name and reflection, from a test in
		// another package.
		Class<? extends View> baseView = Class.forName("com.lorviren.ad.interstitials.BaseView").asSubclass(View.class);
		View ad = Fixture.find(shown().getWindow().getDecorView(), baseView);
		Field screenWidth = baseView.getDeclaredField("mScreenWidth");
		screenWidth.setAccessible(true);
		int portraitWidth = screenWidth.getInt(ad);

		// the screen turns and the orientation sensor reports it: the ad takes the new screen size
		RuntimeEnvironment.setQualifiers("+land");
		// A 9.8 reading on the x axis means gravity lies along the device's width, as when it is
		// held on its side; it is sent after the qualifiers change, so the ad reads the landscape
		// size.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
		// Runs the work posted to the main looper, so the ad has handled the event before its
		// width is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(portraitWidth, screenWidth.getInt(ad));

		// once the ad is gone, so is its orientation listener
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertNull(shown());
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void theSkipButtonPlaysTheOutAnimationOrHidesAtOnceWithoutOne() throws Exception {
		Activity activity = Fixture.start(1);
		// custom animations: the skip plays the out one
		Button skip = Fixture.find(adView(activity, "CenterView", android.R.anim.fade_in, android.R.anim.slide_out_right), Button.class);
		skip.performClick();
		// The out animation is set on the skip button's parent view, and is checked as an
		// AnimationSet, not as the plain resource animation.
		assertTrue(((View) skip.getParent()).getAnimation() instanceof AnimationSet);

		// no animations: the skip hides the ad at once
		for (String layout : new String[] {"CenterView", "FullScreenView", "FloatView"}) {
			View ad = adView(activity, layout, -1, -1);
			Fixture.find(ad, Button.class).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The layout name is the failure message, so a failing case names its layout.
			assertEquals(layout, View.GONE, ad.getVisibility());
		}
	}

	/**
	 * A shown ad view of the layout class (package-private, so built by reflection) with a 32x16 image,
	 * the default skip button and the animation ids (-1: none).
	 */
	private static View adView(Activity activity, String layout, int inAnimation, int outAnimation) throws Exception {
		// A real 32x16 PNG is written to the cache directory, so the view has an image file it can
		// load.
		File image = new File(activity.getCacheDir(), "ad.png");
		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", image);
		Constructor<?> newContent = Class.forName("com.lorviren.ad.interstitials.Content").getDeclaredConstructor();
		newContent.setAccessible(true);
		Object content = newContent.newInstance();
		// Name and value pairs; displayTime is boxed as a long and the animation ids as ints,
		// since Field.set throws IllegalArgumentException when the boxed type does not fit the
		// field.
		Object[] values = {"imagePath", image.getPath(), "displayTime", 4000L, "inAnimateId", inAnimation, "outAnimateId", outAnimation};
		for (int i = 0; i < values.length; i += 2) {
			// getField only finds public fields, including inherited ones; setAccessible is still
			// called before setting.
			Field field = content.getClass().getField((String) values[i]);
			field.setAccessible(true);
			field.set(content, values[i + 1]);
		}
		// Takes the first declared constructor and calls it with three arguments: the activity,
		// the filled content and null.
		Constructor<?> newView = Class.forName("com.lorviren.ad.interstitials." + layout).getDeclaredConstructors()[0];
		newView.setAccessible(true);
		View view = (View) newView.newInstance(activity, content, null);
		// getMethod only finds a public show, so the view is shown the same way the library would
		// show it.
		Method show = view.getClass().getMethod("show");
		show.setAccessible(true);
		show.invoke(view);
		return view;
	}
}
