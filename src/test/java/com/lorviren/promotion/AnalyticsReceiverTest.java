/*
 * Tests the install-referrer receiver. A broadcast makes it post the referrer, package and a
 * 32-hex isu to StubServer's promotion endpoint and then clear the stored referrer. Data errors
 * raise error_times, and once the count is over three, further broadcasts post nothing. install()
 * waits for both the new post and the cleared referrer.
 */
package com.lorviren.promotion;

import static com.lorviren.Fixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lorviren.Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReceiverTest {

	private static final Intent INSTALL = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=example");

	// sends the install broadcast; returns once the referrer is posted and no longer kept
	private static SharedPreferences install(Activity activity) throws Exception {
		// The receiver keeps its state in this preferences file under this name.
		SharedPreferences prefs = activity.getSharedPreferences("beluga_analitics", 0);
		int before = StubServer.installs().size();
		activity.sendBroadcast(INSTALL);
		// A cleared referrer shows the receiver has finished with the answer, not just sent the
		// request.
		await("referrer posted", () -> StubServer.installs().size() > before && prefs.getString("referrer", null) == null);
		return prefs;
	}

	@Test
	public void installReferrerIsPostedWithPackageAndIsu() throws Exception {
		Activity activity = Fixture.start(0);
		install(activity);
		String body = StubServer.installs().get(StubServer.installs().size() - 1);
		// The referrer's = is form-encoded as %3D, and isu must be exactly 32 lowercase hex
		// characters.
		assertTrue(body, body.matches("referrer=utm_source%3Dexample&package=com\\.telnono\\.king\\.of\\.sex\\.phoenix&isu=[0-9a-f]{32}"));
	}

	@Test
	public void dataErrorsAreCountedAndMoreThanThreeStopThePosts() throws Exception {
		Activity activity = Fixture.start(0);
		// Starting at 3, which is not over three, so this broadcast still posts; the error answer
		// then raises it to "4".
		activity.getSharedPreferences("beluga_analitics", 0).edit().putString("error_times", "3").commit();
		StubServer.promotionStatus = 1;
		SharedPreferences prefs = install(activity);
		assertEquals("4", prefs.getString("error_times", null));

		int before = StubServer.installs().size();
		activity.sendBroadcast(INSTALL);
		// Runs the main looper so the receiver has handled the broadcast before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(prefs.getString("referrer", null));
		// With error_times at 4, no new install post is sent and no referrer is kept.
		assertEquals(before, StubServer.installs().size());
	}
}
