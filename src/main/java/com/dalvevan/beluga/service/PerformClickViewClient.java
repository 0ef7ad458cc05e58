/*
 * Logs page start, page finish, load errors and URL-loading decisions of a WebView under the
 * PerformClickWebView log tag. Every behaviour is left to the default WebViewClient.
 */
package com.dalvevan.beluga.service;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvevan.beluga.util.LogHelper;

final class PerformClickViewClient extends WebViewClient {
	PerformClickViewClient (PerformClickWebView webView) {
		
	}
	
	public final void onPageFinished (WebView view, String url) {
		super.onPageFinished(view, url);
		
		LogHelper.d(PerformClickWebView.logTag, "onPageFinished . url : " + url);
	}
	public final void onPageStarted (WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		LogHelper.d(PerformClickWebView.logTag, " onPageStarted . url : " + url);
	}
	/**
	 * Uses the four-argument error callback, which reports the numeric error code, its description
	 * and the failing URL as plain values.
	 */
	public final void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		LogHelper.d(PerformClickWebView.logTag, "onReceivedError . error code : " + errorCode + " , description : " + description + " , failing url : " + failingUrl);
	}
	/**
	 * Returns whatever the base WebViewClient decides, so the URL is logged but loading is neither
	 * redirected nor blocked here.
	 */
	public final boolean shouldOverrideUrlLoading (WebView view, String url) {
		LogHelper.d(PerformClickWebView.logTag, "shouldOverrideUrlLoading . url : " + url);
		
		return super.shouldOverrideUrlLoading(view, url);
	}
}
