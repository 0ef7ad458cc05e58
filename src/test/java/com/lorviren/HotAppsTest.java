package com.lorviren;

import static com.lorviren.Fixture.await;
import static com.lorviren.Fixture.requests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviren.ad.hotapps.HotAppsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotAppsTest {

	// the width of the row's icon and the texts of its text views, e.g. "16|Hot 41|Hot app 41"
	private static String row(View view) {
		List<String> parts = new ArrayList<String>();
		collect(view, parts);
		return String.join("|", parts);
	}

	private static void collect(View view, List<String> parts) {
		if (view instanceof TextView) {
			parts.add(((TextView) view).getText().toString());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			parts.add(String.valueOf(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth()));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), parts);
		}
	}

	@Test
	public void showListsTheHotAppsAndATapTracksTheClickAndOpensTheTarget() throws Exception {
		Activity activity = Fixture.start(4);
		long impressions = requests("/impr?id=4");
		new HotApps(activity).show();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotAppsActivity.class.getName(), started.getComponent().getClassName());
		HotAppsActivity hotApps = Robolectric.buildActivity(HotAppsActivity.class, started).setup().get();
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) hotApps.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		await("hot apps listed", () -> list.getChildCount() == 3 && row(list.getChildAt(2)).startsWith("16|")
				&& requests("/impr?id=4") == impressions + 3);
		assertEquals("16|Hot 41|Hot app 41", row(list.getChildAt(0)));
		assertEquals("16|Hot 42|Hot app 42", row(list.getChildAt(1)));
		assertEquals("16|Hot 43|Hot app 43", row(list.getChildAt(2)));

		long clicks = requests("/click?id=42");
		list.performItemClick(list.getChildAt(1), 1, 1);
		await("target opened", () -> requests("/click?id=42") > clicks && shadowOf(hotApps).peekNextStartedActivity() != null);
		Intent target = shadowOf(hotApps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals("http://landing.example/42", target.getDataString());
	}
}
