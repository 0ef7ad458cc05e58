package com.king.of.sex.crashreport;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import com.dalvevan.beluga.analytics.util.ApkUtil;
import com.king.of.sex.utils.LogHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Application that catches uncaught exceptions and offers to report them by e-mail.
 */
public abstract class CrashReportingApplication extends Application {

    private static final String TAG = CrashReportingApplication.class.getSimpleName();

    /**
     * @return the address the crash report is sent to.
     */
    public abstract String getReportEmail();

    /**
     * @return the texts and icon of the report dialog and e-mail (keys RES_*).
     */
    public abstract Bundle getCrashResources();

    @Override
    public void onCreate() {
        super.onCreate();
        final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                LogHelper.e(TAG, "uncaught exception: " + ex);
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                // the report dialog runs in its own process, so it outlives this one
                Intent intent = new Intent(CrashReportingApplication.this, CrashReportActivity.class);
                intent.putExtra(CrashReportActivity.EXTRA_STACK_TRACE, trace.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if (systemHandler != null) {
                    systemHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    public String getAppName() {
        return ApkUtil.getAppName(this);
    }

    public String getVersionName() {
        return ApkUtil.getVersionName(this);
    }
}
