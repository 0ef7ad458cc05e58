/*
 * Prints what the app shows at launch. It asks the package manager for this package's LAUNCHER
 * activity, builds it with the main intent and runs the main looper. It then dumps the visible
 * views of the content view and of each dialog still showing. dump walks the tree depth-first and
 * prints leaf views, views with text and buttons, indenting two spaces per level.
 */
package com.king.of.sex.phoenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * Starts the app: launches the manifest's LAUNCHER activity and prints what the screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first match; if no activity declares the launcher filter, get(0) throws.
		String cls = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls),
				main.setClassName(app, cls)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== screen of " + cls);
		dump(a.getWindow().getDecorView().findViewById(android.R.id.content), "");
		// getShownDialogs also returns dialogs that have since been dismissed, so isShowing
		// filters them out.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("== dialog");
				if (d instanceof AlertDialog) {
					System.out.println("title: " + shadowOf((AlertDialog) d).getTitle());
					System.out.println("message: " + shadowOf((AlertDialog) d).getMessage());
				}
				dump(d.getWindow().getDecorView(), "");
			}
		}
	}

	private static void dump(View v, String indent) {
		// Returning before the children means a hidden group hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// A layout group without text prints no line of its own, though its children still print;
		// a Button with empty text prints as Button "".
		if (!(v instanceof ViewGroup) || !text.isEmpty() || v instanceof Button) {
			System.out.println(indent + v.getClass().getSimpleName() + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
