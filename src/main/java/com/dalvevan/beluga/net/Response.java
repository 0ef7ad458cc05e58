/*
 * Wraps an HttpURLConnection that the caller has already set up. The status code is read at
 * construction, and the body is read on the first asString call and cached, so later calls return
 * the same string.
 */
package com.dalvevan.beluga.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a request of {@link PSHttpClient}: status, headers and the body, read once as UTF-8.
 */
public class Response {

	private final HttpURLConnection con;
	private final int statusCode;
	private String body;

	public Response(HttpURLConnection con) throws IOException {
		this.con = con;
		// getResponseCode connects and sends the request if that has not happened yet, so this
		// constructor can block and throw IOException.
		this.statusCode = con.getResponseCode();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseHeader(String name) {
		return con.getHeaderField(name);
	}

	public synchronized String asString() throws Exception {
		if (body == null) {
			// For status 400 and above, getInputStream throws, so the error stream is read
			// instead. If it is null, the body becomes an empty string.
			InputStream is = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buffer = new byte[1024];
				int count;
				while ((count = is.read(buffer)) != -1) {
					content.write(buffer, 0, count);
				}
				is.close();
			}
			body = content.toString("UTF-8");
		}
		return body;
	}
}
