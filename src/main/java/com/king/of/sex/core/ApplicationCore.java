/*
 * Application subclass that sets the log filter level from the app's debuggable flag, then lets
 * the crash-reporting base class initialize and starts the logger and the Tapjoy connection. The
 * base class receives the crash-report email address and a Bundle of dialog and email strings
 * through overridden getters.
 */
package com.king.of.sex.core;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.king.of.sex.crashreport.CrashReportingApplication;
import com.king.of.sex.utils.LogHelper;
import com.mopub.mobileads.R;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyVideoNotifier;

import java.util.Hashtable;

import net.ixsafen.util.Log;

public class ApplicationCore extends CrashReportingApplication {
    
    @Override
    public void onCreate() {
        // Debuggable builds pass -1 and other builds pass the platform's ASSERT level; this runs
        // before super.onCreate(), so the level is already set while the base class initializes.
        LogHelper.setFilterLevel(isLogEnable() ? -1 : android.util.Log.ASSERT);
        super.onCreate();
        Log.init(this, false);
        initTapJoy();
    }
    
    private void initTapJoy() {
        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        
        // Disable Tapjoy logging.
        connectFlags.put("enable_logging", "false");
        
        // The connection must be requested first, because the next two calls act on the instance
        // that getTapjoyConnectInstance returns.
        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID",
                "YOUR_TAPJOY_SECRET_KEY", connectFlags);
        TapjoyConnect.getTapjoyConnectInstance().cacheVideos();
        // Every callback of this notifier takes no action, whatever status code arrives.
        TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoNotifier() {
            
            @Override
            public void videoStart() {
            }
            
            @Override
            public void videoError(int statusCode) {
                switch (statusCode) {
                    default:
                        
                        break;
                }
            }
            
            @Override
            public void videoComplete() {
            }
        });
    }
    
    @Override
    public String getReportEmail() {
        return getString(R.string.report_email);
    }
    
    @Override
    public Bundle getCrashResources() {
        Bundle result = new Bundle();
        // The subject string resource is formatted with the app name and version name as its two
        // arguments.
        result.putString("RES_EMAIL_SUBJECT",
                getString(R.string.crash_report_email_subject, getAppName(), getVersionName()));
        result.putString("RES_EMAIL_TEXT", getString(R.string.crash_report_email_text));
        result.putString("RES_DIALOG_TITLE", getString(R.string.crash_report_dialog_title));
        result.putString("RES_DIALOG_TEXT", getString(R.string.crash_report_dialog_text));
        result.putString("RES_BUTTON_REPORT", getString(R.string.crash_report_btn_report));
        result.putString("RES_BUTTON_CANCEL", getString(R.string.crash_report_btn_exit));
        // The restart button text is an empty string, and the icon below is stored as a drawable
        // resource id, not as text.
        result.putString("RES_BUTTON_RESTART", "");
        result.putInt("RES_DIALOG_ICON", R.drawable.icon);
        return result;
    }
    
    /**
     * @return {@code true} if the application can be debugged, otherwise {@code
     * false}.
     */
    protected boolean isLogEnable() {
        // Only the debuggable bit of the manifest flags is tested, so other flags do not change
        // the result.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
