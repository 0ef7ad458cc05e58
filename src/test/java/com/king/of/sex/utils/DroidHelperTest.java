package com.king.of.sex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DroidHelperTest {

	@Test
	public void resolutionWithoutStatusBarKeepsTheWidth() {
		// the default screen is 320 x 470 in portrait; the status bar takes only height
		assertEquals("320*" + (470 - DroidHelper.DEFAULT_STATUSBAR_HEIGHT),
				DroidHelper.getResolution(RuntimeEnvironment.getApplication(), false));
	}
}
