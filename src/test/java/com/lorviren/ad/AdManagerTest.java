/*
 * Tests AdManager's spec handling. ensureSpecs fetches the policy from StubServer and stores specs
 * that getSpec reads back. A delayed call answers at once from stored specs and syncs again in the
 * background. An empty policy reports false, and a tracked install clears the stored click
 * records. sync() gathers callback results into the per-test results list and waits until a new
 * result arrives and syncing has stopped.
 */
package com.lorviren.ad;

import static com.lorviren.Fixture.await;
import static com.lorviren.Fixture.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lorviren.Fixture;
import com.lorviren.ad.hotapps.HotAppsSpec;
import com.lorviren.ad.interstitials.InterstitialsSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private static final String POLICY = "POST ad.adnetwork.example /api/1/policy/get_policy.json";

	/**
	 * JUnit makes a new test object for each test, so each test starts with an empty list.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();

	static {
		// Loads both spec classes before any test runs.
		new InterstitialsSpec();
		new HotAppsSpec();
	}

	private AdManager sync(Activity activity, boolean delay) throws Exception {
		AdManager manager = AdManager.getInstance(activity);
		int before = results.size();
		manager.ensureSpecs(delay, ok -> results.add(ok));
		// Both are needed: the callback has fired, and the manager no longer reports a sync in
		// progress.
		await("spec sync callback", () -> results.size() > before && !manager.isSyncingSpec());
		return manager;
	}

	@Test
	public void ensureSpecsStoresThePolicyAndGetSpecReadsIt() throws Exception {
		long before = requests(POLICY);
		// 1 | 4 is 5; the checks below expect specs for types 1 and 4 and none for 2.
		AdManager manager = sync(Fixture.start(1 | 4), false);
		assertEquals(List.of(true), results);
		assertEquals(before + 1, requests(POLICY));
		Spec interstitial = manager.getSpec(1);
		assertEquals(1, interstitial.getAdType());
		assertEquals(3, interstitial.getSelectionMode());
		assertEquals(2000, interstitial.getTimes());
		assertEquals(4, manager.getSpec(4).getAdType());
		assertNull(manager.getSpec(2));
	}

	@Test
	public void storedSpecsAnswerAtOnceWhenDelayedAndAreSyncedAgainBehind() throws Exception {
		Activity activity = Fixture.start(1);
		AdManager manager = sync(activity, false);
		long before = requests(POLICY);
		manager.ensureSpecs(true, ok -> results.add(ok));
		// Checked without waiting: with stored specs the delayed call has already called back true
		// before ensureSpecs returned.
		assertEquals(List.of(true, true), results);
		// The background sync sends exactly one more policy request.
		await("background sync", () -> requests(POLICY) == before + 1 && !manager.isSyncingSpec());
		// The background sync adds no second callback result, so the size stays 2.
		assertEquals(2, results.size());
	}

	@Test
	public void emptyPolicyFailsAndConfigWithoutAdTypesGetsNoSpec() throws Exception {
		// The policy comes back empty, so the callback reports false and no spec is stored.
		AdManager manager = sync(Fixture.start(8), false);
		assertEquals(List.of(false), results);
		assertNull(manager.getSpec(1));

		assertNotNull(sync(Fixture.start(1), false).getSpec(1));
		// Without any sync for this start, getSpec returns null.
		assertNull(AdManager.getInstance(Fixture.start(0)).getSpec(1));
	}

	@Test
	public void aTrackedInstallRemovesTheStoredClicks() throws Exception {
		Activity activity = Fixture.start(1);
		SharedPreferences track = activity.getSharedPreferences("track", 0);
		// One stored click record for the package the install broadcast names below.
		track.edit().putString("track_list", "[{\"pn\":\"com.example.splash.one\",\"type\":1,\"t\":1,\"action\":2}]").commit();
		long before = requests("/stats/install?");
		TrackerManager.dispatchInstalled(activity, "com.example.splash.one");
		// Done once the install request is counted and the stored list is emptied to "[]".
		await("install tracked", () -> requests("/stats/install?") > before && "[]".equals(track.getString("track_list", null)));
	}
}
