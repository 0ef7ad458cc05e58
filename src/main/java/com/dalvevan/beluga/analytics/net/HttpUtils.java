package com.dalvevan.beluga.analytics.net;

import com.dalvevan.beluga.analytics.model.Result;

import org.apache.http.StatusLine;

public class HttpUtils {

	/**
	 * The status line of an answer and its body parsed as a {@link Result}.
	 */
	public static class HttpRequestResult {

		private final StatusLine mStatus;
		private final Result mResult;

		public HttpRequestResult(StatusLine status, Result result) {
			this.mStatus = status;
			this.mResult = result;
		}

		public StatusLine getStatus() {
			return mStatus;
		}

		public Result getResult() {
			return mResult;
		}
	}
}
