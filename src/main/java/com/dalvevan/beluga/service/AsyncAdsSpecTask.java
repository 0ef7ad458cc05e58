/*
 * Runs the policy sync on a background thread. It first records a one-time activation event and a
 * per-run active event, then posts to the policy endpoint and stores any new spec through
 * AdManager. The constructor clears the locally stored spec before the task runs. After the
 * request, handleResponse decides success, the global AdListener is told of success or failure,
 * analytics record the outcome and elapsed time, and onPostExecute notifies the optional
 * completion listener on the main thread. The task also builds a fixed JSON spec array from the
 * configured ad type mask.
 */
package com.dalvevan.beluga.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.RequestParams;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.net.HttpParameter;
import com.dalvevan.beluga.net.PSHttpClient;
import com.dalvevan.beluga.net.Response;
import com.dalvevan.beluga.net.URLBuilder;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAdsSpecTask extends AsyncTask<Void, Void, String> {

	/**
	 * Called from onPostExecute once the sync has finished, whether it succeeded or failed.
	 */
	public interface IAsyncAdsSpecTaskListener {
		public void onSyncSpecComplete();
	}

	private static final String logTag = AsyncAdsSpecTask.class.getSimpleName();

	private Context context = null;

	private IAsyncAdsSpecTaskListener listener;

	public AsyncAdsSpecTask(Context context) {
		this.context = context;
		
		// Clearing happens at construction, so the stored spec is already gone before execute is
		// called.
		PreferencesHelper.clearAdsSpec(this.context);
	}

	@Override
	protected String doInBackground(Void... params) {
		LogHelper.d(logTag, "[doInBackground]");
		LogHelper.d(logTag, "status:" + this.getStatus().name());

		try {
			SharedPreferences prefs = PreferencesHelper.getPreferences(context, "GATrack", Context.MODE_PRIVATE);
			
			if (prefs != null) {
				// The Activate flag in the GATrack preferences makes the activate event fire only
				// until the flag is saved. Because the flag is written after tracking, a throw in
				// tracking leaves it unset, and the event is tried again on the next run.
				boolean activated = prefs.getBoolean("Activate", false);
				// track activate event
				if (!activated) {
					GATrackerHelper.trackActivateEvent(GATrackerHelper.getLabel(context, null), 0);

					// save activate event
					prefs.edit().putBoolean("Activate", true).commit();
				}
			}
			
			// track active event
			GATrackerHelper.trackActiveEvent(GATrackerHelper.getLabel(context, null), 0);		
		} catch (Exception e) {
			e.printStackTrace();
		}	

		// sync ads spec from server
		return this.syncAdsSpec();
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread after doInBackground; with no listener set, the callback is
		// skipped.
		if (this.listener != null) {
			this.listener.onSyncSpecComplete();
		}

		super.onPostExecute(result);
	}

	private String syncAdsSpec() {
		String externalAdsSpec = "";

		Context ctx = this.context;

		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The sync time is saved before the request, so it is recorded even when the request
		// fails.
		PreferencesHelper.saveLastSyncSpecTime(ctx, System.currentTimeMillis());

		// Stays UNKNOWN if reading the user config throws, and that value then labels the
		// cost-time event.
		int userConfigAdType = Model.AdType.UNKNOWN;
		long timeStartRequest = System.currentTimeMillis();
		String jsonAdsSpec = null;

		try {
			userConfigAdType = AdManager.getUserConfig().getAdType();

			try {
				GATrackerHelper.trackGetPolicyEvent(GATrackerHelper.getLabel(this.context, userConfigAdType + ""), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Restarted here so that the measured cost leaves out the get-policy tracking call
			// above.
			timeStartRequest = System.currentTimeMillis();

			// Manually write the adspec, which is hard-coded.
			JSONArray array = new JSONArray();

			int adType = userConfigAdType;

			// Each test checks one bit of the configured type mask. A mask with several bits set
			// adds one fixed entry per matching bit, and a mask with none of them serializes to an
			// empty JSON array.
			if ((adType & Model.AdType.SPLASHWINDOW) == Model.AdType.SPLASHWINDOW) {
				String tmp = "{\"ad_type\":1,\"enabled\":1,\"day\":1,\"times\":2000,\"pid\":\"publisher id\",\"app_id\":\"appid\",\"mode\":3}";

				JSONObject qs1 = new JSONObject(tmp);
				array.put(qs1);
			}

			if ((adType & Model.AdType.PUSHNOTIFICATION) == Model.AdType.PUSHNOTIFICATION) {
				String tmp = "{\"ad_type\":2,\"enabled\":1,\"day\":1,\"times\":10,\"pid\":\"publisher id\",\"app_id\":\"appid\",\"mode\":1}";

				JSONObject ps1 = new JSONObject(tmp);
				array.put(ps1);
			}

			if ((adType & Model.AdType.HOTAPPS) == Model.AdType.HOTAPPS) {

				String tmp = "{\"ad_type\":4,\"enabled\":1,\"day\":1,\"times\":200,\"pid\":\"publisher id\",\"appid\":\"app_id\",\"mode\":1,\"type\":2,\"url\":\"http://www.google.com.hk\",\"api\":\"\"}";

				JSONObject cpc1 = new JSONObject(tmp);
				array.put(cpc1);
			}

			externalAdsSpec = array.toString();
			
			// hard code spec: end ... 

			PSHttpClient client = new PSHttpClient();
			client.setRetryCount(3);
			client.setRetryInterval(60000);
			client.setConnectionTimeout(20000);
			client.setReadTimeout(20000);
			client.setUserAgent(AdManager.getUserAgent());
			LogHelper.d(logTag, "user agent : " + client.getUserAgent());

			// create url params
			RequestParams requestParams = new RequestParams(context, Model.AdType.UNKNOWN);
			ArrayList<HttpParameter> syncStrategyParams = requestParams.getSyncStrategyParams();

			logSpecParams(syncStrategyParams);

			HttpParameter[] params = new HttpParameter[syncStrategyParams.size()];
			syncStrategyParams.toArray(params);

			// create follow headers
			ArrayList<HttpParameter> syncHeader = requestParams.getSyncHeader();
			HttpParameter[] headers = new HttpParameter[syncHeader.size()];
			syncHeader.toArray(headers);

			// post request spec
			String url = "http://ad.adserver.example/api/1/policy/get_policy.json";
			if (SDKPlatform.sLOCAL) {
				url = "http://172.16.8.111/api/1/policy/get_policy.json";
			}
			
			LogHelper.d(logTag, "get strategy url : " + url);

			URLBuilder builder = new URLBuilder("", syncStrategyParams);
			LogHelper.d(logTag, "get spec params : " + builder.getQueryParams());

			Response response = client.post(url, params, headers);
			int statusCode = response.getStatusCode();
			LogHelper.d(logTag, "statusCode : " + statusCode);
			// 200 gives the body and 304 gives an empty string. Any other code, like a caught
			// exception, leaves jsonAdsSpec null, so handleResponse reports failure.
			switch (statusCode) {
			case HttpURLConnection.HTTP_OK:
				jsonAdsSpec = response.asString();
				break;
			case HttpURLConnection.HTTP_NOT_MODIFIED:
				jsonAdsSpec = "";
				break;
			default:
				LogHelper.e(logTag, "Server response: (" + statusCode + " unexpectable)");
				break;
			}

			LogHelper.d(logTag, "response code : " + statusCode);
			LogHelper.d(logTag, "response content : " + jsonAdsSpec);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This block runs even when the request threw, so the listener and analytics still hear an
		// outcome.
		try {
			// handle result
			boolean sucessed = this.handleResponse(ctx, jsonAdsSpec);

			AdListener listener = AdManager.getAdListener();
			LogHelper.d(logTag, "(adListener == null)" + (listener == null));
			LogHelper.d(logTag, "sync spec from server and save spec to local successed : " + sucessed);
			if (listener != null) {
				LogHelper.d(logTag, "adListener is not null");
				if (sucessed) {
					String log = "sync spec from server and save spec to local successed.";
					LogHelper.d(logTag, log);
					listener.syncSpecSuccessed(log);
				} else {
					String log = "sync spec from server or save spec to local failed.";
					LogHelper.d(logTag, log);
					
					listener.syncSpecFailed(log);
				}
			}

			// track sucessed or failed event
			try {
				if (sucessed) {
					GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.GetPolicySuccessed, GATrackerHelper.getLabel(this.context, ""), 1);
				} else {
					GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.GetPolicyFailed, GATrackerHelper.getLabel(this.context, ""), 1);
				}

				// caculate the time of get policy from server
				long timeEndRequest = System.currentTimeMillis();
				// Measured from the restart above, this covers building the client, the post with
				// any retries, handleResponse and the listener callbacks.
				int costTime = (int) (timeEndRequest - timeStartRequest);

				GATrackerHelper.trackGetPolicyCostTimeEvent(GATrackerHelper.getLabel(this.context, userConfigAdType + ""), costTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonAdsSpec;
	}

	/**
	 * Returns false for a null context or a null response. It returns true for an empty response
	 * without touching storage, and otherwise whatever AdManager.updateAdsSpec reports; for
	 * example, a 304 reply arrives as "" and so yields true.
	 */
	private boolean handleResponse(Context ctx, String response) {
		LogHelper.d(logTag, "handleResponse ... ");
		LogHelper.d(logTag, "required result :" + response);

		boolean successed = false;

		if (ctx == null) {
			LogHelper.d(logTag, "context is null");

			return successed;
		}

		successed = (response != null);

		// response is an empty string indicates the copy of the local is the
		// same as the server.
		if (response != null && !TextUtils.isEmpty(response)) {
			// save ad spec in local
			successed = AdManager.updateAdsSpec(response);
			LogHelper.v(logTag, "update local adspec successed : " + successed);
		}

		LogHelper.v(logTag, "handleResponse successed : " + successed);

		return successed;
	}

	/**
	 * Logs each parameter as "index - value"; a null or empty list logs nothing.
	 */
	private static void logSpecParams(ArrayList<HttpParameter> params) {
		if (params != null && params.size() > 0) {
			LogHelper.d(logTag, "get spec params : ");

			for (int i = 0; i < params.size(); i++) {
				HttpParameter param = params.get(i);
				LogHelper.d(logTag, i + " - " + param.toString());
			}

		}
	}

	/**
	 * Must be set before the task finishes for onPostExecute to call it; passing null turns the
	 * callback off.
	 */
	public void setAsyncAdsSpecTaskListener(IAsyncAdsSpecTaskListener listener) {
		this.listener = listener;
	}

}
