/*
 * A Robolectric test that sending the boot-completed broadcast makes a registered receiver start
 * Airpush with the expected app id, API key and flags.
 */
package com.ad.airpush.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.airpush.android.Airpush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootStartsAirpush() {
		// Cleared first, so the assertions can only pass if this broadcast starts Airpush.
		Airpush.lastStarted = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Running the main looper delivers the broadcast to the receiver before anything is
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YOUR_APP_ID", Airpush.lastStarted.appId);
		assertEquals("YOUR_API_KEY", Airpush.lastStarted.apiKey);
		assertFalse(Airpush.lastStarted.testMode);
		assertTrue(Airpush.lastStarted.enableSdk);
	}
}
