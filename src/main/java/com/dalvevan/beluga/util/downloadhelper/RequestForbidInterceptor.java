/*
 * Runs before each request an HttpClient sends and throws a RuntimeException when the current
 * thread's forbidHttpRequests value is true; null or false lets the request through.
 */
package com.dalvevan.beluga.util.downloadhelper;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class RequestForbidInterceptor implements HttpRequestInterceptor {
	@Override
	public final void process(final HttpRequest request, final HttpContext context) {
		if (HttpClient.forbidHttpRequests.get() != null) {
			if (HttpClient.forbidHttpRequests.get()) {
				throw new RuntimeException("This thread forbids HTTP requests");
			}
		}
	}
}
