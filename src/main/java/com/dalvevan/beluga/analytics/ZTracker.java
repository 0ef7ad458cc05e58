/*
 * Public entry point of the tracking SDK: a singleton created by init() that sets the upload URL
 * and interval, initialises the database and local params, and owns a TrackMonitor that it starts
 * immediately. Each event is stored as ContentValues keyed by the event's hash code and handed to
 * the monitor for storage and later upload. During construction, if the gap since the last stop
 * exceeds the continue-session span, it records system events for first activation, version
 * upgrade, launch and the first launch of the day, using preferences to remember what was already
 * recorded. The static onResume/onPause pair measures time per Context class and records it as a
 * duration event.
 */
package com.dalvevan.beluga.analytics;

import android.content.ContentValues;
import android.content.Context;

import com.dalvevan.beluga.analytics.model.Event;
import com.dalvevan.beluga.analytics.model.LocalParams;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.analytics.util.ApkUtil;
import com.dalvevan.beluga.analytics.util.LogHelper;
import com.dalvevan.beluga.analytics.util.PreferencesHelper;

import java.sql.Date;
import java.util.HashMap;

public class ZTracker {
	
	public static final String TAG = ZTracker.class.getSimpleName();

	public static final String KEY_HEADER = "header";
	public static final String KEY_BODY = "body";

	public final static String TRACK_URL = "http://a.tracker.example/track/1/logs";

	private static ZTracker sInstance;
	private static boolean sDebug = false;
	/**
	 * Read by TrackMonitor on every upload, so setTrackUrl affects only later uploads.
	 */
	private static String sTrackUrl = TRACK_URL;
	
	static final String BELUGA_CATEGORY = "__##BELUGA##__";

	/**
	 * sdk version
	 */
	public final static String VERSION = "1.0.4";

	private static final int TASKQUEUE_DELAY = 1;
	private static final int MINUTE_MILLSECONDS = 60000;
	/**
	 * Equals 10000 ms; it is both the lowest accepted interval and the starting value of
	 * sInterval.
	 */
	private static final int INTERVAL_NOT_SET = MINUTE_MILLSECONDS / 6;

	private Context mContext;
	
	/**
	 * TrackMonitor reads this on each reschedule, so assigning it changes the period from the next
	 * tick onward.
	 */
	public static int sInterval = INTERVAL_NOT_SET;
	private boolean mTrackerStarted = false;

	private TrackMonitor mTrackMonitor;
	

	/**
	 * The database and LocalParams are initialised before the monitor starts and before system
	 * events are queued, since those tasks use TrackDbHelper.
	 */
	private ZTracker(Context context, String url, int interval) {
		this.mContext = context;
		sTrackUrl = url;
		// Set the instrument data interval
		sInterval = interval;

		// For example, 5000 is below 10000 and becomes 120000; 3600001 exceeds 3600000 and also
		// becomes 120000; 10000 is kept.
		if (sInterval < INTERVAL_NOT_SET || sInterval > 60 * MINUTE_MILLSECONDS) {
			sInterval = 2 * MINUTE_MILLSECONDS; // default 2 minutes
		}

		TrackDbHelper.init(this.mContext);
		LocalParams.initialize(this.mContext);
		mTrackMonitor = new TrackMonitor(new TaskQueue(TASKQUEUE_DELAY));
		start();

		if (isNeedToStartNewSession()) {
			checkSystemEvent();
		}
	}

	/**
	 * auto start new session if time between 2 applications start time is
	 * larger or equals this time
	 * 
	 * @param millis
	 */
	public void setContinueSessionMillis(long millis) {
		PreferencesHelper.setContinueSessionMillis(this.mContext, millis);
	}

	public static synchronized boolean isDebugMode() {
		return sDebug;
	}

	public static synchronized void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static synchronized void setTrackUrl(String url) {
		sTrackUrl = url;
	}

	public static synchronized String getTrackUrl() {
		return sTrackUrl;
	}

	/**
	 * Passes the current sInterval, which starts at 10000 ms and passes the range check, so the
	 * default period is 10 seconds.
	 */
	public static void init(Context context) {
		init(context, sInterval);
	}

	public static void init(Context context, int interval) {
		init(context, ZTracker.TRACK_URL, interval);
	}

	/**
	 * Only the first call has any effect; later calls with another URL or interval are ignored.
	 */
	public static void init(Context context, String url, int interval) {
		if (sInstance == null) {
			sInstance = new ZTracker(context, url, interval);
		}
	}
	
	/**
	 * For example, last stop 1000, span 30000 and now 40000 give 39000 > 30000, so a new session
	 * begins.
	 */
	private boolean isNeedToStartNewSession() {
		long lastTime = PreferencesHelper.getLastStopTime(this.mContext);
		long millis = PreferencesHelper.getContinueSessionMillis(this.mContext);
		long currentTime = System.currentTimeMillis();
		return (currentTime - lastTime) > millis;
	}

	/**
	 * Returns null before init, in which case onPause's call fails and is caught there.
	 */
	public static ZTracker getInstance() {
		return sInstance;
	}

	/**
	 * Start collection data from the App / Game.
	 * 
	 */
	private void start() {
		if (!mTrackerStarted) {
			mTrackMonitor.start();
			mTrackerStarted = true;
		}
	}

	/**
	 * Stop collection data.
	 * 
	 */
	public void stop() {
		// start() is private and only called from the constructor, so after stop() trackEvent
		// drops every event.
		if (mTrackerStarted) {
			try {
				mTrackMonitor.stop();
				mTrackerStarted = false;
			} catch (Exception e) {
				LogHelper.w(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public void dispatch(){
		mTrackMonitor.send();
	}
	
	public void trackEvent(String category,
			String action, String label, int value) {
		LogHelper.d(TAG, "track event :custom");
		trackEvent(category, action, label, value, "custom");
	}

	/**
	 * Events are recorded only while started, and unavailable events are dropped silently. Two
	 * events with the same hash code share an _id; what the insert then does is up to
	 * TrackDbHelper.
	 */
	private void trackEvent(String category,
			String action, String label, int value, String type) {
		LogHelper.d(TAG, "is track started : " + mTrackerStarted);
		if (mTrackerStarted) {
			long timeMillis = System.currentTimeMillis();
			Event event = new Event(category, action);
			event.setLabel(label);
			event.setValue(value);
			event.setTime(timeMillis);
			if (event.available()) {
				ContentValues cv = new ContentValues();
				cv.put("_id", String.valueOf(event.hashCode()));
				cv.put("type", type);
				cv.put("content", event.asString());
				cv.put("recordtime", String.valueOf(timeMillis)); 
				mTrackMonitor.put(type, cv);
			}
		}
	}
	
	class Label {
		static final String ACTIVATE = "ACTIVATE";
		static final String ACTIVE = "ACTIVE";
		static final String LAUNCH = "LAUNCH";
		static final String UPDATE = "UPDATE";
	}
	
	class Value {
		static final int SUCCESSED = 1;
		static final int FAILED = 0;
	}
	
	class Action{
		static final String ACTIVATE = "__##ACTIVATE##__";
		static final String UPDATE = "__##UPDATE##__";
		static final String LAUNCH = "__##LAUNCH##__";
		static final String ACTIVE = "__##ACTIVE##__";
		static final String DURATION = "__##DURATION##__";
	}
	
	/**
	 * Activation is recorded once, and the version is stored with it; after that, only a higher
	 * version code records an update. Launch is recorded on every new session, and active once per
	 * distinct day string.
	 */
	private void checkSystemEvent(){
		LogHelper.d(TAG, "check system event .");
		if(!PreferencesHelper.isActivated(mContext)){
			trackEvent(BELUGA_CATEGORY, Action.ACTIVATE, Label.ACTIVATE, Value.SUCCESSED,"system");
			PreferencesHelper.setActivated(mContext);
			int currentVersion = ApkUtil.getVersionCode(mContext);
			PreferencesHelper.setLastVersion(mContext, currentVersion);
		} else {
			int currentVersion = ApkUtil.getVersionCode(mContext);
			int lastVersion = PreferencesHelper.getLastVersion(mContext);
			// An equal or lower version records nothing and leaves the stored version unchanged.
			if(currentVersion > lastVersion){
				trackEvent(BELUGA_CATEGORY, Action.UPDATE, Label.UPDATE, Value.SUCCESSED,"system");
				PreferencesHelper.setLastVersion(mContext, currentVersion);
			}
		}
		
		trackEvent(BELUGA_CATEGORY, Action.LAUNCH, Label.LAUNCH, Value.SUCCESSED,"system");
		
		Date currentDate = new Date(System.currentTimeMillis());
		String currentDateString = getDateString(currentDate);
		String lastDateString = PreferencesHelper.getLastActiveDate(mContext);
		if(! currentDateString.equalsIgnoreCase(lastDateString)){
			trackEvent(BELUGA_CATEGORY, Action.ACTIVE, Label.ACTIVE, Value.SUCCESSED,"system");
			PreferencesHelper.setLastActiveDate(mContext, currentDateString);
		}
	}
	
	/**
	 * Builds the year offset from 1900 followed by the zero-padded 0-based month and the day of
	 * month; for example, month 0 and day 7 give the suffix 0007. It changes once per local day,
	 * which is all the equality check needs.
	 */
	private String getDateString(Date date){
		String dateString = "19700101";
		if (null != date) {
			StringBuffer sb = new StringBuffer();
			sb.append(date.getYear());
			sb.append(String.format("%02d", date.getMonth()));
			sb.append(String.format("%02d", date.getDate()));
			dateString = sb.toString();
		}
		return dateString;
	}
	
	TrackListener trackListener = new TrackListener() {

		@Override
		public void OnFinished(boolean successed, String action) {
			if (successed) {
				if (Action.ACTIVATE.equalsIgnoreCase(action)) {
				}
			}
		}

	};
	
	/**
	 * Holds the last onResume time per Context class name; entries are never removed, so a second
	 * onPause without a fresh onResume measures from the old start.
	 */
	private static HashMap<String, Long> useDurationRecordHashMap = new HashMap<String, Long>();
	
	public static void onResume(Context context){
		if(null != context){
			LogHelper.d(TAG, "onResume ... ");
			String className = context.getClass().getName();
			long startTimeMills = System.currentTimeMillis();
			useDurationRecordHashMap.put(className, Long.valueOf(startTimeMills));
		}
	}
	
	public static void onPause(Context context){
		if(null != context){
			LogHelper.d(TAG, "onPause ... ");
			String className = context.getClass().getName();
			if(useDurationRecordHashMap.containsKey(className)){
				long startTimeMills = useDurationRecordHashMap.get(className).longValue();
				long nowTimesMills = System.currentTimeMillis();
				LogHelper.d(TAG, "track use duration on pause ..");
				LogHelper.d(TAG, "start time : " + startTimeMills);
				LogHelper.d(TAG, "pause time : " + nowTimesMills);
				// The cast to int wraps for gaps above Integer.MAX_VALUE ms, about 24.8 days.
				int duration = (int)(nowTimesMills - startTimeMills);
				
				try{
					LogHelper.d(TAG, "use duration : " + (nowTimesMills - startTimeMills));
					// Recorded with the class name as label and the elapsed milliseconds as value.
					getInstance().trackEvent(BELUGA_CATEGORY, Action.DURATION,
							className, duration, "system");
				} catch (Exception exception) {
					String exceptionInfo = "track system event duration exception : " + exception.getMessage();
					LogHelper.d(TAG, exceptionInfo);
					exception.printStackTrace();
				}
			}
		}
	}
}
