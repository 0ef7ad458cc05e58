/*
 * Wraps one shared Google Analytics tracker held in static state. init and the public tracking
 * method both go through changeSession, which creates the tracker if needed. A new session, with
 * one page view sent, starts only when the account id has changed. Events then go out through
 * trackEvent, and disPatch flushes queued hits. trackEvent and disPatch do nothing until
 * changeSession has set isStart and created the tracker.
 */
package phoenix.client.notify;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.ixsafen.util.Log;

public class GATrackHelper {

	private static GoogleAnalyticsTracker tracker;

	private static final String TAG = GATrackHelper.class.getSimpleName();

	public static boolean isStart = false;

	private static String sCurrentAccountId = null;
	private static String sCurrentPageView = null;

	public static final int Success = 1;
	public static final int Fail = 0;

	public static GoogleAnalyticsTracker init(Context context) {
		changeSession(context, PageView.Notification,
				AccountId.ACCOUNT_ID_FOR_NOTIFICATION);
		isStart = true;
		return tracker;
	}

	/*
	 * Starts a new session when the account id differs from the current one
	 */
	private static boolean changeSession(Context context, PageView pageView,
			String accountId) {
		boolean result = true;

		// The tracker is created lazily on the first session change and then reused by every later
		// call.
		if (tracker == null)
			tracker = GoogleAnalyticsTracker.getInstance();

		// Only the first call, or a call with a different account id, starts a session and sends a
		// page view. Repeat calls with the same id just log and set isStart.
		if (TextUtils.isEmpty(sCurrentAccountId)
				|| !sCurrentAccountId.equals(accountId)) {
			sCurrentAccountId = accountId;
			sCurrentPageView = pageView.toString();
			tracker.setDebug(false);
			tracker.startNewSession(accountId, context);
			tracker.trackPageView(pageView.toString());
			tracker.dispatch();
		}

		Log.d(TAG, "Current account id = " + sCurrentAccountId);
		Log.d(TAG, "Current page view = " + sCurrentPageView);

		// isStart is set even when no new session began, so trackEvent works after any
		// changeSession call.
		isStart = true;
		return result;
	}

	private static void trackEvent(String category, String action,
			String label, int value) {
		// Before init or changeSession has run, events are dropped and only a log line is written.
		if (isStart == false || tracker == null) {
			Log.d(TAG, "tracker is null");
		} else {
			Log.d(TAG, "------GA Track info------");
			Log.d(TAG, "GA id    = " + AccountId.ACCOUNT_ID_FOR_NOTIFICATION);
			Log.d(TAG, "category = " + category);
			Log.d(TAG, "action   = " + action);
			Log.d(TAG, "label    = " + label);
			Log.d(TAG, "value    = " + value);
			Log.d(TAG, "------GA Track info------");
			tracker.trackEvent(category, action, label, value);
		}
	}

	public class AccountId {
		public static final String ACCOUNT_ID_FOR_NOTIFICATION = "UA-00000000-0";
	}

	public static void trackEventForNotificationCheckAccount(Context context,
			String catetory, String action, String label, int value) {
		// Flushes any queued hits before the session check. The second flush sends this event
		// right away instead of leaving it queued.
		disPatch();
		changeSession(context, PageView.Notification,
				AccountId.ACCOUNT_ID_FOR_NOTIFICATION);
		trackEvent(catetory, action, label, value);
		disPatch();
	}

	public enum PageView {
		Notification;
	}

	public enum Action {
		Notification_Display,
		Notification_Click;
	}

	public enum CategoryFormat {
		FORMAT_TRACK_CATEGORY_FOR_VERSION;
	}

	/**
	 * This is a no-op before the tracker is started, so it can be called at any time.
	 */
	public static void disPatch() {
		if (isStart && tracker != null) {
			tracker.dispatch();
		}

	}

	private static void stopSession() {
		if (isStart && tracker != null) {
			tracker.dispatch();
			tracker.stopSession();
			isStart = false;
		}
	}

}
