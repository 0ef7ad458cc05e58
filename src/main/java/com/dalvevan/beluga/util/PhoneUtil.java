/*
 * Screen-size helpers built on the default display's DisplayMetrics. The Activity variants go
 * through getDisplayMetrics using the activity's own WindowManager and return raw width and height
 * with no orientation swap. The Context variants use the application context's WindowManager and
 * fall back to zeros or a density of 1.5 when none is available. No method checks for a null
 * argument, so callers must pass a non-null Activity or Context.
 */
package com.dalvevan.beluga.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PhoneUtil {
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric;
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metric = getDisplayMetrics(activity);
		return metric.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metric = getDisplayMetrics(activity);
		return metric.heightPixels;
	}

	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metric = getDisplayMetrics(activity);
		// Index 0 holds the width and index 1 the height, the same order as the Context overload.
		return (new int[] { metric.widthPixels,
				metric.heightPixels });
	}

	public static int[] getScreenSize(Context ctx) {
		// This stays {0, 0} when no WindowManager is returned.
		int size[] = new int[2];

		WindowManager wm = (WindowManager) ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics metric = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metric);
			size[0] = metric.widthPixels;
			size[1] = metric.heightPixels;
		}
		return size;
	}

	public static int getOrientation(Context ctx) {
		return ctx.getResources().getConfiguration().orientation;
	}

	public static float getDensity(Context ctx) {
		// This is the same 1.5 fallback as DroidHelper.DEFAULT_SCREEN_DENSITY, used only when no
		// WindowManager is available.
		float density = 1.5f;

		WindowManager wm = (WindowManager) ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics metric = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metric);
			density = metric.density;
		}

		return density;
	}
}
