/*
 * Checks the remove-ads recommendation against the local server. The first call syncs the promoted
 * package to the SD-card store; the dialog appears from the fourth call on, at most three times.
 * Its negative button opens the market page, and installing the promoted package turns isRemoveAds
 * on. The other tests pin the sync rules: a 304 keeps the stored package but records a sync time,
 * a later call makes no new request, a non-JSON body or a 500 leaves the time at 0, and a removed
 * card sends nothing. showAndSync is the shared step: show, then idle until the sync task ends.
 */
package com.easy.remove.ads;

import static com.king.of.sex.Dialogs.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsUtilTest {

	private static final String PROMOTED = "com.trustgo.mobile.security";

	private Activity activity;

	@Before
	public void mountSdCard() {
		StubServer.start();
		// Each test starts from a 200 answer for the package list; tests needing another status
		// set it after this.
		StubServer.noadsStatus = 200;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private boolean showAndSync() throws Exception {
		boolean shown = RemoveAdsUtil.ShowRemoveAdsDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// At most 400 rounds of 50 ms, about 20 s, then it returns even if the task is still
		// running.
		for (int i = 0; i < 400 && RemoveAdsAsyncTask.isTopAppAsyncTaskRunning(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown;
	}

	@Test
	public void syncedPackageIsRecommendedAndItsInstallRemovesAds() throws Exception {
		// Calls 1 to 3 return false and call 4 is the first to show the dialog.
		assertFalse(showAndSync());
		assertEquals(PROMOTED, SdcardRemoveAdStore.getCachedRemoveAdsSpec());
		assertTrue(SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime() > 0);
		assertFalse(showAndSync());
		assertFalse(showAndSync());
		assertTrue(showAndSync());
		assertEquals("Reward of ads-remove", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_NEGATIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + PROMOTED, market.getDataString());
		// Opening the market page alone does not remove ads; the package has to be installed.
		assertFalse(RemoveAdsUtil.isRemoveAds(activity));

		PackageInfo installed = new PackageInfo();
		installed.packageName = PROMOTED;
		shadowOf(activity.getPackageManager()).installPackage(installed);
		assertTrue(RemoveAdsUtil.isRemoveAds(activity));
		// With ads removed, the dialog no longer shows.
		assertFalse(showAndSync());
	}

	@Test
	public void recommendationShowsThreeTimesAtMostAndNeverStopsIt() throws Exception {
		showAndSync();
		showAndSync();
		showAndSync();
		for (int i = 0; i < 3; i++) {
			assertTrue(showAndSync());
		}
		// After three shows, the seventh call returns false.
		assertFalse(showAndSync());

		// Setting the "show_nums" preference back to 0 makes the dialog show again, so the limit
		// is counted in that preference.
		activity.getSharedPreferences("remove_ads", Context.MODE_PRIVATE).edit().putInt("show_nums", 0).commit();
		assertTrue(showAndSync());
		click(AlertDialog.BUTTON_NEUTRAL);
		// After the neutral button, the next call returns false although the counter was just
		// reset and only one show has happened since; ads still stay on.
		assertFalse(showAndSync());
		assertFalse(RemoveAdsUtil.isRemoveAds(activity));
	}

	@Test
	public void syncOnlyOncADayAndNotModifiedKeepsTheRecord() throws Exception {
		SdcardRemoveAdStore.saveCachedRemoveAdsSpec("com.old.pkg");
		// 304 means not modified, so the stored package is expected to survive.
		StubServer.noadsStatus = 304;
		showAndSync();
		assertEquals("com.old.pkg", SdcardRemoveAdStore.getCachedRemoveAdsSpec());
		long synced = SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime();
		assertTrue(synced > 0);

		int requests = StubServer.requests().size();
		StubServer.noadsStatus = 200;
		showAndSync();
		// An unchanged request count shows that a call after a recorded sync does not contact the
		// server.
		assertEquals(requests, StubServer.requests().size());
		assertEquals(synced, SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime());
	}

	@Test
	public void answerThatIsNoJsonArrayKeepsTheRecordAndFails() throws Exception {
		SdcardRemoveAdStore.saveCachedRemoveAdsSpec("com.old.pkg");
		// Reads the server's private static data to swap out the package list.
		Field field = StubServer.class.getDeclaredField("data");
		field.setAccessible(true);
		JSONObject data = (JSONObject) field.get(null);
		JSONArray noads = data.getJSONArray("noads");
		// 200 with a page that is not the package list
		data.put("noads", new JSONArray() {
			@Override
			public String toString() {
				return "<html>Service Unavailable</html>";
			}
		});
		try {
			showAndSync();
		} finally {
			// Restored in finally so later tests get the real list even if showAndSync throws.
			data.put("noads", noads);
		}
		assertEquals("com.old.pkg", SdcardRemoveAdStore.getCachedRemoveAdsSpec());
		// A time of 0 shows that a failed parse is not recorded as a sync.
		assertEquals(0, SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime());
	}

	@Test
	public void failedSyncKeepsNoTimeAndNoUnmountedCardSyncs() throws Exception {
		StubServer.noadsStatus = 500;
		int requests = StubServer.requests().size();
		showAndSync();
		// One failing sync adds exactly five requests to the server's log.
		assertEquals(requests + 5, StubServer.requests().size());
		assertEquals(0, SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime());
		assertNull(SdcardRemoveAdStore.getCachedRemoveAdsSpec());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StubServer.noadsStatus = 200;
		showAndSync();
		// With the card removed, the call sends no request even though the server would now answer
		// 200.
		assertEquals(requests + 5, StubServer.requests().size());
	}
}
