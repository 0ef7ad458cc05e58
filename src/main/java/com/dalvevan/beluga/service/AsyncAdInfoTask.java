/*
 * Fetches ad info for one ad type from the ad server on a background thread. The caller builds the
 * task with an ad type and an action, may call setAdId and setPayType for a check request, and
 * then executes it. doInBackground posts the request through syncAdInfo; for a get request it also
 * downloads missing resources and saves the reply locally. Success or failure goes out through
 * AdManager dispatch messages and analytics events, and the reply string, or null, becomes the
 * task's result.
 */
package com.dalvevan.beluga.service;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.RequestParams;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.net.HttpParameter;
import com.dalvevan.beluga.net.PSHttpClient;
import com.dalvevan.beluga.net.Response;
import com.dalvevan.beluga.net.URLBuilder;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;

public class AsyncAdInfoTask extends AsyncTask<Void, Void, String> {
	private static final String logTag = AsyncAdInfoTask.class.getSimpleName();
	
	/**
	 * Both actions send the same request; only GET_ADINFO goes on to download resources and
	 * persist the reply.
	 */
	public class Action {
		public static final int GET_ADINFO = 0x00;
		public static final int CHECK_ADINFO = 0x01;
	}
	
	private Context adContext = null;
	/**
	 * Holds the cached ad info read in the constructor for the splash-window type; for every other
	 * type it stays the empty string, and getAdInfo returns that.
	 */
	private String adInfo = "";
	private int adType;
	private int action = Action.GET_ADINFO;
	private String adId;
	private int payType;

	public AsyncAdInfoTask(Context ctx, int type, int mAction) {
		this.adType = type;
		this.adContext = ctx;
		this.action = mAction;

		// Only the splash-window type preloads its cached info and logs its last sync time here.
		if (adType == Model.AdType.SPLASHWINDOW) {
			this.adInfo = AdManager.getLocalAdInfo(adContext, adType);

			long syncTime = AdManager.getLocalAdInfoSyncTime(adContext, adType);
			LogHelper.d(logTag, "local adInfo sync time : " + syncTime);
		}
	}

	/**
	 * action is read when the background work runs, so a change counts only if it is made before
	 * execute.
	 */
	public synchronized void setAction(int mAction) {
		this.action = mAction;
		
		LogHelper.i(logTag, "[setAction] mAction : " + action);
	}
	
	public synchronized void setAdId(String adId) {
		this.adId = adId;
	}
	
	public synchronized void setPayType(int type) {
		this.payType = type;
	}

	public synchronized String getAdInfo() {
		return this.adInfo;
	}

	@Override
	protected String doInBackground(Void... params) {
		LogHelper.d(logTag, "[doInBackground] ... ");
		LogHelper.d(logTag, "[doInBackground] action : " + action);

		String adinfo = null;

		// Any action other than the two defined values skips the request, and the task returns
		// null.
		switch (action) {
		case Action.CHECK_ADINFO:
		case Action.GET_ADINFO:
			adinfo = syncAdInfo();
			LogHelper.d(logTag, "[doInBackground] result of loop sync adinfo : " + adinfo);
			
			// The reply is handed on unchanged, so a null from a failed sync also reaches the
			// resource download and the local save.
			if (action != Action.CHECK_ADINFO) {
				// auto download resources
				if (AdManager.isAutoDownloadRes()) {
					AdManager.downloadMissingRes(adType, adinfo);
				}	
				
				// save adinfo on local.
				AdManager.saveLocalAdInfo(adContext, adType, adinfo);
			}
			break;

		default:
			LogHelper.i(logTag, "[doInBackground] invalid action : " + action);
			LogHelper.i(logTag, "[doInBackground] cancel request adinfo ... ");
			break;
		}

		return adinfo;
	}

	/**
	 * Sync ad info for set ad_type from server.
	 * 
	 * @return json string, or null if the sync failed
	 */
	private String syncAdInfo() {
		Context ctx = adContext;

		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			GATrackerHelper.trackGetAdinfoEvent(GATrackerHelper.getLabel(adContext, adType + ""), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		long timeStartRequest = System.currentTimeMillis();

		boolean sucessed = false;

		try {
			LogHelper.i(logTag, "syncAdInfo ..");

			String jsonAdInfo = null;

			PSHttpClient client = new PSHttpClient();
			client.setRetryCount(2);
			client.setRetryInterval(60000);
			client.setConnectionTimeout(20000);
			client.setReadTimeout(20000);
			client.setUserAgent(AdManager.getUserAgent());
			LogHelper.i(logTag, "user agent : " + client.getUserAgent());
			
			// create url params
			RequestParams requestParams = new RequestParams(ctx, adType);
			ArrayList<HttpParameter> syncRequestParams = requestParams.getTestAdInfoRequestParams();
			LogHelper.i(logTag, "[syncAdInfo] action : " + action);
			
			// The check parameters must be added before the list is copied into params below, or
			// the posted request would go without them.
			if (action == Action.CHECK_ADINFO) {
				syncRequestParams.add(new HttpParameter("check_ad_id", adId));
				syncRequestParams.add(new HttpParameter("check_pay_type", String.valueOf(payType)));
			}
			
			HttpParameter[] params = new HttpParameter[syncRequestParams.size()];
			syncRequestParams.toArray(params);
			
			// create follow headers
			ArrayList<HttpParameter> syncHeader = requestParams.getSyncHeader();
			HttpParameter[] headers = new HttpParameter[syncHeader.size()];
			syncHeader.toArray(headers);
			
			// post request adinfo
			String url = "http://ad.adserver.example/api/1/ads/get_ads.json";
			
			if (SDKPlatform.sLOCAL) {
				url = "http://172.16.8.111/api/1/ads/get_ads.json";
			}
			
			LogHelper.i(logTag, "get adinfo url : " + url);
			
			// The builder only renders the query string for the log line; the request itself sends
			// params.
			URLBuilder builder = new URLBuilder("", syncRequestParams);
			LogHelper.i(logTag, "get adinfo params : " + builder.getQueryParams());
			
			Response response = client.post(url, params, headers);
			int statusCode = response.getStatusCode();

			// 200 gives the body and 304 gives an empty string. Both count as success and raise
			// the shared request counter by one. Any other code leaves jsonAdInfo null, which
			// marks failure.
			switch (statusCode) {
			case HttpURLConnection.HTTP_OK:
				jsonAdInfo = response.asString();
				RequestParams.setPreqs(RequestParams.getPreqs() + 1);
				break;
			case HttpURLConnection.HTTP_NOT_MODIFIED:
				jsonAdInfo = "";
				RequestParams.setPreqs(RequestParams.getPreqs() + 1);
				break;
			default:
				break;
			}

			LogHelper.i(logTag, "response code : " + statusCode);
			LogHelper.i(logTag, "response content : " + jsonAdInfo);

			// handle result
			sucessed = (jsonAdInfo != null);

			String logTitle = Model.AdType.getTag(adType) + " : ";
			String logContent;

			if (sucessed) {
				logContent = logTitle + "sync adinfo from server and save adinfo to local successed.";
				AdManager.dispatchSyncAdInfoSuccessedMessage(adType, logContent);
			} else {
				logContent = logTitle + "sync adinfo from server or save adinfo to local failed.";
				AdManager.dispatchSyncAdInfoFailedMessage(adType, logContent);
			}

			// track sucessed or failed event
			try {
				if (sucessed) {
					GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.GetAdInfoSuccessed, GATrackerHelper.getLabel(ctx, ""), 1);
				} else {
					GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.GetAdInfoFailed, GATrackerHelper.getLabel(ctx, ""), 1);
				}

				// caculate the time of get adinfo from server
				long timeEndRequest = System.currentTimeMillis();
				// Elapsed milliseconds run from before the client was built, so they include any
				// retries, the dispatch message and the success or failure tracking call.
				int costTime = (int) (timeEndRequest - timeStartRequest);

				GATrackerHelper.trackGetAdinfoCostTimeEvent(GATrackerHelper.getLabel(ctx, adType + ""), costTime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On failure, control falls through to the log lines and the null return, the same
			// path taken when an exception is caught.
			if (sucessed) {
				return jsonAdInfo;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogHelper.i(logTag, "sync adinfo successed : " + sucessed);
		LogHelper.i(logTag, "is download resource : " + AdManager.isAutoDownloadRes());

		return null;
	}

}
