/*
 * Passes a WebView's page-load progress on to the hosting HotAppsActivity.
 */
package com.dalvevan.beluga.hotapps;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class HotAppsWebChromeClient extends WebChromeClient {
    private HotAppsActivity activity;

    HotAppsWebChromeClient(HotAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // WebView reports 0 to 100, while Activity.setProgress uses 0 to 10000, so a value of 50
        // becomes 5000.
        activity.setProgress(progress * 100);
    }
}
