/*
 * Checks the ad-frequency rules of MoPubControler under Robolectric, using only its static getters
 * and setters. Each test sets the run count and the shown count directly and reads isShowAds after
 * each change. The second test also checks that a stored show date other than today's clears both
 * counts on the next setAdsShowTime call.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoPubControlerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void adsShowUpToTheDailyCapEveryDelayRuns() {
		MoPubControler.setAdsShowTime(context, 2, 2);
		assertEquals(DateUtils.getWeek(), MoPubControler.getShowDate(context));
		assertTrue(MoPubControler.isShowAds(context));
		// With 2 and 2 passed in, a run count of 0 or 2 shows ads and a run count of 1 does not.
		// At run count 2, a shown count of 2 then blocks them.
		MoPubControler.setApkRunCount(context, 1);
		assertFalse(MoPubControler.isShowAds(context));
		MoPubControler.setApkRunCount(context, 2);
		assertTrue(MoPubControler.isShowAds(context));
		MoPubControler.setAdsShowCount(context, 2);
		assertFalse(MoPubControler.isShowAds(context));

		// same day: the counts stay
		MoPubControler.setAdsShowTime(context, 2, 2);
		assertEquals(2, MoPubControler.getAdsShowCount(context));
		assertFalse(MoPubControler.isShowAds(context));
	}

	@Test
	public void aNewDayResetsTheCounts() {
		MoPubControler.setApkRunCount(context, 7);
		MoPubControler.setAdsShowCount(context, 5);
		// x % 7 + 1 never equals x (7 gives 1, 3 gives 4), so the stored date always differs from
		// today's and the next setAdsShowTime sees a new day.
		context.getSharedPreferences("mopub_control_file", Context.MODE_PRIVATE).edit()
				.putInt("KEY_SHOW_DATA", DateUtils.getWeek() % 7 + 1).commit();
		MoPubControler.setAdsShowTime(context, 5, 1);
		assertEquals(0, MoPubControler.getApkRunCount(context));
		assertEquals(0, MoPubControler.getAdsShowCount(context));
		assertTrue(MoPubControler.isShowAds(context));
	}
}
