package com.lorviren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviren.ad.AdManager;
import com.lorviren.ad.interstitials.ShowInterstitialsTask;
import com.lorviren.ad.pushnotification.PushAdsActivity;
import com.lorviren.promotion.AnalyticsManager;
import com.lorviren.util.DownloadService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stub.server.StubServer;

/**
 * What the lorviren tests share: a fresh start (the library's statics reset, the stand-in server up,
 * a config set, an activity) and waiting for the library's background work.
 */
public class Fixture {

	/**
	 * Resets the library's statics, starts the stand-in server, sets a config opening the given ad types
	 * (bit flags: 1 interstitial, 2 push, 4 hot apps) and returns a started activity.
	 */
	public static Activity start(int adTypes) throws Exception {
		set(AdManager.class, "mInstance", null);
		set(LorviRen.class, "mUserConfig", null);
		set(LorviRen.class, "isPersistedUserConfig", false);
		set(LorviRen.class, "sUserAgent", null);
		set(DownloadService.class, "sInstance", null);
		set(DownloadService.class, "mDownloadAsyncTask", null);
		set(AnalyticsManager.class, "sPostReferrerAsyncTask", null);
		set(ShowInterstitialsTask.class, "isTrackingClick", false);
		set(PushAdsActivity.class, "isTrackingClick", false);
		StubServer.start();
		StubServer.policyStatus = 200;
		StubServer.logsStatus = 0;
		StubServer.promotionStatus = 0;
		UserConfig config = new UserConfig();
		config.setAppId("lorviren-example");
		config.setAdType(adTypes);
		LorviRen.setUserConfig(config);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Runs the main looper until the condition holds (at most 20 s).
	 */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, condition.call());
	}

	/**
	 * The number of requests the stand-in server has had that contain the text.
	 */
	public static long requests(String text) {
		return StubServer.requests().stream().filter(r -> r.contains(text)).count();
	}

	/**
	 * The ad id (the "id" parameter) of the last request the stand-in server has had that contains the text.
	 */
	public static String lastId(String text) {
		String id = null;
		for (String request : StubServer.requests()) {
			if (request.contains(text)) {
				id = request.replaceAll(".*[?&]id=(\\d+).*", "$1");
			}
		}
		return id;
	}

	/**
	 * What the view shows, in tree order: the texts of its text views and the widths of its images,
	 * e.g. "16|Hot 41|Hot app 41".
	 */
	public static String describe(View view) {
		List<String> parts = new ArrayList<String>();
		describe(view, parts);
		return String.join("|", parts);
	}

	private static void describe(View view, List<String> parts) {
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			parts.add(((TextView) view).getText().toString());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			parts.add(String.valueOf(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth()));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			describe(((ViewGroup) view).getChildAt(i), parts);
		}
	}

	/**
	 * The first view of the type in the tree, or null.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		T found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = find(((ViewGroup) view).getChildAt(i), type);
		}
		return found;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
