/*
 * Logs the WebView's window-close callback under the PerformClickWebView log tag, while keeping
 * the default chrome client behaviour.
 */
package com.dalvevan.beluga.service;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvevan.beluga.util.LogHelper;

final class PerformClickChromeClient extends WebChromeClient {
	PerformClickChromeClient (PerformClickWebView webView) {
		
	}
	
	public final void onCloseWindow (WebView window) {
		super.onCloseWindow(window);
		
		LogHelper.d(PerformClickWebView.logTag, "onCloseWindow ...");
	}
}
