/*
 * Gives callers the ad infos for one ad type, using the spec that AdManager has stored for that
 * type. The spec is read once in the constructor. selectAd needs that spec and picks a single ad
 * with AdInfoSelector using the spec's selection mode, while selectAds returns every available ad
 * without checking the spec. Both fetch the ad info string synchronously through
 * AdManager.syncAdInfo, parse it with AdInfo.createArray, and keep only ads whose available state
 * passes the filter.
 */
package com.lorviren.ad;

import android.content.Context;
import android.text.TextUtils;

import com.lorviren.util.LogHelper;

import java.util.ArrayList;

public class AdStore<T extends AdInfo> {

	/**
	 * isSpecExist checks at most this many times, sleeping CHECK_SHOWADS_INTERVAL milliseconds
	 * between checks.
	 */
	public static final int DEFAULT_CHECK_TIMES = 15;
	public static final int CHECK_SHOWADS_INTERVAL = 1000;

	private static final String TAG = AdStore.class.getSimpleName();

	private Context mContext;
	private int mAdType;
	private AdManager mAdManager;
	private Spec mSpec;

	public Spec getSpec() {
		LogHelper.d(TAG, "getSpec");
		return mSpec;
	}

	/**
	 * The spec is looked up only here, so a spec synced later does not reach mSpec.
	 */
	public AdStore(Context context, int adtype) {
		mContext = context;
		mAdType = adtype;
		mAdManager = AdManager.getInstance(context);
		mSpec = mAdManager.getSpec(mAdType);
	}

	/**
	 * Returns null when the context or ad type is missing, the spec is absent, or the selector
	 * finds nothing to choose. The calling thread blocks while the request runs.
	 */
	public AdInfo selectAd() {
		T adinfo = null;
		if (mContext == null || mAdType == 0) {
			LogHelper.e(TAG, "context or adtype is unknown.");
		} else {
			LogHelper.d(TAG, "[selectAd].....START");
			if (mSpec == null) {
				LogHelper.d(TAG, Model.AdType.getTag(mAdType)
						+ " spec is empty..");
			} else {
				String adinfoStr = mAdManager.syncAdInfo(mAdType);
				adinfo = chooseAdInfo(adinfoStr);
				LogHelper.d(TAG, "[selectAd].....FINISHED");
			}
		}
		return adinfo;
	}

	public ArrayList<T> selectAds() {
		ArrayList<T> adinfos = null;
		if (mContext == null || mAdType == 0) {
			LogHelper.e(TAG, "context or adtype is unknown.");
		} else {
			LogHelper.d(TAG, "[selectAds].....START");
			int retryTimes = 0;
			// A retry count of 0 is handed to the HTTP client instead of the task's default of 2.
			String adinfoStr = mAdManager.syncAdInfo(mAdType, retryTimes);
			adinfos = getAvailableAdInfos(adinfoStr);
			LogHelper.d(TAG, "[selectAds].....FINISHED");
		}
		return adinfos;
	}

	private T chooseAdInfo(String adinfoStr) {
		LogHelper.d(TAG, "[chooseAdInfo] ... ");
		T chosen = null;
		if (mSpec == null) {
			LogHelper.d(TAG, Model.AdType.getTag(mAdType) + " spec is empty..");
		} else {
			ArrayList<T> adinfos = getAvailableAdInfos(adinfoStr);
			LogHelper.d(TAG, "[chooseAdInfo] adinfo size : " + adinfos.size());
			int type = mSpec.getSelectionMode();
			LogHelper.d(TAG, "[chooseAdInfo] selectionMode : " + type);
			AdInfoSelector<T> selector = new AdInfoSelector<T>(adinfos, type);
			chosen = selector.selectAdInfo();
		}
		return chosen;
	}

	private ArrayList<T> getAllAdInfos(String adinfoStr) {
		ArrayList<T> adlist = new ArrayList<T>();
		if (mContext == null && TextUtils.isEmpty(adinfoStr)) {
			return adlist;
		}
		// createArray yields a list of AdInfo; the double cast relabels it as a list of T, and
		// elements are not checked against T at this point.
		@SuppressWarnings("unchecked") ArrayList<T> list = (ArrayList<T>) (ArrayList<?>) AdInfo.createArray(mAdType, adinfoStr);
		adlist = list;
		return adlist;
	}

	/**
	 * Parses the given ad info string and keeps the available ad infos.
	 */
	private ArrayList<T> getAvailableAdInfos(String adinfoStr) {
		Context context = mContext;
		ArrayList<T> available = null;
		LogHelper.d(TAG, "[getAvailableAdInfos] adinfo : " + adinfoStr);
		if (context == null || TextUtils.isEmpty(adinfoStr)) {
			available = new ArrayList<T>();
		} else {
			ArrayList<T> adInfos = getAllAdInfos(adinfoStr);
			LogHelper.d(TAG, "[getAvailableAdInfos] adInfos size : "
					+ adInfos.size());
			available = getAvailableAdInfos(adInfos);
		}
		return available;
	}

	private ArrayList<T> getAvailableAdInfos(ArrayList<T> adInfos) {
		Context context = mContext;
		ArrayList<T> available = null;
		// Empty or missing input gives an empty list, never null, so callers can call size()
		// directly.
		if (context == null || adInfos == null || adInfos.size() <= 0) {
			available = new ArrayList<T>();
		} else {
			LogHelper.d(TAG, "[getAvailableAdInfos] adInfos size : "
					+ adInfos.size());
			available = new ArrayList<T>();
			for (T adinfo : adInfos) {
				LogHelper.d(TAG, "[getAvailableAdInfos] adinfo is null : "
						+ (adinfo == null));
				// A null entry keeps state -1 and is therefore dropped.
				int state = -1;
				if (adinfo != null) {
					LogHelper.d(TAG, "adinfo " + adinfo.getId());
					state = adinfo.getAvailableState(context);
				}
				LogHelper.d(TAG, "state : " + state);
				// only ad infos in state 2 are kept
				if (state == 2) {
					available.add(adinfo);
				}
			}
		}
		return available;
	}

	/**
	 * Waits while a spec sync is running and checks whether a spec for this
	 * ad type exists locally.
	 * 
	 * @return true if a local spec was found, false if none exists or the
	 *         wait timed out
	 */
	public boolean isSpecExist() {
		boolean isExist = false;

		if (mContext == null) {
			LogHelper.e(TAG, "context is null");
			return isExist;
		}
		// Example: while a sync keeps running and no spec appears, checks 1 to 15 each sleep 1000
		// ms and check 16 gives up, so the call can block about 15 seconds. It returns at once
		// when no sync is running.
		int checkTimes = 0;
		while (true) {
			checkTimes++;
			LogHelper.d(TAG, "try to sync spec times :  " + checkTimes);
			if (checkTimes > AdStore.DEFAULT_CHECK_TIMES) {
				LogHelper.d(TAG, "waiting for show "
						+ Model.AdType.getTag(mAdType) + " time out.");
				break;
			}
			// Reads the stored spec again on each pass rather than using mSpec, so a spec written
			// by a sync that finishes during the wait is seen.
			Spec spec = mAdManager.getSpec(mAdType);
			if (spec != null) {
				LogHelper.d(TAG, "local " + Model.AdType.getTag(mAdType)
						+ " spec :" + spec.getAdType());
				isExist = true;
				break;
			} else {
				if (!mAdManager.isSyncingSpec()) {
					LogHelper.d(TAG, Model.AdType.getTag(mAdType)
							+ " no ad spec , please call requestAds first .");
					break;
				} else {
					LogHelper
							.d(TAG, "is syncing spec ,check to show ad after : "
									+ AdStore.CHECK_SHOWADS_INTERVAL);
					delay();
				}
			}
		}
		return isExist;
	}

	private void delay() {
		try {
			Thread.sleep(CHECK_SHOWADS_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
