package com.lorviren;

import static com.lorviren.Fixture.await;
import static com.lorviren.Fixture.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import com.lorviren.ad.interstitials.ShowInterstitialsTask;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {

	private static final String ADS = "/api/1/ads/get_ads.json";

	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void showAndAwait(Activity activity) throws Exception {
		long impressions = requests("/impr?id=1");
		new Interstitials(activity).show();
		await("interstitial shown", () -> shown() != null && requests("/impr?id=1") > impressions);
	}

	@Test
	public void showDisplaysTheAdImageTracksItAndAClickOpensTheTarget() throws Exception {
		Activity activity = Fixture.start(1);
		showAndAwait(activity);
		String id = Fixture.lastId("/impr?id=1");
		assertEquals("32", Fixture.describe(shown().getWindow().getDecorView()));
		ImageView image = Fixture.find(shown().getWindow().getDecorView(), ImageView.class);

		long clicks = requests("/click?id=" + id);
		image.performClick();
		await("target opened", () -> requests("/click?id=" + id) > clicks && shadowOf(activity).peekNextStartedActivity() != null);
		Intent target = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals("http://landing.example/" + id, target.getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shown());
	}

	@Test
	public void theAdHidesAfterItsDisplayTimeAndTheDailyCapStopsFurtherShows() throws Exception {
		Activity activity = Fixture.start(1);
		showAndAwait(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(shown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shown());

		SharedPreferences prefs = activity.getSharedPreferences("LorviRen_SplashWindow", 0);
		assertEquals("1", prefs.getString("ShowTimes", null));
		prefs.edit().putString("ShowTimes", "2000").commit();
		long ads = requests(ADS);
		new ShowInterstitialsTask(activity).execute().get();
		assertEquals(ads, requests(ADS));

		long yesterday = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
		prefs.edit().putString("PeriodBeginTime", String.valueOf(yesterday)).commit();
		new ShowInterstitialsTask(activity).execute().get();
		assertEquals(ads + 1, requests(ADS));
		assertEquals("0", prefs.getString("ShowTimes", null));
	}
}
