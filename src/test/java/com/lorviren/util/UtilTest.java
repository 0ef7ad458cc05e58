/*
 * Tests utility classes. DownloadService is checked for a worker ending during another worker's
 * download, and for gzip, chunked and 404 answers from a local HttpServer saved into
 * CacheFileHelper files. DroidHelper's resolution string and URLBuilder's query encoding are
 * checked too. task() builds a DownloadTask that writes to the cache file for its URL and adds
 * each success flag to a shared list.
 */
package com.lorviren.util;

import static com.lorviren.Fixture.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalvevan.beluga.net.HttpParameter;
import com.lorviren.Fixture;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/**
	 * The same bytes are served plain, chunked and gzip-compressed, so the saved file can be
	 * compared with them.
	 */
	private static final byte[] BODY = "GIF89a image bytes".getBytes();

	// a task for the url into its cache file, telling the results to done
	private static DownloadTask task(String url, final List<Boolean> done, final Runnable onStart) {
		DownloadTask task = new DownloadTask(url, new DownloadListener() {
			public void onDownloadStart(DownloadTask task) {
				// onStart runs when the download begins, which lets a test act in the middle of a
				// download.
				onStart.run();
			}

			public void onDownloadComplete(DownloadTask task, boolean success) {
				done.add(success);
			}
		});
		// The file must be set before the task is queued, so the download has somewhere to write.
		task.setFile(CacheFileHelper.getCacheFile(url));
		return task;
	}

	@Test
	public void aWorkerEndingDuringTheNextOnesDownloadLeavesItsTaskAlone() throws Exception {
		Fixture.start(0);
		final DownloadService service = DownloadService.getInstance(null);
		List<Boolean> done = new ArrayList<Boolean>();
		// the previous worker, its queue empty, ends while this one downloads
		service.appendDownloadTask(task("http://img.ads.example/ads/11.png", done, () -> service.new DownloadAsyncTask().doInBackground()));
		// Calling doInBackground directly runs everything on the test thread, so done can be
		// checked right after with no wait.
		service.new DownloadAsyncTask().doInBackground();
		assertEquals(List.of(true), done);
	}

	@Test
	public void gzipAndChunkedAnswersAreSavedAndErrorPagesAreNot() throws Exception {
		Fixture.start(0);
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		// Closing the stream writes the gzip trailer before toByteArray reads it.
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write(BODY);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = path.equals("/gzip") ? gzip.toByteArray() : BODY;
			if (path.equals("/gzip")) {
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// With HttpServer, length 0 means chunked transfer and a positive length is sent as
			// Content-Length; /missing answers 404 with a body.
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/chunked") ? 0 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String base = "http://img.ads.example:" + server.getAddress().getPort();
			List<Boolean> done = new ArrayList<Boolean>();
			DownloadService service = DownloadService.getInstance(null);
			for (String path : new String[] {"/gzip", "/chunked", "/missing"}) {
				service.appendDownloadTask(task(base + path, done, () -> {}));
			}
			service.start();
			await("downloads", () -> done.size() == 3);
			// The results follow the order the tasks were queued: gzip and chunked succeed, and
			// the 404 reports false.
			assertEquals(List.of(true, true, false), done);
			// The saved gzip file holds the decompressed bytes, not the compressed ones.
			assertEquals(new String(BODY), new String(Files.readAllBytes(CacheFileHelper.getCacheFile(base + "/gzip").toPath())));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void resolutionWithoutStatusBarAndEmptyQueryValues() throws Exception {
		Activity activity = Fixture.start(0);
		// With false, the resolution is width, "*", then height from the same two calls.
		assertEquals(DroidHelper.getScreenWidth(activity, false) + "*" + DroidHelper.getScreenHeight(activity, false),
				DroidHelper.getResolution(activity, false));
		List<HttpParameter> params = List.of(new HttpParameter("kw", ""), new HttpParameter("pn", "a b"));
		// An empty value is kept as "kw=", and a space is form-encoded as "+".
		assertEquals("http://x.example/t?kw=&pn=a+b", new URLBuilder("http://x.example/t", params).getRequestUrl());
	}
}
