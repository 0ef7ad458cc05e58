/*
 * Decides whether a push ad is due and, if so, shows it as a notification. doInBackground loads
 * the spec from the AdStore, computes and saves the interval, and compares it with the last show
 * time. When a push is due it picks an ad and posts to the handler. The handler skips ads whose
 * package is installed, downloads a missing icon, then posts the notification, sends an
 * impression, records the show time and schedules a repeating alarm to PushReceiver. The
 * no-argument Handler binds to the Looper of the constructing thread, so the task must be created
 * on a thread that has one.
 */
package com.lorviren.ad.pushnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lorviren.LorviRen;
import com.lorviren.ad.AdInfo;
import com.lorviren.ad.AdStore;
import com.lorviren.ad.Model;
import com.lorviren.ad.TrackEvent;
import com.lorviren.ad.TrackThread;
import com.lorviren.ad.TrackerManager;
import com.lorviren.util.ApkUtil;
import com.lorviren.util.AsyncTaskExecutorHelper;
import com.lorviren.util.CacheFileHelper;
import com.lorviren.util.DownloadListener;
import com.lorviren.util.DownloadService;
import com.lorviren.util.DownloadTask;
import com.lorviren.util.LogHelper;
import com.lorviren.util.PreferencesHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ShowPushNotificationTask extends
		AsyncTask<Void, Void, Void> {
	
	private static final String TAG = ShowPushNotificationTask.class.getSimpleName();

	/**
	 * Status bar icons; selectIcon picks one at random for each notification.
	 */
	protected static final int[] ICONS = { android.R.drawable.btn_star_big_on,
			android.R.drawable.star_big_on, android.R.drawable.presence_online };

	/**
	 * Fixed notification id: doPush cancels and reposts under it, so only one push ad is visible
	 * at a time.
	 */
	private static final int PUSH_ID = 1001;
	private static final int REQUEST_CODE = 1002;

	

	private static final int MSG_PUSH_NOTIFICATION = 0;
	private static final int MSG_DISPLAY_PUSH_NOTIFICATION = 1;

	/**
	 * 4 hours = 14,400,000 ms; used as the lower bound in updateInterval and as the retry delay.
	 */
	private static final long DEFAULT_INTERVAL = 4 * 60 * 60 * 1000;// default : 4 hours.

	private static final String PREF_FILE_PUSH_NOTIFICATION = "LorviRen_PushNotification";
	private static final String PREFIX_KEY_LAST_SHOW_TIME = "LastShowTime";
	private static final String KEY_PUSH_INTERVAL = "push_interval";
	
	private static final int TYPE = 2;
	

	/**
	 * Both values are stored as strings in a dedicated preferences file and parsed back to long.
	 */
	private static long getLastShowTime(Context context) {
		return PreferencesHelper.safeParseLong(PreferencesHelper.getPreferences(context,
				PREF_FILE_PUSH_NOTIFICATION, PREFIX_KEY_LAST_SHOW_TIME));
	}

	private static boolean saveLastShowTime(Context context, long time) {
		return PreferencesHelper.savePreferences(context, PREF_FILE_PUSH_NOTIFICATION,
				PREFIX_KEY_LAST_SHOW_TIME, String.valueOf(time));
	}

	private static long getPushInterval(Context context) {
		return PreferencesHelper.safeParseLong(PreferencesHelper.getPreferences(context,
				PREF_FILE_PUSH_NOTIFICATION, KEY_PUSH_INTERVAL));
	}

	private static boolean savePushInterval(Context context, long interval) {
		return PreferencesHelper.savePreferences(context, PREF_FILE_PUSH_NOTIFICATION,
				KEY_PUSH_INTERVAL, String.valueOf(interval));
	}

	/**
	 * Builds a fresh task each time, because an AsyncTask instance can run only once.
	 */
	static void restart(Context context) {
		
		LogHelper.d(TAG, "restart ..");
		ShowPushNotificationTask task = new ShowPushNotificationTask(
				context);
		AsyncTaskExecutorHelper.execute(task, null);
	}

	/**
	 * Messages run on the constructing thread's Looper, not on the background thread, so show and
	 * displayPushNotification run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PUSH_NOTIFICATION:
				show();
				break;
			case MSG_DISPLAY_PUSH_NOTIFICATION:
				displayPushNotification();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private AdInfo mAdInfo;
	private Context mContext = null;

	public ShowPushNotificationTask(Context context) {
		mContext = context;
		mAdStore = new AdStore<PushNotificationAdInfo>(context, TYPE);
	}

	private AdStore<PushNotificationAdInfo> mAdStore;

	@Override
	protected Void doInBackground(Void... voids) {

		LogHelper.d(TAG, "[doInBackground]");

		// Without a stored spec nothing is shown and no retry is queued.
		if (!mAdStore.isSpecExist()) {
			LogHelper.d(TAG, Model.AdType.getTag(TYPE) + " no ad spec , please call requestAds first .");
		} else {
			PushNotificationSpec spec = (PushNotificationSpec) mAdStore
					.getSpec();

			long interval = updateInterval(spec);
			boolean isSuccess = isNeedToPush(spec, interval);
			LogHelper.d(TAG, "is need to push :" + isSuccess);
			if (isSuccess) {
				// mAdInfo is set before the message is sent, so the handler sees the selected ad.
				mAdInfo = mAdStore.selectAd();
				handler.sendEmptyMessage(MSG_DISPLAY_PUSH_NOTIFICATION);
			} else {
				// When no push is due, a display retry is queued 4 hours later unless one is
				// already pending on this handler.
				if (!handler.hasMessages(MSG_DISPLAY_PUSH_NOTIFICATION)) {
					handler.sendEmptyMessageDelayed(
							MSG_DISPLAY_PUSH_NOTIFICATION, DEFAULT_INTERVAL);
				}
			}
		}

		return null;
	}

	/**
	 * The result depends only on the elapsed-time test below; the values in the try block are just
	 * logged.
	 */
	private boolean isNeedToPush(PushNotificationSpec spec, long interval) {
		boolean isNeedToPush = false;
		if (spec != null) {
			try {
				// compute the max number of times for pushing
				// notifications could be allow.
				int dayMaxTimes = (int) Math
						.ceil(spec.getTimes() / spec.getDays());
				LogHelper.d(TAG, "[isNeedToPush] dayCouldPushMaxTimes : "
						+ dayMaxTimes);
				int recordPushTimes = spec.getPushTimes();
				LogHelper.d(TAG, "[isNeedToPush] server record push time  : "
						+ recordPushTimes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			long lastPushTime = getLastShowTime(mContext);
			long currentTimeMillis = System.currentTimeMillis();
			LogHelper.d(TAG, "current time : " + currentTimeMillis);
			LogHelper.d(TAG, "last push time : " + lastPushTime);
			LogHelper.d(TAG, "currentTime-lastPushTime : "
					+ (currentTimeMillis - lastPushTime));
			
			LogHelper.d(TAG, "inerval : "+interval);

			// Example: interval 1 day (86,400,000 ms), last show at 10:00, now 11:00 the next day;
			// 25 hours have passed, which exceeds the interval, so a push is due.
			if (currentTimeMillis - lastPushTime > interval) {
				isNeedToPush = true;
			}
		}
		return isNeedToPush;
	}

	private long updateInterval(PushNotificationSpec spec) {

		// A one-day interval is used when there is no spec.
		long interval = TimeUnit.DAYS.toMillis(1);
		// A day.
		if (spec != null) {
			try {
				// spread the allowed pushes evenly over the spec's days;
				// fall back to a day when that is shorter than the default.

				interval = (long) (TimeUnit.DAYS.toMillis(spec.getDays())
						/ (float) spec.getTimes());

				if (interval < DEFAULT_INTERVAL) {
					interval = TimeUnit.DAYS.toMillis(1);
				}
				// Saved so that show() schedules the alarm with this same interval.
				savePushInterval(mContext, interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return interval;
	}

	private void displayPushNotification() {

		LogHelper.d(TAG, "pushNotification ...");

		if (mAdInfo instanceof PushNotificationAdInfo) {
			PushNotificationAdInfo adInfo = (PushNotificationAdInfo) mAdInfo;

			// An ad for an installed package is skipped, and no alarm is set on this path.
			if (ApkUtil.isInstalled(mContext, adInfo.getPromotePackageName())) {
				LogHelper.d(TAG, "promote package is installed . ");
			} else {

				String iconUrl = adInfo.getIconUrl();
				LogHelper.d(TAG, "icon url : " + adInfo.getIconUrl());
				// The icon is downloaded only when its URL is non-empty and not yet cached; the
				// download listener then triggers the push.
				if (!TextUtils.isEmpty(iconUrl)
						&& !CacheFileHelper.isCacheFileExist(iconUrl)) {
					LogHelper.d(TAG, "download missing res");

					DownloadService downloadService = DownloadService
							.getInstance(LorviRen.getUserAgent());
					File file = CacheFileHelper.getCacheFile(iconUrl);
					DownloadTask iconDownloadTask = new DownloadTask(iconUrl, downloadListener);
					iconDownloadTask.setFile(file);
					downloadService.appendDownloadTask(iconDownloadTask);

					downloadService.start();
				} else {
					LogHelper.d(TAG, "ready to push");
					handler.sendEmptyMessage(MSG_PUSH_NOTIFICATION);
				}
			}
		}
	}

	DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(DownloadTask task) {

		}

		@Override
		public void onDownloadComplete(DownloadTask task, boolean isSuccessed) {
			LogHelper.d(TAG, "download res complete");
			// A failed download shows nothing this round.
			if (isSuccessed) {
				handler.sendEmptyMessage(MSG_PUSH_NOTIFICATION);
			}
		}

	};

	/**
	 * Posts the notification, then replaces any existing alarm. The alarm fires first after the
	 * saved interval and then repeats at that interval.
	 */
	private void show() {

		LogHelper.d(TAG, "showNotification");

		doPush();

		long interval = getPushInterval(mContext);
		LogHelper.d(TAG, "alarm manager interval : " + interval);

		Intent restartPushIntent = new Intent(mContext, PushReceiver.class);

		PendingIntent restartPushPendingIntent = PendingIntent.getBroadcast(
				mContext, REQUEST_CODE, restartPushIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager restartPushAm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling with an equal PendingIntent removes the earlier alarm, so repeated shows do
		// not stack alarms.
		restartPushAm.cancel(restartPushPendingIntent);
		restartPushAm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + interval, interval,
				restartPushPendingIntent);
	}

	private void doPush() {

		LogHelper.d(TAG, "do push");
		if (!(mAdInfo instanceof PushNotificationAdInfo)) {
			LogHelper.d(TAG, "adinfo is null ,show notification failed .");
			return;
		}
		if (mContext == null) {
			LogHelper.d(TAG, "context is null ,show notification failed .");
			return;
		}

		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(PUSH_ID);

		PushNotificationAdInfo adInfo = (PushNotificationAdInfo) mAdInfo;

		LogHelper.d(TAG, "click url : " + adInfo.getClickUrl());

		Intent intent = new Intent(mContext, PushAdsActivity.class);
		// The whole ad object is serialized into the extra that PushAdsActivity reads when the
		// notification is tapped.
		intent.putExtra(PushNotificationAdInfo.KEY_ADINFO, adInfo);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int ntitle = 0;
		int ntext = 0;
		int nicon = 0;
		
		try {
			LogHelper.d(TAG, "[doPush] start reflect to get id ...");
			// Looks up the platform's internal view ids for the title, text and icon of the
			// notification layout; if any lookup fails, the remaining ids stay 0.
			Class<?> cls = Class.forName("com.android.internal.R$id");
			LogHelper.d(TAG, "[doPush] cls is null : " + (cls == null));
			Field titleField = cls.getField("title");
			ntitle = titleField.getInt(cls);
			LogHelper.d(TAG, "[doPush] ntitle : " + ntitle);
			Field textField = cls.getField("text");
			ntext = textField.getInt(cls);
			LogHelper.d(TAG, "[doPush] ntext : " + ntext);
			Field iconField = cls.getField("icon");
			nicon = iconField.getInt(cls);
			LogHelper.d(TAG, "[doPush] nicon : " + nicon);

		} catch (Exception e) {
			e.printStackTrace();
		}

		String title = adInfo.getTitle();
		String text = adInfo.getDescription();

		int selectIcon = selectIcon();

		Notification notification = new Notification(selectIcon, title,
				System.currentTimeMillis());

		try {

			// When a content view exists, it is filled with the title, the indented text and the
			// cached icon; the bundled asset is used if the cached file does not decode.
			RemoteViews rv = notification.contentView;
			LogHelper.d(TAG, "[doPush] remote view is null : " + (rv == null));
			if (rv != null) {
				rv.setTextViewText(ntitle, title);
				rv.setTextViewText(ntext, "\t " + text);
				Bitmap iconBitmap = BitmapFactory.decodeFile(CacheFileHelper
						.getCacheFileAbsolutePath(adInfo.getIconUrl()));
				if (!CacheFileHelper.isBitmapAvailable(iconBitmap)) {
					iconBitmap = BitmapFactory.decodeStream(mContext
							.getAssets().open("pushnotification_icon.png"));
				}
				rv.setImageViewBitmap(nicon, iconBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The notification is removed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		PendingIntent pendingintent = PendingIntent.getActivity(mContext,
				REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(mContext, title, text, pendingintent);

		nm.notify(PUSH_ID, notification);

		LogHelper.d(TAG, "show notification successed .");

		TrackEvent trackEvent = new TrackEvent(
				mAdInfo.getPromotePackageName(),
				TYPE,
				TrackEvent.ACTION_IMPRESSTION, System.currentTimeMillis());
		TrackerManager.dispatchImpression(mContext,
				mAdInfo.getImpresseionUrl(), trackEvent,
				new TrackThread.TrackStateListener() {

					@Override
					public void onTrackSuccessed(String url,
							String redirectUrl, TrackEvent event) {
					}

					@Override
					public void onTrackFailed(String url, TrackEvent event) {
					}

				});

		LogHelper.d(TAG, "dispatch impression event . url : " + mAdInfo.getImpresseionUrl() + " , packagename: " + mAdInfo.getPromotePackageName());
		// Recorded after the impression is dispatched; isNeedToPush measures the next interval
		// from this time.
		saveLastShowTime(mContext, System.currentTimeMillis());
	}

	/**
	 * Picks one of the three ICONS uniformly with a new Random on each call.
	 */
	private int selectIcon() {
		int[] icons = ICONS;
		Random rand = new Random();
		int idx = rand.nextInt(icons.length);
		return icons[idx];
	}

}
