/*
 * Runs in the background, posts one ad info request for a single ad type and returns the response
 * body as its result. Parameters and headers come from RequestParams, and the parameters are sent
 * form-encoded in the POST body. Retries are left to HttpClientLite, using this task's retry count
 * and interval. AdManager.syncAdInfo executes the task and waits on get().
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

class AsyncAdInfoTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = AsyncAdInfoTask.class.getSimpleName();

	/**
	 * Defaults handed to the HTTP client are 2 retries, 60000 ms apart; the start delay is 0 ms.
	 */
	private static final int SYNC_ADINFO_RETRY_TIME = 2;
	private static final long SYNC_ADINFO_RETRY_INTERVAL = 60 * 1000;
	private static final long SYNC_ADINFO_DELAY = 0L;

	private int adType;
	private Context mContext = null;
	private long mSycnDelay = SYNC_ADINFO_DELAY;
	private int mRetryTimes = SYNC_ADINFO_RETRY_TIME;
	private long mRetryInterval = SYNC_ADINFO_RETRY_INTERVAL;
	private UserConfig mUserConfig;

	AsyncAdInfoTask(Context context, int adType, UserConfig userConfig) {
		this.adType = adType;
		this.mContext = context;
		this.mUserConfig = userConfig;
	}

	/**
	 * These setters matter only if called before the task is executed, because doInBackground
	 * reads the fields.
	 */
	public void setSycnDelay(long delay) {
		mSycnDelay = delay;
	}

	public void setRetryTimes(int times) {
		mRetryTimes = times;
	}

	public void setRetryInterval(long interval) {
		mRetryInterval = interval;
	}

	@Override
	protected String doInBackground(Void... v) {
		LogHelper.d(TAG, "doInBackground ... ");
		return loopSyncAdInfo();
	}

	/**
	 * Sleeps for the start delay, then makes a single request. Any non-null body counts as
	 * success, including the empty string from a not-modified reply; an exception yields null.
	 */
	private String loopSyncAdInfo() {
		String adinfo = null;
		boolean successed = false;
		try {
			Thread.sleep(mSycnDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

			try {
				adinfo = syncAdInfo();
				successed = (adinfo != null);
				if (successed) {
					return adinfo;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		LogHelper.d(TAG, "sync adinfo successed : " + successed);
		return successed ? adinfo : null;
	}

	@SuppressWarnings("null")
	private String syncAdInfo() throws Exception, JSONException,
			UnsupportedEncodingException {
		LogHelper.d(TAG, "[syncAdInfo] ...");
		String adinfo = null;
		HttpClientLite client = HttpClientLite.createHttpClient(LorviRen
				.getUserAgent());
		client.setRetryCount(mRetryTimes);
		client.setRetryInterval(mRetryInterval);
		LogHelper.d(TAG,
				"[syncAdInfo] user agent : " + LorviRen.getUserAgent());

		RequestParams requestParams = new RequestParams(mContext, adType,
				mUserConfig);
		ArrayList<HttpParameter> paramList = requestParams
				.getTestAdInfoRequestParams();
		HttpParameter[] params = new HttpParameter[paramList.size()];
		paramList.toArray(params);

		ArrayList<HttpParameter> headerList = requestParams.getSyncHeader();
		HttpParameter[] header = new HttpParameter[headerList.size()];
		headerList.toArray(header);

		String apiUrl = AdManager.GET_ADSINFOS_API;

		LogHelper.d(TAG, "[syncAdInfo] get adinfo url : " + apiUrl);
		URLBuilder urlHelper = new URLBuilder("", paramList);
		// The query string built from the parameter list is sent as the POST body rather than
		// appended to the URL.
		String body = urlHelper.getQueryParams();
		LogHelper.d(TAG, "[syncAdInfo] get adinfo params : "
				+ urlHelper.getQueryParams());
		HttpResponse response = client.post(apiUrl, body, header);
		if (response != null && response.getStatusLine() != null) {
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			LogHelper.d(TAG, "[syncAdInfo] statusCode : " + statusCode);
			// A 200 reply returns the body, a 304 reply returns an empty string, and any other
			// code leaves null. Both answered cases increment the RequestParams counter. The 304
			// case falls through to default, which only breaks.
			switch (statusCode) {
			case HttpStatus.SC_OK:
				adinfo = client.readContentAsString(response);
				RequestParams.setPreqs(RequestParams.getPreqs() + 1);
				break;
			case HttpStatus.SC_NOT_MODIFIED:
				adinfo = "";
				RequestParams.setPreqs(RequestParams.getPreqs() + 1);
			default:
				break;
			}
			LogHelper.d(TAG, "response code : " + statusCode);
			LogHelper.d(TAG, "response content : " + adinfo);

		} else {
			LogHelper.d(TAG, "[syncAdInfo] response is null . ");
		}
		return adinfo;
	}

}
