/*
 * Tests AdInfoSelector's three modes over a fixed list of three ads, and AdInfo.createArray's
 * parsing of push and interstitial entries. For the weighted mode, weighted() overrides nextInt to
 * feed a chosen draw. It also asserts that the selector asks for a draw below the total weight 5.
 */
package com.lorviren.ad;

import static org.junit.Assert.assertEquals;

import com.lorviren.ad.hotapps.HotAppsAdInfo;
import com.lorviren.ad.interstitials.InterstitialsAdInfo;
import com.lorviren.ad.pushnotification.PushNotificationAdInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInfoSelectorTest {

	static {
		// Static initializers run in textual order, so these three classes are loaded before
		// createArray runs in the ADS initializer below.
		new HotAppsAdInfo();
		new PushNotificationAdInfo();
		new InterstitialsAdInfo();
	}

	/**
	 * Priorities 1, 5, 2 and weights 1, 3, 1; mode 2 should therefore pick 42, the priority-5 ad.
	 */
	private static final ArrayList<AdInfo> ADS = AdInfo.createArray(4,
			"[{\"id\":41,\"priority\":1,\"weight\":1},{\"id\":42,\"priority\":5,\"weight\":3},{\"id\":43,\"priority\":2,\"weight\":1}]");

	private static String weighted(final int draw) {
		return new AdInfoSelector<AdInfo>(ADS, 3) {
			@Override
			protected int nextInt(int max) {
				// 5 is the weight total, 1 + 3 + 1, so the draw range is 0 to 4.
				assertEquals(5, max);
				return draw;
			}
		}.selectAdInfo().getId();
	}

	@Test
	public void modesPickTheFirstTheHighestPriorityOrByWeight() {
		assertEquals("41", new AdInfoSelector<AdInfo>(ADS, 1).selectAdInfo().getId());
		assertEquals("42", new AdInfoSelector<AdInfo>(ADS, 2).selectAdInfo().getId());
		// the draw in [0, 5) falls into the weights 1, 3, 1 in turn
		assertEquals("41", weighted(0));
		assertEquals("42", weighted(1));
		// Draws 1, 2 and 3 all fall into 42's three-wide band; 1 and 3 check both edges.
		assertEquals("42", weighted(3));
		assertEquals("43", weighted(4));
	}

	@Test
	public void pushAdsWithoutTextsAndImageTypesGivenAsTextAreParsed() {
		// A type-2 entry with only an id still parses.
		assertEquals("21", AdInfo.createArray(2, "[{\"id\":21}]").get(0).getId());
		// The same image type given as the text "gif" and as the number 2 both come back as 2.
		ArrayList<AdInfo> ads = AdInfo.createArray(1, "[{\"id\":11,\"img_type\":\"gif\"},{\"id\":12,\"img_type\":2}]");
		assertEquals(2, ((InterstitialsAdInfo) ads.get(0)).getImageType());
		assertEquals(2, ((InterstitialsAdInfo) ads.get(1)).getImageType());
	}
}
