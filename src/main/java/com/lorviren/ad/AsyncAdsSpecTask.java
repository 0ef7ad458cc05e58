/*
 * Runs in the background, fetches the ad spec list from the server once and passes it to a
 * callback. doInBackground calls loopSyncAdsSpec, which runs requestAdsSpec and then hands the
 * result to IAsyncAdsSpecTaskCallback on the same worker thread. AdManager uses that callback to
 * store the spec and notify its own listeners. The string returned from doInBackground is only the
 * raw spec; the callback decides whether the sync succeeded.
 */
package com.lorviren.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.lorviren.LorviRen;
import com.lorviren.UserConfig;
import com.lorviren.util.HttpClientLite;
import com.dalvevan.beluga.net.HttpParameter;
import com.lorviren.util.LogHelper;
import com.lorviren.util.URLBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONException;

class AsyncAdsSpecTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = AsyncAdsSpecTask.class.getSimpleName();

	private Context mContext = null;
	private UserConfig mUserConfig = null;
	private IAsyncAdsSpecTaskCallback mCallback;
	/**
	 * Passed to the HTTP client: up to 3 retries, 60000 ms apart, with no start delay.
	 */
	private static final int SYNC_SPEC_RETRY_TIME = 3;
	private static final long SYNC_SPEC_RETRY_INTERVAL = 60 * 1000;
	private static final long SYNC_SPEC_DELAY = 0;

	/**
	 * Runs on the task's worker thread, not the main thread; here its boolean result is only
	 * logged.
	 */
	public interface IAsyncAdsSpecTaskCallback {
		boolean onSyncComplete(Context context, String spec) throws Exception,
				JSONException, UnsupportedEncodingException;
	}

	AsyncAdsSpecTask(Context context, UserConfig userConfig, IAsyncAdsSpecTaskCallback callback) {
		mContext = context;
		mUserConfig = userConfig;
		mCallback = callback;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		LogHelper.d(TAG, "[doInBackground] ... ");
		LogHelper.d(TAG, "[doInBackground] status:" + getStatus().name());
		return loopSyncAdsSpec(mCallback);
	}

	/**
	 * spec starts as an empty string, so if requestAdsSpec throws, the task returns "" and the
	 * callback is not called.
	 */
	private String loopSyncAdsSpec(IAsyncAdsSpecTaskCallback callback) {
		Context context = mContext;
		String spec = "";
		boolean successed = false;

		try {
			Thread.sleep(SYNC_SPEC_DELAY);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			spec = requestAdsSpec();
			if (callback != null) {
				successed = callback.onSyncComplete(context, spec);
				LogHelper
						.d(TAG,
								"[loopSyncAdsSpec] sync spec from server and save spec to local successed : "
										+ successed);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spec;
	}

	private String requestAdsSpec() throws Exception, JSONException,
			UnsupportedEncodingException {
		String spec = null;

		HttpClientLite client = HttpClientLite.createHttpClient(LorviRen
				.getUserAgent());
		client.setRetryCount(SYNC_SPEC_RETRY_TIME);
		client.setRetryInterval(SYNC_SPEC_RETRY_INTERVAL);
		LogHelper.d(TAG,
				"[requestAdsSpec] user agent : " + LorviRen.getUserAgent());

		// Ad type 0 is used here, and the parameters come from getSyncStrategyParams rather than
		// from the ad info parameters.
		RequestParams requestParams = new RequestParams(mContext, 0, mUserConfig);
		ArrayList<HttpParameter> paramList = requestParams
				.getSyncStrategyParams();
		printParams(paramList);
		HttpParameter[] params = new HttpParameter[paramList.size()];
		paramList.toArray(params);

		ArrayList<HttpParameter> headerList = requestParams.getSyncHeader();
		HttpParameter[] header = new HttpParameter[headerList.size()];
		headerList.toArray(header);

		// The request goes to the policy endpoint, not to the ad info endpoint that
		// AsyncAdInfoTask uses.
		String apiUrl = AdManager.GET_STRATEGY_API;
		LogHelper.d(TAG, "[requestAdsSpec] get strategy url : " + apiUrl);
		URLBuilder urlHelper = new URLBuilder("", paramList);
		String body = urlHelper.getQueryParams();

		LogHelper.d(TAG, "[requestAdsSpec] get spec params : " + body);
		HttpResponse response = client.post(apiUrl, body, header);
		if (response != null && response.getStatusLine() != null) {
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			LogHelper.d(TAG, "[requestAdsSpec] statusCode : " + statusCode);
			// A 200 reply yields the body, a 304 reply an empty string, and any other status
			// leaves null. AdManager treats both empty and null as a failed sync.
			switch (statusCode) {
			case HttpStatus.SC_OK:
				spec = client.readContentAsString(response);
				break;
			case HttpStatus.SC_NOT_MODIFIED:
				spec = "";
				break;
			default:
				LogHelper.e(TAG, "[requestAdsSpec] Server response: (" + statusCode
						+ " unexpectable)");
				break;
			}
			LogHelper.d(TAG, "[requestAdsSpec] response code : " + statusCode);
			LogHelper.d(TAG, "[requestAdsSpec] response content : " + spec);

		} else {
			LogHelper.d(TAG, "[requestAdsSpec]response is null . ");
		}
		return spec;
	}

	/**
	 * Logs each parameter as "index - value"; a null or empty list logs nothing.
	 */
	private void printParams(ArrayList<HttpParameter> paramList) {
		if (paramList != null && paramList.size() > 0) {
			HttpParameter p;
			LogHelper.d(TAG, "[printParams] get spec params : ");
			for (int i = 0; i < paramList.size(); i++) {
				p = paramList.get(i);
				LogHelper.d(TAG, i + " - " + p.toString());
			}
		}
	}
}
