/*
 * Tests TrackMonitor's event pipeline. trackEvent stores a row through TrackDbHelper, and send()
 * posts stored rows to the logs endpoint. Rows are deleted only when the answer is a success; an
 * error status, or an answer with no status, keeps them. Waits check the row count and the private
 * isPostingTrack flag, so assertions run only after the post has been handled. The last test
 * points a monitor at a local HttpServer and sets the static sTrackUrl back to TRACK_URL
 * afterwards.
 */
package com.lorviren.analytics;

import static com.lorviren.Fixture.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import com.lorviren.Fixture;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackMonitorTest {

	private static int rows(Activity activity) {
		// Counts the rows the cursor returns, with 100 as the argument; the tests expect only 0 or
		// 1. The cursor is closed before returning.
		Cursor cursor = new TrackDbHelper(activity).selectAll(100);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static boolean posting(TrackMonitor monitor) throws Exception {
		// isPostingTrack is private, so it is read by reflection.
		Field field = TrackMonitor.class.getDeclaredField("isPostingTrack");
		field.setAccessible(true);
		return field.getBoolean(monitor);
	}

	// records one event, then uploads it; returns the monitor once the upload is answered
	private static TrackMonitor recordAndSend(Activity activity) throws Exception {
		return recordAndSend(activity, new TrackMonitor(activity, null, 60000));
	}

	private static TrackMonitor recordAndSend(Activity activity, TrackMonitor monitor) throws Exception {
		monitor.start();
		monitor.trackEvent("game", "start", "level", 3, "event");
		// Recording happens off the test thread, so the row is awaited before sending.
		await("event recorded", () -> rows(activity) == 1);
		int before = StubServer.events().size();
		monitor.send();
		// Both the server having the event and the cleared flag are needed, so the rows are
		// deleted or kept before the caller looks.
		await("event uploaded", () -> StubServer.events().size() > before && !posting(monitor));
		return monitor;
	}

	@Test
	public void recordedEventsAreUploadedAndDeleted() throws Exception {
		Activity activity = Fixture.start(0);
		TrackMonitor monitor = recordAndSend(activity);
		JSONObject event = StubServer.events().get(StubServer.events().size() - 1);
		assertEquals("game", event.getString("ctg"));
		assertEquals("start", event.getString("act"));
		assertEquals("level", event.getString("lab"));
		assertEquals(3, event.getInt("val"));
		assertEquals(0, rows(activity));
		monitor.stop();
	}

	@Test
	public void eventsAreKeptWhenTheServerAnswersAnError() throws Exception {
		Activity activity = Fixture.start(0);
		// Makes StubServer answer the logs post with status 1, which the test expects to leave the
		// row in place.
		StubServer.logsStatus = 1;
		TrackMonitor monitor = recordAndSend(activity);
		assertEquals(1, rows(activity));
		monitor.stop();
	}

	@Test
	public void sendBeforeStartDoesNothingAndAStoppedMonitorWorksWhenStartedAgain() throws Exception {
		Activity activity = Fixture.start(0);
		TrackMonitor monitor = new TrackMonitor(activity, null, 60000);
		// Called before start(); the test only requires that this throws nothing and that the
		// monitor still works below.
		monitor.send();
		monitor.start();
		monitor.stop();
		// The same monitor is started again through recordAndSend after stop(), and must upload
		// and delete as usual.
		recordAndSend(activity, monitor);
		assertEquals(0, rows(activity));
		monitor.stop();
	}

	@Test
	public void eventsAreKeptWhenTheServerAnswersWithoutAStatus() throws Exception {
		Activity activity = Fixture.start(0);
		// Port 0 lets the system pick a free port, read back through getAddress() for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> posts = Collections.synchronizedList(new ArrayList<String>());
		server.createContext("/logs", ex -> {
			posts.add(new String(ex.getRequestBody().readAllBytes()));
			// Status 200 with length -1 sends no body at all, so the answer carries no status
			// field.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		TrackMonitor monitor = new TrackMonitor(activity, "http://a.tracker.example:" + server.getAddress().getPort() + "/logs", 60000);
		try {
			monitor.start();
			monitor.trackEvent("game", "start", "level", 3, "event");
			await("event recorded", () -> rows(activity) == 1);
			monitor.send();
			await("event posted", () -> posts.size() == 1 && !posting(monitor));
			// The row stays because the empty answer is not taken as success.
			assertEquals(1, rows(activity));
		} finally {
			monitor.stop();
			server.stop(0);
			// sTrackUrl is static, so it is set back to TRACK_URL; otherwise later tests would
			// post to the stopped server.
			Field url = TrackMonitor.class.getDeclaredField("sTrackUrl");
			url.setAccessible(true);
			url.set(null, TrackMonitor.TRACK_URL);
		}
	}
}
