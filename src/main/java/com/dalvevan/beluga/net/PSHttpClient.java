/*
 * Sends GET and POST requests over HttpURLConnection with timeouts, a User-Agent, retries and
 * optional cookie handling. Every get and post overload ends in httpRequest, which treats a
 * non-null parameter array as a POST with a form-encoded body and null as a GET. A 200 or 301
 * reply ends the retry loop; other replies and exceptions are retried up to retryCount more times
 * with retryInterval between tries. With saveCookie on, cookies from a successful reply are kept
 * on this instance and sent with later requests when useCookie is on.
 */
package com.dalvevan.beluga.net;

import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class PSHttpClient {

	private static final String TAG = PSHttpClient.class.getSimpleName();
	/**
	 * Extra attempts after the first one; 0 means a single try.
	 */
	private int retryCount = 0;

	// default is 3 sec.
	private long retryInterval = 3000;

	private int connectionTimeout = 20000;
	private int readTimeout = 20000;
	private String userAgent;

	// for cookie
	private boolean saveCookie;
	private boolean useCookie;
	private String cookie;

	private String originCookie;

	public PSHttpClient() {
		setUserAgent(null);
		this.saveCookie = false;
		this.useCookie = false;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setRetryCount(int retryCount) {
		if (retryCount < 0) {
			throw new IllegalArgumentException("RetryCount cannot be negative.");
		}
		this.retryCount = retryCount;
	}

	public void setUserAgent(String userAgent) {
		// Null or empty input restores the built-in default string instead of clearing the header.
		if (TextUtils.isEmpty(userAgent)) {
			this.userAgent = "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		} else {
			this.userAgent = userAgent;
		}
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setRetryInterval(long retryInterval) {
		if (retryInterval < 0) {
			throw new IllegalArgumentException("RetryInterval cannot be negative.");
		}
		this.retryInterval = retryInterval;
	}

	public boolean isUseCookie() {
		return useCookie;
	}

	public void setUseCookie(boolean useCookie) {
		this.useCookie = useCookie;
	}

	public boolean isSaveCookie() {
		return saveCookie;
	}

	public void setSaveCookie(boolean saveCookie) {
		this.saveCookie = saveCookie;
	}

	/**
	 * @param url
	 * @return response
	 * @see #post(String, HttpParameter[], HttpParameter[])
	 */
	public Response post(String url) {
		// An empty array rather than null is passed so httpRequest still sends a POST, with an
		// empty body and Content-Length 0.
		return post(url, new HttpParameter[0], null);
	}

	/**
	 * POST with parameters
	 * 
	 * @param url
	 *            request url
	 * @param params
	 *            post param array
	 * @return response
	 * @see #post(String, HttpParameter[], HttpParameter[])
	 */
	public Response post(String url, HttpParameter... params) {
		return post(url, params, null);
	}

	/**
	 * method POST
	 * 
	 * @param url
	 *            request url
	 * @param params
	 *            post param array
	 * @param headers
	 *            request headers
	 * @return Response
	 */
	public Response post(String url, HttpParameter[] params, HttpParameter[] headers) {

		return httpRequest(url, params, headers);
	}

	/**
	 * method GET
	 * 
	 * @param url
	 *            requset url
	 * @return Response
	 */
	public Response get(String url) {
		return get(url, null, null);
	}

	/**
	 * method GET
	 * 
	 * @param url
	 *            requset url
	 * @param params
	 *            request param array
	 * @return Response
	 */
	public Response get(String url, HttpParameter... params) {
		return get(url, params, null);
	}

	/**
	 * method GET
	 * 
	 * @param url
	 *            requset url
	 * @param params
	 *            request param array
	 * @param headers
	 *            request headers
	 * @return Response
	 */
	public Response get(String url, HttpParameter[] params, HttpParameter[] headers) {
		if (params != null && params.length > 0) {
			String encodedParams = encodeParameters(params);
			url += "?" + encodedParams;
		}
		// Null parameters are what make httpRequest issue a GET.
		return httpRequest(url, null, headers);
	}

	/**
	 * @param url
	 *            url
	 * @param params
	 *            parameters
	 * @param headers
	 *            http head parameters
	 * @return Response
	 */
	protected Response httpRequest(String url, HttpParameter[] params, HttpParameter[] headers) {

		Response response = null;

		// The loop runs retryCount + 1 times, e.g. retryCount 2 gives three attempts with 3000 ms
		// sleeps between them by default.
		for (int i = 0, n = retryCount + 1; i < n; i++) {

			OutputStream os = null;
			try {
				// setFollowRedirects is static, so it applies to every HttpURLConnection created
				// afterwards in the process; redirects then come back as replies, which is why a
				// 301 counts as success below.
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

				LogHelper.d(TAG, "connectionTimeout : " + connectionTimeout);
				// A value of 0 or less leaves the connection's own timeout unchanged.
				if (connectionTimeout > 0) {
					con.setConnectTimeout(connectionTimeout);
				}

				if (readTimeout > 0) {
					LogHelper.d(TAG, "readTimeout : " + readTimeout);
					con.setReadTimeout(readTimeout);
				}

				con.setDoInput(true);

				// The stored cookie is set before setRequestHeaders, so a Cookie entry in headers
				// replaces it.
				if (this.useCookie && this.cookie != null) {
					con.setRequestProperty("Cookie", cookie);
				}
				setRequestHeaders(headers, con);
				if (params != null) {
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					con.setDoOutput(true);
					String postParam = encodeParameters(params);
					byte[] bytes = postParam.getBytes("UTF-8");
					con.setRequestProperty("Content-Length", Integer.toString(bytes.length));
					os = con.getOutputStream();
					os.write(bytes);
					os.flush();
					os.close();
					// Clearing os after closing keeps the finally block from closing it a second
					// time.
					os = null;
				} else {
					con.setRequestMethod("GET");
				}

				response = new Response(con);

				int responseCode = con.getResponseCode();

				try {
					LogHelper.d(TAG, "url : " + con.getURL());
					LogHelper.d(TAG, "method : " + con.getRequestMethod());
					LogHelper.d(TAG, "response code : " + responseCode);
					LogHelper.d(TAG, "response message : " + con.getResponseMessage());

					LogHelper.d(TAG, "response header ...");
					Map<String, List<String>> m = con.getHeaderFields();

					for (String key : m.keySet()) {
						List<String> list = m.get(key);

						for (int i1 = 0; i1 < list.size(); i1++) {
							LogHelper.d(TAG, "key : " + key + " -- value : " + list.get(i1));
						}
					}

					LogHelper.d(TAG, " end response header ...");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This is the only early return, and cookies are stored only from these replies.
				if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					// store cookie
					if (this.saveCookie) {
						storeCookies(con);
					}
					return response;
				}

				if (i == retryCount) {
					LogHelper.d(TAG, "reach retriedCount, stop retry " + i);
				}
			} catch (Exception ioe) {
				ioe.printStackTrace();
				// On the final attempt the exception is wrapped and thrown unchecked; earlier
				// failures are only printed so the loop can try again.
				if (i == retryCount) {
					throw PSHttpClient.<RuntimeException>sneakyThrow(new Exception(ioe.getMessage(), ioe));
				}
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception ex) {
					}
				}
			}

			try {
				LogHelper.d(TAG, "Sleeping " + retryInterval + " millisecs for next retry.");
				Thread.sleep(retryInterval);
			} catch (InterruptedException ignore) {
			}
		}
		// Reached only when the last attempt finished without an exception and without a 200 or
		// 301, so this is that attempt's reply.
		return response;
	}

	/**
	 * encode parameter
	 * 
	 * @param params
	 *            parameters
	 * @return param string namevalue-name=value-value
	 */
	public static String encodeParameters(HttpParameter[] params) {
		// Null or empty input gives "", and null entries are skipped without an extra "&", e.g.
		// [a=1, null, b="x y"] gives "a=1&b=x+y".
		if (null == params || params.length <= 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		for (HttpParameter param : params) {

			if (param == null) {
				continue;
			}

			try {
				if (buf.length() > 0) {
					buf.append("&");
				}

				// Both name and value are encoded with the one-argument URLEncoder.encode, which
				// uses the platform default charset.
				buf.append(URLEncoder.encode(param.getName())).append("=").append(URLEncoder.encode(param.getValue()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return buf.toString();
	}

	/**
	 * set request header
	 * 
	 * @param headers
	 * @param con
	 *            HttpURLConnection
	 */
	private void setRequestHeaders(HttpParameter[] headers, HttpURLConnection con) {
		// User-Agent is set first, so a User-Agent entry in headers overrides it.
		con.setRequestProperty("User-Agent", userAgent);
		if (null != headers) {
			for (HttpParameter parameter : headers) {
				con.setRequestProperty(parameter.getName(), parameter.getValue());

				LogHelper.d(TAG, parameter.getName() + ": " + parameter.getValue());
			}
		}
	}

	public void clearCookie() {
		cookie = null;
		originCookie = null;
	}

	public String getCookie() {
		return cookie;
	}

	public String getOriginCookie() {
		return originCookie;
	}

	private void storeCookies(HttpURLConnection con) {
		// Get the cookie from the HttpURLConnection
		Map<String, List<String>> headerFields = con.getHeaderFields();
		if (headerFields == null) {
			return;
		}

		StringBuilder cookieBuilder = new StringBuilder();

		List<String> responseCookies = headerFields.get("set-cookie");
		if (responseCookies == null) {
			return;
		}

		originCookie = responseCookies.toString();
		// The list's toString wraps the entries in brackets, which this strips, e.g. [a=1; Path=/,
		// b=2] becomes "a=1; Path=/, b=2".
		originCookie = originCookie.substring(1, originCookie.length() - 1);

		for (String cookie : responseCookies) {

			// Each cookie is cut after its first ";" so its attributes are dropped, e.g. "sid=1;
			// Path=/" and "u=2" give "sid=1;u=2;".
			int lastIndex = cookie.indexOf(";");

			if (lastIndex != -1) {
				cookieBuilder.append(cookie.substring(0, lastIndex + 1));
			} else {
				cookieBuilder.append(cookie).append(";");
			}
		}

		// An empty result leaves the previously stored cookie in place.
		if (cookieBuilder.length() > 0) {
			this.cookie = cookieBuilder.toString();
		}

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the checked exception needs no
		// throws clause; the caller's throw keyword only satisfies flow analysis, since this
		// method never returns.
		throw (T) thrown;
	}

}
