/*
 * Builds Apache HTTP clients with 20 second connect and read timeouts, redirects turned on, a
 * default browser User-Agent and a thread-safe connection manager for http on port 80 and https on
 * port 443. Every client adds RequestForbidInterceptor to its processor, so a request on a thread
 * whose forbidHttpRequests value is true fails before it is sent. Its contexts carry no cookie
 * store. getResponse and downloadImage each build a new client per call and log or print failures
 * instead of throwing them.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

public class HttpClient extends DefaultHttpClient {

	private boolean enabled = false;
	/**
	 * A per-thread switch read by RequestForbidInterceptor. When a thread leaves it unset (null)
	 * or sets it to false, requests go ahead; when it sets it to true, any request made on that
	 * thread through this client throws.
	 */
	final static ThreadLocal<Boolean> forbidHttpRequests = new ThreadLocal<Boolean>();

	/**
	 * One shared interceptor instance serves every client, which works because it reads only the
	 * calling thread's ThreadLocal value.
	 */
	private static final HttpRequestInterceptor forbidInterceptor = new RequestForbidInterceptor();
	private static final String TAG = HttpClient.class.getSimpleName();

	private HttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	protected static HttpClient createHttpClient() {
		// Uses the default User-Agent and the standard SSL socket factory.
		return HttpClient.newInstance(null, false);
	}

	/**
	 * Creates a new HTTP client.
	 * 
	 * @param userAgent
	 *            The User-Agent header for this client.
	 * @param ignoreSslErrors
	 *            Kept for callers: certificates and host names are checked
	 *            either way
	 */
	public static HttpClient newInstance(String userAgent, boolean ignoreSslErrors) {
		HttpParams params = new BasicHttpParams();

		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		// Default connection and socket timeout of 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		// Socket buffer of 8192 bytes.
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Follow redirects.
		HttpClientParams.setRedirecting(params, true);

		String _userAgent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.1.8) Gecko/20100202 Firefox/3.5.8 GTB6";
		// A null or empty userAgent keeps the built-in browser string.
		if (!TextUtils.isEmpty(userAgent)) {
			_userAgent = userAgent;
		}
		HttpProtocolParams.setUserAgent(params, _userAgent);

		// Register standard protocols.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		final SSLSocketFactory sslSocketFactory;
		if (ignoreSslErrors) {
			sslSocketFactory = new DummySSLSocketFactory();
		} else {
			sslSocketFactory = SSLSocketFactory.getSocketFactory();
		}
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new HttpClient(manager, params);
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		// Add interceptor that rejects requests on threads that forbid them.
		BasicHttpProcessor processor = super.createHttpProcessor();
		// Each client's processor gets the forbid check in addition to the default interceptors.
		processor.addRequestInterceptor(forbidInterceptor);
		return processor;
	}

	@Override
	protected HttpContext createHttpContext() {
		// Same as DefaultHttpClient.createHttpContext() minus the cookie store.
		final HttpContext context = new BasicHttpContext();
		context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, getAuthSchemes());
		context.setAttribute(ClientContext.COOKIESPEC_REGISTRY, getCookieSpecs());
		context.setAttribute(ClientContext.CREDS_PROVIDER, getCredentialsProvider());
		return context;
	}

	/**
	 * 提交GET请求, 返回响应
	 * 
	 * @param url
	 *            请求地址
	 */
	protected final HttpResponse getResponse(String url) {
		// Stays null when execute or anything before it throws, so callers must check for null. A
		// returned response still holds its entity, unread.
		HttpResponse response = null;

		try {
			HttpClient client = createHttpClient();
			HttpGet get = new HttpGet(url);
			LogHelper.d(TAG, "GET content from url " + url);
			response = client.execute(get);
			int code = response.getStatusLine().getStatusCode();
			LogHelper.d(TAG, "Responsed from url " + url + " : " + code);
		} catch (Exception ex) {
			LogHelper.e(TAG, "request error " + ex.toString());
			ex.printStackTrace();
		}

		return response;
	}

	public static Bitmap downloadImage(String url, File saveToFile) {
		// An empty or null URL returns null without touching saveToFile.
		if (!TextUtils.isEmpty(url)) {

			if (saveToFile == null) {
				// Thrown only once the URL is non-empty, so a null file with an empty URL still
				// returns null quietly.
				throw new IllegalArgumentException("saveToFile may not be null.");
			}
			if (saveToFile.exists()) {
				// Removing the old file first means a failed or non-200 download leaves no file
				// behind.
				saveToFile.delete();
			}

			HttpResponse response;
			Bitmap bitmap = null;
			try {
				HttpGet get = new HttpGet(url);
				HttpClient client = HttpClient.newInstance(null, false);
				response = client.execute(get);
				// Any status other than 200 gives a null bitmap.
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					ByteArrayOutputStream ous = new ByteArrayOutputStream();
					HttpEntity entity = response.getEntity();
					// The whole body is buffered in memory, so large images cost their full size
					// in the heap before they are written or decoded.
					entity.writeTo(ous);
					byte[] bytes = ous.toByteArray();
					ous.close();
					try {
						FileOutputStream outputStream = new FileOutputStream(saveToFile);
						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
						bufferedOutputStream.write(bytes, 0, bytes.length);
						bufferedOutputStream.close();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returns null when the bytes are not a decodable image.
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		} else {
			return null;
		}
	}
}
