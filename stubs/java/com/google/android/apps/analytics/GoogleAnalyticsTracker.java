// Stand-in for Google Analytics v1's GoogleAnalyticsTracker (the service is not rebuilt):
// keeps what it was sent, in order, and hands the pending hits on at dispatch().
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	private String accountId;
	private final List<String> pending = new ArrayList<String>();
	public final List<String> dispatched = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return sInstance;
	}

	public void setDebug(boolean debug) {
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		startNewSession(accountId, context);
	}

	public synchronized void trackPageView(String page) {
		pending.add(accountId + " page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		pending.add(accountId + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized boolean dispatch() {
		dispatched.addAll(pending);
		pending.clear();
		return accountId != null;
	}

	public synchronized void stopSession() {
		accountId = null;
	}
}
