/*
 * Checks the crash report flow. Building DemoActivity throws an ArithmeticException; crash() hands
 * it to the default uncaught-exception handler, which must start CrashReportActivity in a new
 * task. The test then builds that activity from the started intent and inspects its dialog. Report
 * sends an ACTION_SEND email whose text carries the stack trace; Exit finishes and starts nothing.
 */
package com.king.of.sex.crashreport;

import static com.king.of.sex.Dialogs.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.king.of.sex.ui.DemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private CrashReportActivity crash() {
		try {
			// The catch below expects the division by zero raised while DemoActivity is created.
			Robolectric.buildActivity(DemoActivity.class).setup();
		} catch (ArithmeticException e) {
			// as the system does with an exception nobody catches
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
		// The handler is expected to start the report activity; getNextStartedActivity removes it
		// from the application's queue, so the later checks see only newer starts.
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
		// NEW_TASK is needed because the start comes from the application context, not from an
		// activity.
		assertTrue((report.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Building with the started intent passes the handler's extras on to the report activity.
		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
		// Idling lets the activity show its dialog before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void reportSendsTheStackTraceByEmail() {
		CrashReportActivity activity = crash();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry!", shadowOf(dialog).getTitle());
		assertEquals(app.getString(com.mopub.mobileads.R.string.crash_report_dialog_text), shadowOf(dialog).getMessage());
		assertEquals("Report", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The neutral button is hidden, so the dialog offers just Report and Exit.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

		click(AlertDialog.BUTTON_POSITIVE);
		Intent email = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "report@telnono.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("King of Sex 1.0 crash report", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith(app.getString(com.mopub.mobileads.R.string.crash_report_email_text)));
		// The email text holds both the exception line and the onCreate frame, so the whole trace
		// is carried.
		assertTrue(text.contains("java.lang.ArithmeticException: / by zero"));
		assertTrue(text.contains("at com.king.of.sex.ui.DemoActivity.onCreate"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitEndsWithoutSending() {
		CrashReportActivity activity = crash();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// Null shows that Exit started no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
