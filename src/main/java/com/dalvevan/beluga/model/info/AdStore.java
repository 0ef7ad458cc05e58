/*
 * Chooses one ad to display from a JSON list of ad infos under a given spec. The context, JSON and
 * spec are fixed at construction. selectAd filters the list through AdManager.getAvailableAdInfos
 * and then lets AdInfoSelector pick one by the spec's selection mode. A missing spec sends a
 * show-failed event to the AdManager listener. An empty JSON or a null context only logs and
 * returns null.
 */
package com.dalvevan.beluga.model.info;

import android.content.Context;
import android.text.TextUtils;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.spec.Spec;
import com.dalvevan.beluga.util.LogHelper;

import java.util.ArrayList;

public class AdStore {
	private static final String logTag = AdStore.class.getSimpleName();

	/**
	 * Holds the result of the latest selectAd that got past the context, spec and JSON checks; it
	 * is written but never read in this class.
	 */
	private AdInfo selectedAdInfo;

	private Context context;
	private String adInfoJson = "";
	private Spec spec;

	public AdStore(Context context, String adInfoJson, Spec spec) {
		super();
		this.context = context;
		this.adInfoJson = adInfoJson;
		this.spec = spec;
	}

	public synchronized Spec getSpec() {
		LogHelper.d(logTag, "getSpec");
		return spec;
	}

	/**
	 * Returns the chosen AdInfo, or null when any input is missing or nothing qualifies. The
	 * candidate list depends on AdManager having been initialized, because getAvailableAdInfos
	 * returns null without its application context.
	 */
	public AdInfo selectAd() {
		AdInfo result = null;
		if (null == context) {
			LogHelper.e(logTag, "[selectAd] context is unknown.");
		} else {
			LogHelper.d(logTag, "[selectAd].....START");
			if (null == spec) {
				LogHelper.i(logTag, " spec is empty..");
				// Sent with UNKNOWN because, without a spec, the ad type cannot be known.
				AdManager.dispatchShowAdsFailedMessage(Model.AdType.UNKNOWN, " spec is empty..");

			} else if (TextUtils.isEmpty(adInfoJson)) {
				LogHelper.e(logTag, "[selectAd] adinfo is empty .");
			} else {
				LogHelper.i(logTag, "[selectAd] adinfo : " + adInfoJson);
				String localAdInfoJSON = adInfoJson;

				if (null != spec) {

					LogHelper.i(logTag, "[chooseAdInfo] adinfo : " + localAdInfoJSON);

					ArrayList infos = null;
					if (!TextUtils.isEmpty(localAdInfoJSON)) {

						infos = AdManager.getAvailableAdInfos(spec.getAdType(),
								localAdInfoJSON);
						if(null != infos){

							LogHelper.d(logTag , "[chooseAdInfo] adinfos size : " + infos.size());
						}else{

							LogHelper.d(logTag , "[chooseAdInfo] adinfos is null .");
						}
						
						
						AdInfo chooseInfo = null;
						int selectionMode = spec.getSelectionMode();
						LogHelper.i(logTag, "[chooseAdInfo] selectionMode : "
								+ selectionMode);

						// The list may be null here when filtering found no usable ads;
						// AdInfoSelector receives it unchanged.
						AdInfoSelector selector = new AdInfoSelector(infos,
								selectionMode);

						chooseInfo = selector.selectAdInfo();

						result = chooseInfo;
					}

				}
				selectedAdInfo = result;

				if (null != selectedAdInfo) {
					LogHelper.d(logTag, "ad info id : " + selectedAdInfo.getId());
				} else {

					LogHelper.d(logTag , "ad info is null . ");
				}

				LogHelper.d(logTag, "[selectAd].....FINISHED");

			}

		}

		return result;

	}

}
