/*
 * Links the WebView's page loading to the activity's window progress indicators. Every navigation
 * the page attempts is sent out as an external ACTION_VIEW intent instead of being loaded in
 * place.
 */
package com.dalvevan.beluga.hotapps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HotAppsWebViewClient extends WebViewClient {
    private HotAppsActivity activity;

    HotAppsWebViewClient(HotAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.setProgressBarIndeterminateVisibility(false);
        activity.setProgressBarVisibility(false);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.setProgressBarIndeterminateVisibility(true);
        activity.setProgressBarVisibility(true);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK starts the viewer as a separate task from the one hosting this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when startActivity throws, so the WebView never loads the URL itself
        // and a failed launch leaves the current page showing.
        return true;
    }
}
