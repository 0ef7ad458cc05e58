package com.lorviren.analytics;

import static com.lorviren.Fixture.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import com.lorviren.Fixture;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackMonitorTest {

	private static int rows(Activity activity) {
		Cursor cursor = new TrackDbHelper(activity).selectAll(100);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static boolean posting(TrackMonitor monitor) throws Exception {
		Field field = TrackMonitor.class.getDeclaredField("isPostingTrack");
		field.setAccessible(true);
		return field.getBoolean(monitor);
	}

	// records one event, then uploads it; returns the monitor once the upload is answered
	private static TrackMonitor recordAndSend(Activity activity) throws Exception {
		TrackMonitor monitor = new TrackMonitor(activity, null, 60000);
		monitor.start();
		monitor.trackEvent("game", "start", "level", 3, "event");
		await("event recorded", () -> rows(activity) == 1);
		int before = StubServer.events().size();
		monitor.send();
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
		StubServer.logsStatus = 1;
		TrackMonitor monitor = recordAndSend(activity);
		assertEquals(1, rows(activity));
		monitor.stop();
	}
}
