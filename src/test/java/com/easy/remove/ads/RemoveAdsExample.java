/*
 * Prints, rather than asserts, how the remove-ads dialog behaves over four launches against the
 * local server. Each launch calls ShowRemoveAdsDialog, then runs the main looper until the
 * background sync task reports it has stopped, so the next launch sees that sync's result. It then
 * clicks the latest dialog's negative button and prints the activity that started. It prints the
 * ads-removed flag before and after the promoted package is installed into the shadow package
 * manager, and ends with the requests the server logged.
 */
package com.easy.remove.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StubServer;

/**
 * Example of the remove-ads plug-in, against the stand-in server.
 * Run with: mvn -q test -Dtest=RemoveAdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsExample {

	@Test
	public void run() throws Exception {
		StubServer.start();
		// The card must be mounted for the sync to run; with it removed no request is made (see
		// RemoveAdsUtilTest).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int launch = 1; launch <= 4; launch++) {
			boolean shown = RemoveAdsUtil.ShowRemoveAdsDialog(activity);
			// The do-while idles the looper at least once, so work posted by the show call runs
			// even if no task was started.
			do {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			} while (RemoveAdsAsyncTask.isTopAppAsyncTaskRunning());
			System.out.println("launch " + launch + ": dialog shown " + shown + ", promoted package "
					+ RemoveAdsInterface.getPromotePackageName());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("OK opened " + shadowOf(activity).getNextStartedActivity().getDataString());
		System.out.println("ads removed: " + RemoveAdsUtil.isRemoveAds(activity));
		PackageInfo installed = new PackageInfo();
		installed.packageName = RemoveAdsInterface.getPromotePackageName();
		shadowOf(activity.getPackageManager()).installPackage(installed);
		System.out.println("after installing " + installed.packageName + ", ads removed: " + RemoveAdsUtil.isRemoveAds(activity));
		System.out.println("server saw: " + StubServer.requests());
	}
}
