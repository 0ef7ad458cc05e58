/*
 * Keeps a list of ad click events in the "track" preferences under "track_list" as a JSON array,
 * sends tracking requests on background TrackThreads, and later reports installs for those clicks.
 * dispatchClick first appends a click record and then sends the click request. dispatchInstalled
 * scans the stored records for a package name and sends an install report for each match. When an
 * install report succeeds, the wrapping listener deletes the stored click for that package and ad
 * type. Test mode stops every request before any URL is built, so in that mode nothing is sent and
 * nothing stored is removed.
 */
package com.lorviren.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.lorviren.LorviRen;
import com.lorviren.util.LogHelper;
import com.lorviren.util.PreferencesHelper;
import com.lorviren.util.URLBuilder;

import org.json.JSONArray;

public class TrackerManager {

	private static final String TAG = TrackerManager.class.getSimpleName();

	// local key value store holding the pending click events
	private static final String LOCAL_PREF_TRACK = "track";
	private static final String KEY_TRACK_LIST = "track_list";

	private static final String TRACK_INSTALL_API = "http://track.adsdk.example/stats/install";
	/**
	 * One minute (60 * 1000 = 60000 ms) between retries; this value and the five retries below are
	 * set only on install reports.
	 */
	private static final long TRACK_INSTALLED_RETRY_INTERVAL = 60 * 1000L;
	private static final int TRACK_INSTALLED_RETRY_TIMES = 5;

	/**
	 * Reads the stored array, using "[]" when the key is absent, appends a click record stamped
	 * with the current time, and writes it back synchronously with commit. It returns true only
	 * when commit succeeds. A null context, an empty package name, missing preferences or a JSON
	 * error all give false. Duplicates are not checked, so two clicks on one package leave two
	 * records.
	 */
	private static boolean addClickEvent(final Context context, String packageName, int adType) {
		boolean successed = false;
		if (context != null && !TextUtils.isEmpty(packageName)) {

			SharedPreferences preferences = PreferencesHelper.getPreferences(
					context, LOCAL_PREF_TRACK);
			if (preferences == null) {
				return false;
			}
			String trackFailedList = preferences.getString(KEY_TRACK_LIST,
					"[]");
			try {
				final JSONArray array = new JSONArray(trackFailedList);
				TrackEvent event = new TrackEvent(packageName, adType,
						TrackEvent.ACTION_CLICK,
						System.currentTimeMillis());
				array.put(event.asJson());

				Editor editor = preferences.edit();
				editor.putString(KEY_TRACK_LIST, array.toString());
				successed = editor.commit();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return successed;
	}

	/**
	 * Rebuilds the stored array with every record for which event.equals is false, then commits
	 * it. All matching records are dropped, not only the first. Each kept record is written back
	 * through asJson.
	 */
	private static boolean removeClickEvent(final Context context,
			TrackEvent event) {
		boolean isSuccessed = false;
		if (context == null) {
			return isSuccessed;
		}
		if (event != null) {
			SharedPreferences preferences = PreferencesHelper.getPreferences(
					context, LOCAL_PREF_TRACK);
			if (preferences != null) {
				String trackFailedList = preferences.getString(KEY_TRACK_LIST,
						"[]");
				try {
					final JSONArray array = new JSONArray(trackFailedList);
					JSONArray newArray = new JSONArray();
					TrackEvent currentEvent = null;
					int length = array.length();
					for (int i = 0; i < length; i++) {
						currentEvent = TrackEvent.parse(array.getJSONObject(i));
						// filter the event to remove.
						if (!event.equals(currentEvent)) {
							newArray.put(currentEvent.asJson());
						}
					}

					Editor editor = preferences.edit();
					editor.putString(KEY_TRACK_LIST, newArray.toString());
					isSuccessed = editor.commit();

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
		return isSuccessed;
	}

	/**
	 * For each stored record whose package name equals name ignoring case, switches the action to
	 * installed and sends it to the install endpoint with no caller listener. Records stay stored
	 * until their install report succeeds. Several stored clicks for one package therefore send
	 * several reports. A parse error skips every record after it.
	 */
	static void dispatchInstalled(final Context context, final String name) {
		if (context != null && !TextUtils.isEmpty(name)) {
			SharedPreferences preferences = PreferencesHelper.getPreferences(
					context, LOCAL_PREF_TRACK);
			if (preferences != null) {
				String trackFailedList = preferences.getString(KEY_TRACK_LIST,
						"[]");
				LogHelper.d(TAG, "track list : " + trackFailedList);
				try {
					final JSONArray array = new JSONArray(trackFailedList);
					TrackEvent event = null;
					int length = array.length();
					for (int i = 0; i < length; i++) {
						event = TrackEvent.parse(array.getJSONObject(i));
						if (name.equalsIgnoreCase(event.packageName)) {
							event.action = TrackEvent.ACTION_INSTALLED;
							dispatchTrackEvent(context, TRACK_INSTALL_API,
									event, null);
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	public static void dispatchImpression(final Context context, String url,
			TrackEvent event, final TrackThread.TrackStateListener trackStateListener) {

		dispatchTrackEvent(context, url, event, trackStateListener);
	}

	/**
	 * The click is stored before it is sent, so a later install can still be matched even if the
	 * click request fails. The result of storing it is ignored.
	 */
	public static void dispatchClick(final Context context, String url,
			TrackEvent event, final TrackThread.TrackStateListener trackStateListener) {
		if (event != null) {
			addClickEvent(context, event.packageName, event.adType);
		}
		dispatchTrackEvent(context, url, event, trackStateListener);
	}

	/**
	 * Does nothing when the URL is empty, the event is null or its package name is empty.
	 */
	private static void dispatchTrackEvent(final Context context, String url,
			TrackEvent event, final TrackThread.TrackStateListener trackStateListener) {
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url) && event != null
				&& !TextUtils.isEmpty(event.packageName)) {
			if (LorviRen.isTestMode()) {
				LogHelper.i("Beluga Boost","SDK is in test mode .");
				return;
			}
			String trackUrl = buildTrackUrl(context, url, event);

			LogHelper.d(TAG, "track event : " + event.asJson().toString());

			LogHelper.d(TAG, "track url : " + trackUrl);
			TrackThread trackThread = new TrackThread(trackUrl, event);

			// Install reports get 5 retries spaced 60000 ms apart; other actions keep whatever
			// TrackThread uses by default.
			if (event.action == TrackEvent.ACTION_INSTALLED) {
				trackThread.setRetryTimes(TRACK_INSTALLED_RETRY_TIMES);
				trackThread.setRetryInterval(TRACK_INSTALLED_RETRY_INTERVAL);
			}

			// Wraps the caller's listener so that the stored click is removed before the caller
			// hears of the success.
			trackThread
					.setTrackStateListener(new TrackThread.TrackStateListener() {

						@Override
						public void onTrackSuccessed(String url,
								String redirectUrl, TrackEvent event) {
							LogHelper.d(TAG, "onTrackSuccessed .");
							// The lookup key carries the package, the ad type and the click action
							// but no click time, and removeClickEvent drops every record it
							// equals.
							if (event.action == TrackEvent.ACTION_INSTALLED) {
								removeClickEvent(context, new TrackEvent(event.packageName,
										event.adType, TrackEvent.ACTION_CLICK));
							}
							if (trackStateListener != null) {
								trackStateListener.onTrackSuccessed(url,
										redirectUrl, event);
							}
						}

						@Override
						public void onTrackFailed(String url, TrackEvent event) {
							LogHelper.d(TAG, "onTrackFailed .");
							if (trackStateListener != null) {
								trackStateListener.onTrackFailed(url, event);
							}
						}
					});
			trackThread.start();
		}
	}

	/**
	 * Returns null for a null context, an empty base URL or a null event. Otherwise it asks
	 * RequestParams, built from the event's ad type and the user config, for the track parameters
	 * of the event's action and package. URLBuilder joins those parameters onto the base URL. Only
	 * the base URL is logged here.
	 */
	private static String buildTrackUrl(final Context context, String baseUrl,
			TrackEvent event) {
		String targetUrl = null;
		if (context == null || TextUtils.isEmpty(baseUrl) || event == null) {
			return targetUrl;
		}
		RequestParams requestParams = new RequestParams(context,
				event.adType, LorviRen.getUserConfig());

		URLBuilder urlBuilder = new URLBuilder(baseUrl, requestParams.getTrackParams(
				event.action, event.packageName));
		targetUrl = urlBuilder.getRequestUrl();
		LogHelper.d(TAG, "build track url: " + baseUrl);
		return targetUrl;

	}
}
