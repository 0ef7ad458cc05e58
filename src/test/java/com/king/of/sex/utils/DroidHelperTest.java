/*
 * Checks that getResolution without the status bar is the helper's width and height joined by "*",
 * e.g. "480*800" when those return 480 and 800.
 */
package com.king.of.sex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DroidHelperTest {

	@Test
	public void resolutionWithoutStatusBarIsTheScreenSizeWithoutIt() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(DroidHelper.getScreenWidth(context, false) + "*" + DroidHelper.getScreenHeight(context, false),
				DroidHelper.getResolution(context, false));
	}
}
