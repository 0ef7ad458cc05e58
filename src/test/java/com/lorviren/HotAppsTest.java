/*
 * Checks the hot-apps feature against the local server. The first test starts the library with ad
 * type 4 and opens HotAppsActivity from the intent HotApps.show started. It waits until the list
 * holds three rows with loaded icons and three impressions were reported, then taps the middle
 * row, expecting a click report and a view intent for its landing page. The second test reaches
 * CachedImageView by reflection. It checks that an icon load asked for before the view has a
 * parent still finishes when asked again after the view is added.
 */
package com.lorviren;

import static com.lorviren.Fixture.await;
import static com.lorviren.Fixture.requests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorviren.ad.hotapps.HotAppsActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotAppsTest {

	@Test
	public void showListsTheHotAppsAndATapTracksTheClickAndOpensTheTarget() throws Exception {
		// Ad type 4 is the hot-apps flag in Fixture.start.
		Activity activity = Fixture.start(4);
		// Counting before show lets the wait below look for exactly three new impressions.
		long impressions = requests("/impr?id=4");
		new HotApps(activity).show();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotAppsActivity.class.getName(), started.getComponent().getClassName());
		HotAppsActivity hotApps = Robolectric.buildActivity(HotAppsActivity.class, started).setup().get();
		ListView list = Fixture.find(hotApps.getWindow().getDecorView(), ListView.class);
		// Each row's description starts with the icon's bitmap width, 16 once loaded; checking the
		// third row waits for the last icon.
		await("hot apps listed", () -> list.getChildCount() == 3 && Fixture.describe(list.getChildAt(2)).startsWith("16|")
				&& requests("/impr?id=4") == impressions + 3);
		assertEquals("16|Hot 41|Hot app 41", Fixture.describe(list.getChildAt(0)));
		assertEquals("16|Hot 42|Hot app 42", Fixture.describe(list.getChildAt(1)));
		assertEquals("16|Hot 43|Hot app 43", Fixture.describe(list.getChildAt(2)));

		long clicks = requests("/click?id=42");
		// Position 1 is the second row, the app whose click is reported with id 42.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The click report and the started activity can arrive at different times, so the wait
		// needs both.
		await("target opened", () -> requests("/click?id=42") > clicks && shadowOf(hotApps).peekNextStartedActivity() != null);
		Intent target = shadowOf(hotApps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals("http://landing.example/42", target.getDataString());
	}

	@Test
	public void anIconAskedForBeforeItIsInALayoutLoadsWhenAskedAgain() throws Exception {
		Activity activity = Fixture.start(4);
		Class<?> type = Class.forName("com.lorviren.ad.hotapps.CachedImageView");
		Class<?> listenerType = Class.forName("com.lorviren.ad.hotapps.CachedImageView$LoadImageListener");
		Constructor<?> newIcon = type.getDeclaredConstructor(Context.class);
		newIcon.setAccessible(true);
		View icon = (View) newIcon.newInstance(activity);
		Method load = type.getMethod("startLoadImage", String.class, listenerType);
		load.setAccessible(true);
		List<Object> loaded = new CopyOnWriteArrayList<Object>();
		// The proxy records each callback as its method name plus the first argument.
		Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType},
				(proxy, method, args) -> {
					loaded.add(method.getName() + " " + args[0]);
					return null;
				});
		String url = "http://img.ads.example/ads/41.png";
		// The first request is made while the icon has no parent.
		load.invoke(icon, url, listener);
		// Adding the icon to a layout gives it a parent; the layout itself is attached to no
		// window.
		new LinearLayout(activity).addView(icon);
		load.invoke(icon, url, listener);
		// Success is the onFinished2 callback carrying the URL, awaited for up to 20 s.
		await("icon loaded", () -> loaded.contains("onFinished2 " + url));
	}
}
