/*
 * Keeps one process-wide instance that fetches ad info strings from the server and keeps the ad
 * spec list stored in Preferences up to date. ensureSpecs uses the stored spec and its last sync
 * time to decide whether to start a background AsyncAdsSpecTask. ensureSpecsInternal keeps at most
 * one such task in flight and queues its listeners; onSyncComplete notifies them after
 * updateAdsSpec has validated and stored the returned JSON array. getSpec later reads that stored
 * array and picks the entry for an ad type, while syncAdInfo runs an AsyncAdInfoTask and blocks
 * until it returns a body.
 */
package com.lorviren.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorviren.LorviRen;
import com.lorviren.UserConfig;
import com.lorviren.util.AsyncTaskExecutorHelper;
import com.lorviren.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Manager <br>
 * Keeps the local ad specs in sync with the server and fetches ad infos.
 */
public class AdManager {

	static final String GET_ADSINFOS_API = "http://ad.adnetwork.example/api/1/ads/get_ads.json";
	static final String GET_ADSINFOS_API_LOCAL = "";
	static final String GET_STRATEGY_API = "http://ad.adnetwork.example/api/1/policy/get_policy.json";
	static final String GET_STRATEGY_API_LOCAL = "";

	private static final String TAG = AdManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance from the first context passed; contexts passed later are
	 * ignored.
	 */
	private static AdManager mInstance;

	public interface ISpecSyncCallback {

		void OnSpecSyncCompleted(boolean successed);

	}

	private Context sContext;

	private AsyncAdsSpecTask sAsyncTask;

	/**
	 * Listeners for the task in sAsyncTask. They are called from onSyncComplete, which runs inside
	 * doInBackground, so they run on the task's worker thread.
	 */
	private ArrayList<ISpecSyncCallback> sAsyncTaskCallbacks;

	private UserConfig mUserConfig = null;

	private AdManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null.");
		}
		sContext = context.getApplicationContext();
		mUserConfig = LorviRen.getUserConfig(context);
	}

	public static AdManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AdManager(context);
		}
		return mInstance;
	}

	/**
	 * Executes the task and waits on get(), so the calling thread blocks until the request ends.
	 * Returns the body, an empty string for a not-modified reply, or null when the request fails
	 * or the wait is interrupted.
	 */
	String syncAdInfo(int adtype) {
		String result = null;
		try {
			AsyncAdInfoTask syncTask = new AsyncAdInfoTask(sContext, adtype,
					mUserConfig);
			AsyncTaskExecutorHelper.execute(syncTask, null);
			result = syncTask.get();
			LogHelper.d(TAG, "sync adinfo result : " + result);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as the one-argument form, but the task passes retrytimes to the HTTP client as its
	 * retry count in place of the default of 2.
	 */
	String syncAdInfo(int adtype, int retrytimes) {
		String result = null;
		try {
			AsyncAdInfoTask syncTask = new AsyncAdInfoTask(sContext, adtype,
					mUserConfig);
			syncTask.setRetryTimes(retrytimes);
			AsyncTaskExecutorHelper.execute(syncTask, null);
			result = syncTask.get();
			LogHelper.d(TAG, "sync adinfo result : " + result);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void ensureSpecs(boolean delay, ISpecSyncCallback callback) {
		LogHelper.d(TAG, "[ensureSpecs] ... ");
		LogHelper.d(TAG, "[ensureSpecs] delayed : " + delay);
		String localSpec = Preferences.getAllSpecs(sContext);
		LogHelper.d(TAG, "[ensureSpecs] local spec : " + localSpec);
		long lastSyncTime = Preferences.getLastSyncSpecTime(sContext);
		boolean isBeyondSyncInterval = false;
		long now = System.currentTimeMillis();
		// Example: with a sync interval of 3600000 ms and a last sync 3600001 ms ago, the
		// difference exceeds the interval and a fresh sync is forced.
		if ((now - lastSyncTime) > mUserConfig.getAdSpecSyncIntervalMillis()) {
			isBeyondSyncInterval = true;
		}
		LogHelper.d(TAG, "[ensureSpecs] isBeyondSyncInterval : "
				+ isBeyondSyncInterval);
		if (TextUtils.isEmpty(localSpec) || isBeyondSyncInterval) {
			ensureSpecsInternal(callback);
		} else {
			// A stored spec is still fresh, so a delayed caller is told success at once and the
			// refresh runs with no listener; otherwise the caller waits for the refresh result.
			if (delay) {
				if (callback != null) {
					callback.OnSpecSyncCompleted(true);
				}
				ensureSpecsInternal(null);
			} else {
				ensureSpecsInternal(callback);
			}
		}
	}

	/**
	 * Starts a new spec task only when none exists or the previous one has FINISHED. While one is
	 * pending or running, the callback only joins its listener list, so concurrent calls share one
	 * request; a duplicate callback is added once.
	 */
	private void ensureSpecsInternal(ISpecSyncCallback callback) {
		if (sAsyncTask == null) {
			sAsyncTaskCallbacks = new ArrayList<ISpecSyncCallback>();
			sAsyncTask = runSyncSpecs();
			LogHelper.d(TAG, "sync task is null , start a new one .");
		} else {
			AsyncTask.Status status = sAsyncTask.getStatus();
			LogHelper.d(TAG, "sAsyncTask status:" + status.name());
			if (status == AsyncTask.Status.FINISHED) {
				sAsyncTaskCallbacks.clear();
				sAsyncTask = runSyncSpecs();
				LogHelper.d(TAG, "sync task is finished , start a new one .");

			}
		}
		if (callback != null && !sAsyncTaskCallbacks.contains(callback)) {
			sAsyncTaskCallbacks.add(callback);
		}
	}

	private AsyncAdsSpecTask runSyncSpecs() {
		AsyncAdsSpecTask task = new AsyncAdsSpecTask(sContext, mUserConfig,
				new AsyncAdsSpecTask.IAsyncAdsSpecTaskCallback() {

					@Override
					public boolean onSyncComplete(Context context, String spec)
							throws Exception, JSONException,
							UnsupportedEncodingException {
						LogHelper.d(TAG, "[onSyncComplete] spec : " + spec);
						boolean successed = false;
						if (TextUtils.isEmpty(spec)) {
							LogHelper.d(TAG, "[onSyncComplete] spec is null . ");
						} else {
							successed = updateAdsSpec(spec);
							LogHelper.d(TAG,
									"[onSyncComplete] update local adspec successed : "
											+ successed);
						}
						for (ISpecSyncCallback callback : sAsyncTaskCallbacks) {
							callback.OnSpecSyncCompleted(successed);
						}
						return successed;
					}

				});
		AsyncTaskExecutorHelper.execute(task, null);
		return task;
	}

	boolean isSyncingSpec() {
		return sAsyncTask != null
				&& sAsyncTask.getStatus() != AsyncTask.Status.FINISHED ? true : false;
	}

	/**
	 * Accepts only a non-empty JSON array. A string that is not an array makes the JSONArray
	 * constructor throw and returns false, and "[]" returns false without touching storage. On
	 * success the raw string is stored as is and the sync time is set to now, which restarts the
	 * interval checked by ensureSpecs.
	 */
	boolean updateAdsSpec(String spec) {
		LogHelper.d(TAG, "[updateAdsSpec] spec : " + spec);
		boolean successed = false;
		if (sContext == null || TextUtils.isEmpty(spec)) {
			LogHelper.e(TAG, "[updateAdsSpec] Param context or spec is null");
			successed = false;
		} else {
			try {
				JSONArray jsonArray = new JSONArray(spec);
				int arrayLength = jsonArray.length();
				LogHelper.d(TAG, "[updateAdsSpec] spec len : " + arrayLength);
				if (arrayLength <= 0) {
					LogHelper.e(TAG, "[updateAdsSpec] not spec to update .  ");
					successed = false;
				} else {
					successed = Preferences.saveAllSpecs(sContext, spec);
					Preferences.saveLastSyncSpecTime(sContext,
							System.currentTimeMillis());
				}
			} catch (Exception e) {
				e.printStackTrace();
				successed = false;
			}
		}
		return successed;
	}

	Spec getSpec(int adType) {
		LogHelper.d(TAG, "[getSpec] adtype : " + adType);
		Spec spec = null;
		String specStr = Preferences.getAllSpecs(sContext);
		try {
			JSONArray jsonArray = new JSONArray(specStr);
			int length = jsonArray.length();
			JSONObject jSpec = null;
			int configType = 0;
			if (mUserConfig != null) {
				LogHelper.d(TAG,
						"[getSpec] local config : " + mUserConfig.asJsonString());
				configType = mUserConfig.getAdTypeOfSpec();
			}

			if (configType == 0x00) {
				LogHelper.d(TAG, "[getSpec] local config adtype is not set . ");
				return spec;
			}

			int specAdType;
			for (int i = 0; i < length; i++) {
				jSpec = jsonArray.getJSONObject(i);
				if (jSpec == null) {
					continue;
				}
				specAdType = jSpec.getInt("ad_type");
				LogHelper.d(TAG, "[getSpec] local spec adtype :" + specAdType);
				// An entry matches when its ad_type masked by the configured types equals the
				// requested type. For example, configured 0x03, requested 0x01 and entry 0x05 give
				// 0x05 & 0x03 = 0x01, a match. The first match wins; with no match the result
				// stays null.
				if ((specAdType & configType) == adType) {
					spec = Spec.create(jSpec);
					break;
				}
				LogHelper.d(TAG, "[getSpec] spec not match in config adtype .");
			}

		} catch (Exception e) {
			LogHelper.d(TAG, "[getSpec] parse spec error .");
		}
		if (spec != null) {
			LogHelper.d(TAG, "[getSpec] result : " + spec.toString());
		}
		return spec;
	}

}
