/*
 * Shows a crash dialog built from the application's crash resources. Report opens an e-mail app
 * with the stack trace passed in the starting intent, and both buttons finish the activity. It
 * works only in an app whose Application class is a CrashReportingApplication.
 */
package com.king.of.sex.crashreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the crash report dialog; Report sends the stack trace by e-mail, Exit ends.
 */
public class CrashReportActivity extends Activity {

    /**
     * The intent extra that holds the stack trace; CrashReportingApplication puts it under this
     * same key.
     */
    static final String EXTRA_STACK_TRACE = "stack_trace";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other Application class makes this cast throw ClassCastException.
        final CrashReportingApplication application = (CrashReportingApplication) getApplication();
        final Bundle res = application.getCrashResources();
        // Because the dialog is not cancelable, back cannot dismiss it, and only the two buttons
        // end the activity.
        new AlertDialog.Builder(this)
                .setIcon(res.getInt("RES_DIALOG_ICON"))
                .setTitle(res.getString("RES_DIALOG_TITLE"))
                .setMessage(res.getString("RES_DIALOG_TEXT"))
                .setCancelable(false)
                .setPositiveButton(res.getString("RES_BUTTON_REPORT"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        // The rfc822 type limits the apps offered to those that handle e-mail.
                        email.setType("message/rfc822");
                        email.putExtra(Intent.EXTRA_EMAIL, new String[] { application.getReportEmail() });
                        email.putExtra(Intent.EXTRA_SUBJECT, res.getString("RES_EMAIL_SUBJECT"));
                        // The body is RES_EMAIL_TEXT, then a blank line, then the trace; a missing
                        // trace is appended as "null".
                        email.putExtra(Intent.EXTRA_TEXT, res.getString("RES_EMAIL_TEXT") + "\n\n"
                                + getIntent().getStringExtra(EXTRA_STACK_TRACE));
                        try {
                            // Without an app that can send mail, ActivityNotFoundException is
                            // caught, and the activity still finishes.
                            startActivity(email);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                })
                .setNegativeButton(res.getString("RES_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}
