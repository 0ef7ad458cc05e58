/*
 * Tests two tracking paths, with GATrackerHelper's statics cleared before and after each test so
 * every test builds its helper anew. A TrackThread run on the test thread with retries off should
 * report failure when its URL is answered with an error status. After an impression time and a
 * click time are saved and a click event is added, dispatchInstalled should send exactly one hit
 * of each install-timing kind to GoogleAnalyticsTracker.
 */
package com.dalvevan.beluga.tracker;

import static com.dalvevan.beluga.Sandbox.clear;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackerHelperTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Nulling tracker, instance and appContext makes getInstance build a new helper on this
        // test's context.
        clear(GATrackerHelper.class, "tracker", "instance", "appContext");
        GATrackerHelper.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again so no test class that runs later gets the helper built here.
        clear(GATrackerHelper.class, "tracker", "instance", "appContext");
    }

    @Test
    public void aTrackAnsweredWithAnErrorStatusIsReportedFailed() {
        StubServer.start();
        List<String> outcomes = new ArrayList<>();
        // The test expects StubServer to answer this URL with an error status.
        TrackThread thread = new TrackThread(context, "http://track.ads.example/click?id=999", new Event("com.example.app", 1));
        // With no retries and no wait between them, run() reports once and returns at once.
        thread.setRetryTimes(0);
        thread.setRetryInterval(0);
        thread.setTrackStateListener(new TrackThread.TrackStateListener() {
            public void onTrackSuccessed(String trackUrl, String redirectUrl, Event event) {
                outcomes.add("successed");
            }

            public void onTrackFailed(String trackUrl, Event event) {
                outcomes.add("failed");
            }
        });
        // run() is called directly on the test thread, so outcomes is filled before the assertion
        // without starting a thread.
        thread.run();
        assertEquals(List.of("failed"), outcomes);
    }

    @Test
    public void anInstallSendsTheImpressionAndTheClickTimingOnceEach() {
        AdManager.initialize(context);
        UserConfig config = new UserConfig();
        config.setTestMode(true); // no install postback
        AdManager.setUserConfig(config);
        long now = System.currentTimeMillis();
        // The impression and click times are set 5 s and 3 s before now, so both timing hits have
        // a value to send.
        GATrackerHelper.saveImpressionTime(1, now - 5000);
        GATrackerHelper.saveClickTime(2, now - 3000);
        // Registers the package so dispatchInstalled has a click event to match.
        TrackerHelper.addClickEvent(context, "com.example.installed", 1);

        GoogleAnalyticsTracker ga = GoogleAnalyticsTracker.getInstance();
        // Hits already dispatched before this test are skipped by the subList below.
        int seen = ga.dispatched.size();
        TrackerHelper.dispatchInstalled(context, "com.example.installed");
        // Flushes the tracker so the install hits appear in dispatched.
        ga.dispatch();
        List<String> hits = ga.dispatched.subList(seen, ga.dispatched.size());
        assertEquals(1, hits.stream().filter(hit -> hit.contains("/FromImpr2InstallTime/")).count());
        assertEquals(1, hits.stream().filter(hit -> hit.contains("/FromClick2InstallTime/")).count());
    }
}
