package com.lorviren;

import static com.lorviren.Fixture.await;
import static com.lorviren.Fixture.requests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorviren.ad.hotapps.HotAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotAppsTest {

	@Test
	public void showListsTheHotAppsAndATapTracksTheClickAndOpensTheTarget() throws Exception {
		Activity activity = Fixture.start(4);
		long impressions = requests("/impr?id=4");
		new HotApps(activity).show();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotAppsActivity.class.getName(), started.getComponent().getClassName());
		HotAppsActivity hotApps = Robolectric.buildActivity(HotAppsActivity.class, started).setup().get();
		ListView list = Fixture.find(hotApps.getWindow().getDecorView(), ListView.class);
		await("hot apps listed", () -> list.getChildCount() == 3 && Fixture.describe(list.getChildAt(2)).startsWith("16|")
				&& requests("/impr?id=4") == impressions + 3);
		assertEquals("16|Hot 41|Hot app 41", Fixture.describe(list.getChildAt(0)));
		assertEquals("16|Hot 42|Hot app 42", Fixture.describe(list.getChildAt(1)));
		assertEquals("16|Hot 43|Hot app 43", Fixture.describe(list.getChildAt(2)));

		long clicks = requests("/click?id=42");
		list.performItemClick(list.getChildAt(1), 1, 1);
		await("target opened", () -> requests("/click?id=42") > clicks && shadowOf(hotApps).peekNextStartedActivity() != null);
		Intent target = shadowOf(hotApps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals("http://landing.example/42", target.getDataString());
	}
}
