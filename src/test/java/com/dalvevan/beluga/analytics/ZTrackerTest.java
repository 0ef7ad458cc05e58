/*
 * Checks the ZTracker event pipeline from end to end against StubServer. setUp resets the
 * tracker's singletons, records one custom event and waits until four rows sit in the local track
 * database. The tests then dispatch and check what StubServer received and whether the rows were
 * deleted. StubServer.logsStatus decides the outcome: 0 counts as acceptance and the rows go,
 * while any other status leaves them for a later dispatch. The last three tests each check one
 * small piece: Result parsing, Event argument checks and DroidHelper's resolution string.
 */
package com.dalvevan.beluga.analytics;

import static com.dalvevan.beluga.Sandbox.clear;
import static com.lorviren.Fixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.dalvevan.beluga.analytics.model.Event;
import com.dalvevan.beluga.analytics.model.LocalParams;
import com.dalvevan.beluga.analytics.model.Result;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.analytics.util.DroidHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZTrackerTest {

    /**
     * Events StubServer already held before this test; StubServer's list outlives each test, so
     * uploaded() skips this many to count only this test's uploads.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.logsStatus = 0;
        seen = StubServer.events().size();
        // Nulling each sInstance makes init build a new tracker, database helper and params rather
        // than reuse those of an earlier test in the same JVM.
        for (Class<?> type : new Class<?>[] { ZTracker.class, TrackDbHelper.class, LocalParams.class }) {
            clear(type, "sInstance");
        }
        ZTracker.init(RuntimeEnvironment.getApplication());
        ZTracker.getInstance().trackEvent("game", "level", "forest", 3);
        // the custom event and the first launch's activate, launch and active events
        await("rows recorded", () -> rows() == 4);
    }

    @After
    public void tearDown() {
        // Stops the tracker made in setUp before the next setUp nulls its singleton and builds
        // another.
        ZTracker.getInstance().stop();
    }

    private static int rows() {
        // A limit of 100 rows is far above the four expected, so the count is exact; the cursor is
        // closed because await calls rows() again and again.
        Cursor cursor = TrackDbHelper.getInstance().selectAll(100);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    private List<JSONObject> uploaded() {
        List<JSONObject> events = StubServer.events();
        // A view past seen: with 6 earlier events and 4 new ones, it holds indices 6 to 9.
        return events.subList(seen, events.size());
    }

    @Test
    public void recordedEventsAreUploadedAndDeletedWhenTheServerAcceptsThem() throws Exception {
        ZTracker.getInstance().dispatch();
        // Waiting for zero rows shows that accepted events are deleted locally.
        await("rows deleted", () -> rows() == 0);
        assertEquals(4, uploaded().size());
        JSONObject custom = uploaded().stream().filter(event -> "game".equals(event.optString("ctg"))).findFirst().get();
        assertEquals("level", custom.optString("act"));
        assertEquals("forest", custom.optString("lab"));
        assertEquals(3, custom.optInt("val"));
        // The launch event of the first run is uploaded along with the custom one.
        assertTrue(uploaded().stream().anyMatch(event -> "__##LAUNCH##__".equals(event.optString("act"))));
    }

    @Test
    public void eventsStayWhenTheServerAnswersAnotherStatus() throws Exception {
        // Status 1 makes the server log the events while they stay in the database, so the next
        // dispatch sends all four again: 4 + 4 = 8 uploads.
        StubServer.logsStatus = 1;
        ZTracker.getInstance().dispatch();
        await("events uploaded", () -> uploaded().size() == 4);
        StubServer.logsStatus = 0;
        ZTracker.getInstance().dispatch();
        await("rows deleted", () -> rows() == 0);
        assertEquals(8, uploaded().size());
    }

    @Test
    public void anEmptyOrMalformedAnswerIsNoSuccess() {
        assertNotEquals(Result.OK, Result.parse("").getStatus());
        assertNotEquals(Result.OK, Result.parse("<html>busy</html>").getStatus());
    }

    @Test
    public void anEventTakesANewCategoryOrActionUnlessItIsEmpty() {
        Event event = new Event();
        event.setCategory("game");
        event.setAction("level");
        assertTrue(event.available());
        assertThrows(IllegalArgumentException.class, () -> event.setCategory(""));
        assertThrows(IllegalArgumentException.class, () -> event.setAction(""));
    }

    @Test
    public void theResolutionWithoutTheStatusBarTakesOffTheStatusBarHeight() {
        Context context = RuntimeEnvironment.getApplication();
        // With false, the expected string is width "*" height, both also computed with false.
        assertEquals(DroidHelper.getScreenWidth(context, false) + "*" + DroidHelper.getScreenHeight(context, false),
                DroidHelper.getResolution(context, false));
    }
}
