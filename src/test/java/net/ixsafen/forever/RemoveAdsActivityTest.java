/*
 * Opens RemoveAdsActivity with a chosen coin balance and checks what each dialog button does. The
 * checks cover the coins, the ads preference, the prompt counters and the Tapjoy stub's offer-wall
 * count. With 25 coins, the neutral button removes the ads for 20 coins. With 20 or 19 coins, the
 * negative button opens the offer wall and leaves ads on.
 */
package net.ixsafen.forever;

import static com.king.of.sex.Dialogs.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.king.of.sex.utils.SharedPreferencesUtils;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

	private RemoveAdsActivity open(int coins) {
		// coins are only ever credited here, among the tests: the offer wall stand-in earns none
		SharedPreferencesUtils.setCoinsCount(RuntimeEnvironment.getApplication(), coins);
		RemoveAdsActivity activity = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
		// Runs the main looper so the activity's dialog is up before a button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void twentyCoinsSpentRemoveTheAds() {
		RemoveAdsActivity activity = open(25);
		AlertDialog dialog = click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Remove Ads", shadowOf(dialog).getTitle());
		assertFalse(SharedPreferencesUtils.isEnableAds(activity));
		// 25 - 20 leaves 5 coins.
		assertEquals(5, SharedPreferencesUtils.getCoinsCount(activity));
		assertTrue(activity.isFinishing());

		// Once ads are off, a new activity finishes at once and shows no new dialog, so the latest
		// dialog is still the first one.
		assertTrue(open(25).isFinishing());
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void getMoreOpensTheOfferWallWhichEarnsNothing() {
		// Read before opening, so the single showOffers call shows up as one more than before.
		int shown = TapjoyConnect.getTapjoyConnectInstance().offersShown;
		RemoveAdsActivity activity = open(20);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(shown + 1, TapjoyConnect.getTapjoyConnectInstance().offersShown);
		// The stub offer wall credits nothing, so the 20 coins and the ads stay as they were.
		assertEquals(20, SharedPreferencesUtils.getCoinsCount(activity));
		assertTrue(SharedPreferencesUtils.isEnableAds(activity));
	}

	@Test
	public void tooFewCoinsOfferToGetMore() {
		int shown = TapjoyConnect.getTapjoyConnectInstance().offersShown;
		// 19 is one short of the 20 coins the first test spends.
		RemoveAdsActivity activity = open(19);
		// The show count starts at 2 so that its drop to 1 below can be seen.
		SharedPreferencesUtils.setDlgShowCount(activity, 2);
		AlertDialog dialog = click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Get More Coins", shadowOf(dialog).getTitle());
		assertEquals(shown + 1, TapjoyConnect.getTapjoyConnectInstance().offersShown);
		assertEquals(1, SharedPreferencesUtils.getDlgShowCount(activity));
		// This branch is expected to leave the prompt's counters at a count of 1 and a date of -1.
		assertEquals(-1, SharedPreferencesUtils.getDlgShowDate(activity));
		assertTrue(SharedPreferencesUtils.isEnableAds(activity));
		assertTrue(activity.isFinishing());
	}
}
