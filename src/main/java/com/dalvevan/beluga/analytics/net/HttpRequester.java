/*
 * Sends one blocking HTTP request with Apache HttpClient and returns the status line with the body
 * parsed by Result.parse. Builder collects the uri, method, entity and keep-alive flag, and build
 * copies them into the final fields. Each request call creates a client of its own and shuts it
 * down afterwards, so no connection is reused between calls.
 */
package com.dalvevan.beluga.analytics.net;

import com.dalvevan.beluga.analytics.model.Result;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * One http request to a uri: method, body and keep-alive are set through its {@link Builder}.
 */
public class HttpRequester {

	private final String mUri;
	private final HttpEntity mEntity;
	private final String mMethod;
	private final boolean mKeepAlive;

	private HttpRequester(Builder builder) {
		this.mUri = builder.mUri;
		this.mEntity = builder.mEntity;
		this.mMethod = builder.mMethod;
		this.mKeepAlive = builder.mKeepAlive;
	}

	public HttpUtils.HttpRequestResult request() throws IOException {
		HttpUriRequest request;
		// The method is compared ignoring case, so "post" also sends a POST. Any other value,
		// including null, sends a GET, and the entity is then not sent.
		if ("POST".equalsIgnoreCase(mMethod)) {
			HttpPost post = new HttpPost(mUri);
			post.setEntity(mEntity);
			request = post;
		} else {
			request = new HttpGet(mUri);
		}
		if (!mKeepAlive) {
			// Without keep-alive, the server is asked to close the connection after the response.
			request.setHeader("Connection", "close");
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// A response without an entity gives Result.parse a null body; a body with content is
			// decoded as UTF-8.
			String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
			return new HttpUtils.HttpRequestResult(response.getStatusLine(), Result.parse(body));
		} finally {
			// In finally, so the connection manager is shut down even when execute, reading or
			// parsing throws.
			client.getConnectionManager().shutdown();
		}
	}

	public static class Builder {

		private final String mUri;
		private HttpEntity mEntity;
		/**
		 * Defaults when the Builder setters are not called: a GET with keep-alive and no entity.
		 */
		private String mMethod = "GET";
		private boolean mKeepAlive = true;

		public Builder(String uri) {
			this.mUri = uri;
		}

		public Builder Entity(HttpEntity entity) {
			this.mEntity = entity;
			return this;
		}

		public Builder Method(String method) {
			this.mMethod = method;
			return this;
		}

		public Builder KeepAlive(boolean keepAlive) {
			this.mKeepAlive = keepAlive;
			return this;
		}

		public HttpRequester build() {
			return new HttpRequester(this);
		}
	}
}
