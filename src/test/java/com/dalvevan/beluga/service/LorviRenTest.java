/*
 * Drives LorviRen through its public flows against StubServer: spec sync, splash window, quit
 * dialog, push notification, hot apps and CachedImageView. setUp starts StubServer answering the
 * policy with 200 and notes how many requests it has already seen. It clears the static state of
 * DownloadService and LorviRen, then builds a fresh activity, AdManager and user config with
 * splash, push and hot apps on. Listener callbacks land in calls through a recording proxy. The
 * flows finish asynchronously, so tests poll with await on callback names or on request counts,
 * and idle the main looper where timers decide.
 */
package com.dalvevan.beluga.service;

import static com.dalvevan.beluga.Sandbox.clear;
import static com.dalvevan.beluga.Sandbox.views;
import static com.king.of.sex.Dialogs.click;
import static com.lorviren.Fixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevan.beluga.hotapps.HotAppsActivity;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.DefaultQuitAdInfo;
import com.dalvevan.beluga.model.spec.PushNotificationSpec;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.push.PushAdsActivity;
import com.dalvevan.beluga.push.PushReceiver;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadService;
import com.dalvevan.beluga.view.CachedImageView;
import com.dalvevan.beluga.view.quitdialog.QuitAdDialog;
import com.dalvevan.beluga.view.quitdialog.action.IQuitAdActionListener;
import com.dalvevan.beluga.view.splashwindow.SplashWindow;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LorviRenTest {

    /**
     * Request descriptors that count() matches as substrings of StubServer's request log: method,
     * host and path.
     */
    private static final String POLICY = "POST ad.adserver.example /api/1/policy/get_policy.json";
    private static final String ADS = "POST ad.adserver.example /api/1/ads/get_ads.json";
    /**
     * The images of splash ads 11 and 12 and the skip image; prefetchSplashAds waits until all
     * three are cached.
     */
    private static final String[] SPLASH_IMAGES = { "http://img.ads.example/ads/11.png", "http://img.ads.example/ads/12.png",
            "http://img.ads.example/ads/skip.png" };

    /**
     * Written by proxy callbacks and read by await polls; a copy-on-write list lets these come
     * from different threads without failing mid-iteration.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Size of StubServer's request log at setUp, so count() and impressionId() see only this
     * test's requests.
     */
    private int seen;
    private Activity activity;
    private LorviRen lorviRen;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.policyStatus = 200;
        seen = StubServer.requests().size();
        // Nulls DownloadService's instance and asyncTask so no download object from an earlier
        // test is reused.
        clear(DownloadService.class, "instance", "asyncTask");
        // These statics would otherwise carry a task or listener over from an earlier test.
        LorviRen.specTask = null;
        LorviRen.quitActionListener = null;

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.initialize(activity);
        UserConfig config = new UserConfig();
        config.setAppId("beluga-test");
        config.setOpenSplashWindow(true);
        config.setOpenPushNotification(true);
        config.setOpenHotApps(true);
        AdManager.setUserConfig(config);
        // Every AdListener call is noted in calls, such as "syncSpecSuccessed" or
        // "showAdsSuccessed 1".
        AdManager.setAdListener(recorder(AdListener.class));
        lorviRen = new LorviRen(activity);
    }

    // A listener that notes each call: the method's name and its int or boolean argument.
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            // Only the first argument is kept, and only when it is not a String:
            // showAdsSuccessed(1) is noted as "showAdsSuccessed 1", onClickNeutralButton(true) as
            // "onClickNeutralButton true", and a call with no arguments such as dismiss() as
            // "dismiss". The proxy returns null for every method.
            boolean value = args != null && !(args[0] instanceof String);
            calls.add(method.getName() + (value ? " " + args[0] : ""));
            return null;
        }));
    }

    // The requests the stand-in server saw in this test that contain part.
    private long count(String part) {
        // Matching by substring lets "/impr?id=" count the impressions of every ad, and
        // "/impr?id=21&" those of one ad.
        return StubServer.requests().subList(seen, StubServer.requests().size()).stream().filter(r -> r.contains(part)).count();
    }

    // The id of the ad whose impression the server recorded.
    private String impressionId() {
        String impression = StubServer.requests().subList(seen, StubServer.requests().size()).stream()
                .filter(r -> r.contains("/impr?id=")).findFirst().get();
        // Keeps the digits between "/impr?id=" and the next "&": a request containing
        // "/impr?id=12&t=5" gives "12".
        return impression.replaceAll(".*/impr\\?id=(\\d+)&.*", "$1");
    }

    // What a browser opening the url gets: the server records the click and redirects to the target.
    private static String browse(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 301 and its Location header stay readable rather than
        // being replaced by the target's answer.
        con.setInstanceFollowRedirects(false);
        assertEquals(301, con.getResponseCode());
        return con.getHeaderField("Location");
    }

    private void syncSpecs() throws Exception {
        lorviRen.requestAds();
        // requestAds returns before the sync ends, so the test waits for the listener's success
        // call.
        await("spec sync", () -> calls.contains("syncSpecSuccessed"));
    }

    private Dialog showSplashWindow(Dialog previous) throws Exception {
        lorviRen.showSplashWindow(true);
        // getLatestDialog may still return the earlier window, so the identity check against
        // previous makes sure a new window is showing.
        await("splash window", () -> ShadowDialog.getLatestDialog() instanceof SplashWindow && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void prefetchSplashAds() throws Exception {
        // With false, the task only fetches and caches the ads; waiting for the task to finish as
        // well as for the images means the local ad list is stored by then.
        lorviRen.showSplashWindow(false);
        await("cached splash images", () -> Arrays.stream(SPLASH_IMAGES).allMatch(CacheFileHelper::isCacheFileExist)
                && lorviRen.showSplashWindowTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow package manager now reports the package as installed, which is how the tests
        // exclude an ad.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void requestAdsStoresTheSpecsAndTellsTheListener() throws Exception {
        syncSpecs();
        // Exactly one policy request is made; the values below come from StubServer's policy
        // answer.
        assertEquals(1, count(POLICY));
        SplashWindowSpec splash = (SplashWindowSpec) AdManager.getSpec(1);
        assertEquals(3, splash.getSelectionMode());
        assertEquals(2000, splash.getTimes());
        PushNotificationSpec push = (PushNotificationSpec) AdManager.getSpec(2);
        assertEquals(10, push.getTimes());
        assertEquals(0, push.getPushTimes());
    }

    @Test
    public void aPolicyAnswerOtherThan200FailsTheSyncAtOnce() throws Exception {
        // A 301 answer is not followed: the test expects one policy request and no stored splash
        // spec.
        StubServer.policyStatus = 301;
        lorviRen.requestAds();
        await("failed spec sync", () -> calls.contains("syncSpecFailed"));
        assertEquals(1, count(POLICY));
        assertNull(AdManager.getSpec(1));
    }

    @Test
    public void splashWindowShowsAnAdTracksItAndOpensItsTargetOnTap() throws Exception {
        syncSpecs();
        Dialog window = showSplashWindow(null);
        // The ad shown is drawn by weight, so its id is read from the impression request rather
        // than fixed.
        await("impression", () -> calls.contains("showAdsSuccessed 1") && count("/impr?id=") == 1);
        String id = impressionId();
        assertTrue(CacheFileHelper.isCacheFileExist("http://img.ads.example/ads/" + id + ".png"));
        assertEquals(1, PreferencesHelper.getShowTimes(activity, 1));
        ImageView content = views(window.getWindow().getDecorView(), ImageView.class).get(0);
        // The content view shows the cached image, whose bitmap the test expects to be 48 pixels
        // high.
        assertEquals(48, ((BitmapDrawable) content.getDrawable()).getBitmap().getHeight());

        content.performClick();
        await("target opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent target = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("http://landing.example/" + id, target.getDataString());
        // The "&" after the id keeps, for example, id 1 from also matching 12.
        assertEquals(1, count("/click?id=" + id + "&"));
        await("splash window hidden", () -> !window.isShowing());
    }

    @Test
    public void theSkipButtonAndTheDisplayTimeHideTheSplashWindow() throws Exception {
        syncSpecs();
        Dialog window = showSplashWindow(null);
        // The first Button in the window is taken as the skip button; skipping sends no click and
        // opens nothing.
        views(window.getWindow().getDecorView(), Button.class).get(0).performClick();
        await("splash window skipped", () -> !window.isShowing());
        assertEquals(0, count("/click?"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the ads' display time of 4 s is out of range: 10 s
        Dialog second = showSplashWindow(window);
        // After 6 s, short of 10 s, the window still shows; after 5 s more, 11 s in all, it is
        // gone, which rules out the ads' 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(second.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("splash window hidden after its time", () -> !second.isShowing());
    }

    @Test
    public void showSplashWindowFalseOnlyFetchesAndCachesTheAds() throws Exception {
        syncSpecs();
        prefetchSplashAds();
        // One ads request is made and the local list holds ad 12, yet no window is shown and no
        // impression is sent.
        assertEquals(1, count(ADS));
        assertTrue(AdManager.getLocalAdInfo(activity, 1).contains("\"id\":12"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, count("/impr?"));
    }

    @Test
    public void anAdWhosePackageIsInstalledIsNotShown() throws Exception {
        // With both splash packages installed no ad is left, so there is no dialog to wait for;
        // the test waits for the task to finish instead.
        install("com.example.splash.one");
        install("com.example.splash.two");
        syncSpecs();
        lorviRen.showSplashWindow(true);
        await("splash task done", () -> count(ADS) == 1 && lorviRen.showSplashWindowTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, count("/impr?"));
    }

    @Test
    public void quitDialogShowsTheCachedSplashAdAndItsButtonsReachTheListener() throws Exception {
        // Registered before the dialog exists so its button clicks reach the recorder.
        lorviRen.registerQuitActionListener(recorder(IQuitAdActionListener.class));
        syncSpecs();
        prefetchSplashAds();
        lorviRen.showQuitDialog("Quit", "Open", "More");
        await("quit dialog", () -> ShadowDialog.getLatestDialog() instanceof QuitAdDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Button> buttons = views(dialog.getWindow().getDecorView(), Button.class);
        assertEquals("Quit", buttons.get(0).getText().toString());
        assertEquals("Open", buttons.get(1).getText().toString());
        assertEquals("More", buttons.get(2).getText().toString());
        // Prefetching left a cached splash ad, which the quit dialog shows and reports as a type 1
        // impression.
        await("impression", () -> calls.contains("showAdsSuccessed 1") && count("/impr?id=") == 1);
        String id = impressionId();

        // The second button, "Open", is noted as onClickNeutralButton with true, followed by
        // dismiss, and it opens the ad's target.
        buttons.get(1).performClick();
        assertTrue(calls.containsAll(Arrays.asList("onClickNeutralButton true", "dismiss")));
        assertFalse(dialog.isShowing());
        await("target opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://landing.example/" + id, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, count("/click?id=" + id + "&"));
    }

    @Test
    public void withoutACachedAdTheDefaultQuitDialogsReachTheListener() throws Exception {
        lorviRen.registerQuitActionListener(recorder(IQuitAdActionListener.class));
        // Without a cached ad, the dialog takes its third button's text from the default info
        // ("Top App") rather than the "More" passed to showQuitDialog.
        lorviRen.setDefaultQuitAdInfo(new DefaultQuitAdInfo("hotapps_title.png", "Quit", "Open", "Top App"));
        lorviRen.showQuitDialog("Quit", "Open", "More");
        await("default quit dialog", () -> ShadowDialog.getLatestDialog() instanceof QuitAdDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Button> buttons = views(dialog.getWindow().getDecorView(), Button.class);
        assertEquals("Top App", buttons.get(2).getText().toString());
        buttons.get(0).performClick();
        // Only the last two entries are compared, whatever was noted before them.
        assertEquals(Arrays.asList("onClickPositiveButton", "dismiss"), calls.subList(calls.size() - 2, calls.size()));
        assertFalse(dialog.isShowing());

        // With no default info either, a plain AlertDialog asking "Do you want to exit?" is
        // expected instead.
        lorviRen.setDefaultQuitAdInfo(null);
        lorviRen.showQuitDialog("Quit", "Open", "More");
        await("system quit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clearing calls first lets the whole list be compared after the click.
        calls.clear();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("onClickPositiveButton", "dismiss"), calls);
        // Neither quit dialog path asks the server for ads.
        assertEquals(0, count(ADS));
    }

    @Test
    public void pushNotificationPostsTheAdWhoseTapOpensItAndTheAlarmRunsItAgain() throws Exception {
        syncSpecs();
        lorviRen.showPushNotification();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1001 is the one the push flow posts; its title, text and cached image
        // come from push ad 21.
        await("notification", () -> shadowOf(nm).getNotification(1001) != null);
        Notification notification = shadowOf(nm).getNotification(1001);
        assertEquals("Push 21", shadowOf(notification).getContentTitle().toString());
        assertEquals("Push ad 21", shadowOf(notification).getContentText().toString());
        assertTrue(CacheFileHelper.isCacheFileExist("http://img.ads.example/ads/21.png"));
        await("impression", () -> count("/impr?id=21&") == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // A repeating alarm every day aimed at PushReceiver is expected.
        assertEquals(AdManager.DAY_MILLSIECOND, alarm.getIntervalMs());
        assertEquals(PushReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        notification.contentIntent.send();
        // Idling the main looper delivers the activity start that the pending intent requests.
        shadowOf(Looper.getMainLooper()).idle();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PushAdsActivity.class.getName(), tap.getComponent().getClassName());
        // Built from the tap intent, PushAdsActivity opens the click-tracking URL, which redirects
        // to the landing page, and then finishes.
        PushAdsActivity pushAds = Robolectric.buildActivity(PushAdsActivity.class, tap).setup().get();
        Intent view = shadowOf(pushAds).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("http://track.ads.example/click?id=21&"));
        assertEquals("http://landing.example/21", browse(view.getDataString()));
        assertTrue(pushAds.isFinishing());

        // Firing the alarm's intent by hand leads to a second ads request.
        alarm.operation.send();
        await("ads asked again", () -> count(ADS) == 2);
    }

    // Asks for a push and waits until the task has decided (the ads are fetched first).
    private void pushAndSettle() throws Exception {
        // Counts earlier type 2 fetches so the wait below needs a new one.
        long fetched = calls.stream().filter("syncAdInfoSuccessed 2"::equals).count();
        lorviRen.showPushNotification();
        await("push ads fetched", () -> calls.stream().filter("syncAdInfoSuccessed 2"::equals).count() > fetched);
        // The 300 ms sleep gives the task time to decide after the fetch callback; idling the
        // looper then runs anything it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPushWaitsForItsIntervalAndForTheServersCount() throws Exception {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Spec: 4 times over 2 days, with push_times 0 counted by the server so far.
        AdManager.updateAdsSpec("[{\"ad_type\":2,\"day\":2,\"times\":4,\"push_times\":0}]");
        pushAndSettle();
        await("notification", () -> shadowOf(nm).getNotification(1001) != null);
        // The expected 12 hours equals the 2 days divided by the 4 times.
        assertEquals(12 * AdManager.HOUR_MILLSIECOND, PreferencesHelper.getPushInterval(activity));

        // within the interval: not now, but 4 hours later
        nm.cancel(1001);
        pushAndSettle();
        assertNull(shadowOf(nm).getNotification(1001));
        // Idling for 4 hours moves the looper clock forward, so a delayed post runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        await("notification 4 hours later", () -> shadowOf(nm).getNotification(1001) != null);

        // the server has counted one push of the two a day, then both
        nm.cancel(1001);
        // Setting the last show time to 0 puts the interval well in the past, so only push_times
        // decides.
        PreferencesHelper.saveLastShowTime(activity, 2, 0);
        AdManager.updateAdsSpec("[{\"ad_type\":2,\"day\":2,\"times\":4,\"push_times\":1}]");
        pushAndSettle();
        await("notification with one push counted", () -> shadowOf(nm).getNotification(1001) != null);
        nm.cancel(1001);
        PreferencesHelper.saveLastShowTime(activity, 2, 0);
        // push_times 2 meets the two pushes a day, so no notification is posted.
        AdManager.updateAdsSpec("[{\"ad_type\":2,\"day\":2,\"times\":4,\"push_times\":2}]");
        pushAndSettle();
        assertNull(shadowOf(nm).getNotification(1001));
    }

    @Test
    public void aCachedImageViewStartedBeforeItHasAParentLoadsOnceAttached() throws Exception {
        CachedImageView icon = new CachedImageView(activity, null);
        // Loading starts while the view has no parent; the test expects it to complete once
        // setContentView attaches it.
        icon.startLoadImage("http://img.ads.example/ads/43.png");
        activity.setContentView(icon);
        await("icon loaded", () -> icon.getDrawable() != null);
        // The loaded bitmap is expected to be 16 pixels wide, like the other icons.
        assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void hotAppsListsTheAdsTracksEachRowOnceAndOpensTheTappedOne() throws Exception {
        // a cached icon that does not decode is downloaded again
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // setAllowInvalidImageData(false) makes decoding fail on bad data, so these three bytes
        // leave icon 41's cache file undecodable.
        Files.write(CacheFileHelper.getCacheFile("http://img.ads.example/ads/41.png").toPath(), new byte[] { 1, 2, 3 });
        lorviRen.showHotApps();
        await("hot apps started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        HotAppsActivity hotApps = Robolectric.buildActivity(HotAppsActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        ListView list = views(hotApps.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(3, list.getCount());
        List<TextView> texts = views(list, TextView.class);
        for (int row = 0; row < 3; row++) {
            // Each row has two TextViews, title then description, so row r uses indices 2r and
            // 2r+1: row 1 holds "Hot 42" and "Hot app 42".
            assertEquals("Hot 4" + (row + 1), texts.get(2 * row).getText().toString());
            assertEquals("Hot app 4" + (row + 1), texts.get(2 * row + 1).getText().toString());
        }
        List<CachedImageView> icons = views(list, CachedImageView.class);
        // Idling 1 s runs any delayed loads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("icons loaded", () -> icons.stream().allMatch(icon -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 16));
        await("impressions", () -> count("/impr?id=41&") + count("/impr?id=42&") + count("/impr?id=43&") == 3);
        // Binding row 0 again and waiting must not add a second impression for ad 41.
        list.getAdapter().getView(0, null, list);
        Thread.sleep(300);
        assertEquals(1, count("/impr?id=41&"));
        assertTrue(calls.contains("showAdsSuccessed 4"));

        // Tapping position 1 selects ad 42, whose click URL redirects to its landing page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(hotApps).getNextStartedActivity();
        assertTrue(view.getDataString().startsWith("http://track.ads.example/click?id=42&"));
        assertEquals("http://landing.example/42", browse(view.getDataString()));
    }
}
