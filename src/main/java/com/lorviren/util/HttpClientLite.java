/*
 * A small HTTP client that returns Apache HttpResponse objects built on top of HttpURLConnection.
 * get and both post overloads all go through request, which copies the status, the headers and the
 * body stream of each attempt into a BasicHttpResponse. An answer of 200 or 301 returns at once;
 * any other answer or an exception is retried after mRetryInterval, up to mRetryCount more times.
 * The retry settings are shared by every request made on the instance, so they should be set
 * before calling. readContentAsString and decodeEntityAsString drain an entity, after decoding,
 * into a UTF-8 string.
 */
package com.lorviren.util;

import com.dalvevan.beluga.net.HttpParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * A small http client on {@link HttpURLConnection}: redirects are not followed; a request is tried
 * again (retry count times, retry interval apart) until it is answered 200 or 301.
 */
public class HttpClientLite {

	private static final String TAG = "HttpClientLite";

	private String mUserAgent;
	/**
	 * The number of extra attempts: 0 gives one attempt, and 2 gives up to three.
	 */
	private int mRetryCount = 0;
	/**
	 * Milliseconds passed to Thread.sleep between attempts; 3000 is three seconds.
	 */
	private long mRetryInterval = 3000;

	private HttpClientLite(String userAgent) {
		mUserAgent = userAgent;
	}

	/**
	 * @param userAgent the User-Agent header, or null for the default one
	 */
	public static HttpClientLite createHttpClient(String userAgent) {
		return new HttpClientLite(userAgent);
	}

	public void setRetryCount(int retryCount) {
		mRetryCount = retryCount;
	}

	public void setRetryInterval(long retryInterval) {
		mRetryInterval = retryInterval;
	}

	public HttpResponse get(String url) throws Exception {
		return request(url, null, null);
	}

	/**
	 * POST of a form body
	 */
	public HttpResponse post(String url, String formBody, HttpParameter[] headers) throws Exception {
		// The body is encoded as UTF-8, and its content type later becomes the request's
		// Content-Type header.
		StringEntity entity = new StringEntity(formBody, "UTF-8");
		entity.setContentType("application/x-www-form-urlencoded");
		return request(url, entity, headers);
	}

	public HttpResponse post(String url, HttpEntity body, HttpParameter[] headers) throws Exception {
		return request(url, body, headers);
	}

	private HttpResponse request(String url, HttpEntity body, HttpParameter[] headers) throws Exception {
		HttpResponse response = null;
		// With mRetryCount 2 this runs for i = 0, 1 and 2, sleeping after the first two attempts
		// but not after the last.
		for (int i = 0; i <= mRetryCount; i++) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				// Redirects are returned to the caller with their Location header instead of being
				// followed, and only a 301 ends the loop as a success.
				con.setInstanceFollowRedirects(false);
				if (mUserAgent != null) {
					con.setRequestProperty("User-Agent", mUserAgent);
				}
				if (headers != null) {
					for (HttpParameter header : headers) {
						con.setRequestProperty(header.getName(), header.getValue());
					}
				}
				if (body != null) {
					// Setting doOutput makes HttpURLConnection send a POST, so passing a body
					// switches the method.
					con.setDoOutput(true);
					if (body.getContentType() != null) {
						con.setRequestProperty("Content-Type", body.getContentType().getValue());
					}
					body.writeTo(con.getOutputStream());
				}
				int code = con.getResponseCode();
				LogHelper.d(TAG, con.getRequestMethod() + " " + url + " : " + code);
				response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, con.getResponseMessage());
				for (Map.Entry<String, List<String>> field : con.getHeaderFields().entrySet()) {
					// The status line appears in getHeaderFields under a null key, and the null
					// check on the key skips it.
					for (int j = 0; field.getKey() != null && j < field.getValue().size(); j++) {
						response.addHeader(field.getKey(), field.getValue().get(j));
					}
				}
				BasicHttpEntity entity = new BasicHttpEntity();
				// For codes of 400 and above getInputStream throws, so the error stream is read
				// instead.
				entity.setContent(code >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream());
				entity.setContentLength(con.getContentLength());
				entity.setContentEncoding(con.getContentEncoding());
				response.setEntity(entity);
				// Any other code, such as 302, 404 or 500, keeps the response and goes on to the
				// next attempt.
				if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_PERM) {
					return response;
				}
			} catch (Exception e) {
				LogHelper.e(TAG, url + " : " + e.getMessage());
				// Exceptions from earlier attempts are only logged; only an exception on the final
				// attempt reaches the caller.
				if (i == mRetryCount) {
					throw e;
				}
			}
			if (i < mRetryCount) {
				Thread.sleep(mRetryInterval);
			}
		}
		// This point is reached only when the final attempt answered with a code other than 200 or
		// 301, and that last answer is what the caller gets.
		return response;
	}

	public String readContentAsString(HttpResponse response) throws Exception {
		return decodeEntityAsString(response.getEntity());
	}

	public static String decodeEntityAsString(HttpEntity entity) throws Exception {
		// The stream is read in chunks of 1024 bytes until read returns -1, and it is closed
		// before the bytes are decoded.
		InputStream in = decodeEntityAsStream(entity);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			content.write(buffer, 0, count);
		}
		in.close();
		return content.toString("UTF-8");
	}

	/**
	 * @return the entity's content, unpacked if it is gzip or deflate encoded
	 */
	public static InputStream decodeEntityAsStream(HttpEntity entity) throws Exception {
		return com.dalvevan.beluga.util.downloadhelper.DownloadService.decodeEntityAsStream(entity);
	}
}
