/*
 * Runs the ad library end to end inside Robolectric against StubServer and prints what each step
 * does. It covers configuration and the spec sync, a splash ad and a tap on it, the quit dialog, a
 * push notification with its alarm and tap, the hot apps list, and a ZTracker upload. Each step
 * waits on a condition with await and then calls printRequests, which uses seen to print only the
 * requests made since the previous step. The steps build on each other in order; for example, the
 * quit dialog relies on the splash ad fetched before it.
 */
package com.dalvevan.beluga;

import static com.dalvevan.beluga.Sandbox.views;
import static com.lorviren.Fixture.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevan.beluga.analytics.ZTracker;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.hotapps.HotAppsActivity;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.push.PushAdsActivity;
import com.dalvevan.beluga.service.LorviRen;
import com.dalvevan.beluga.view.quitdialog.QuitAdDialog;
import com.dalvevan.beluga.view.quitdialog.action.IQuitAdActionListener;
import com.dalvevan.beluga.view.splashwindow.SplashWindow;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * Example of the beluga ad library (com.dalvevan.beluga.service.LorviRen and ZTracker), against the stand-in server.
 * Run with: mvn -q test -Dtest=BelugaExample
 */
@RunWith(RobolectricTestRunner.class)
public class BelugaExample {

    /**
     * The index of the first request in StubServer.requests() that has not been printed yet.
     */
    private int seen;

    // Prints the calls a listener gets.
    private static <T> T printer(Class<T> type) {
        // A dynamic proxy implements the listener interface, prints every call with its arguments
        // and returns null, so it suits only methods returning void or an object; a primitive
        // return type would fail on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            System.out.println("  " + type.getSimpleName() + "." + method.getName() + (args == null ? "" : " " + List.of(args)));
            return null;
        }));
    }

    // Prints the requests the stand-in server got since the last call (without their parameters).
    private void printRequests() {
        List<String> requests = StubServer.requests();
        for (String request : requests.subList(seen, requests.size())) {
            // Everything from the first '&' onward is cut off, so "/impr?a=1&b=2" prints as
            // "/impr?a=1&...".
            System.out.println("  server got: " + request.replaceAll("&.*", "&..."));
        }
        seen = requests.size();
    }

    private static Dialog latestDialog(Class<? extends Dialog> type) throws Exception {
        // Requiring both the type and the showing state keeps an earlier dialog from being picked
        // up.
        await("dialog", () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void run() throws Exception {
        StubServer.start();
        // Requests made before this run are skipped.
        seen = StubServer.requests().size();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdManager.initialize(activity);
        UserConfig config = new UserConfig();
        config.setAppId("example-app");
        config.setOpenSplashWindow(true);
        config.setOpenPushNotification(true);
        config.setOpenHotApps(true);
        AdManager.setUserConfig(config);
        AdManager.setAdListener(printer(AdListener.class));
        LorviRen lorviRen = new LorviRen(activity);
        lorviRen.registerQuitActionListener(printer(IQuitAdActionListener.class));

        System.out.println("requestAds():");
        lorviRen.requestAds();
        // Waits until spec 2 is present and no spec sync is still running before printing spec 1.
        await("specs", () -> AdManager.getSpec(2) != null && !LorviRen.isSyncingSpec());
        System.out.println("  splash spec " + AdManager.getSpec(1).asString());
        printRequests();

        System.out.println("showSplashWindow(true), then a tap on the ad:");
        lorviRen.showSplashWindow(true);
        Dialog splash = latestDialog(SplashWindow.class);
        await("impression", () -> StubServer.requests().stream().anyMatch(r -> r.contains("/impr?")));
        // Clicks the first ImageView found in the splash window's view tree.
        views(splash.getWindow().getDecorView(), android.widget.ImageView.class).get(0).performClick();
        // Waits for both a started activity and the splash window to close.
        await("target opened", () -> shadowOf(activity).peekNextStartedActivity() != null && !splash.isShowing());
        System.out.println("  opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        printRequests();

        System.out.println("showQuitDialog(\"Quit\", \"Open\", \"More\") with the cached splash ad, then Quit:");
        lorviRen.showQuitDialog("Quit", "Open", "More");
        Dialog quit = latestDialog(QuitAdDialog.class);
        List<Button> buttons = views(quit.getWindow().getDecorView(), Button.class);
        System.out.println("  buttons " + buttons.get(0).getText() + " | " + buttons.get(1).getText() + " | " + buttons.get(2).getText());
        // Clicks the first of the three buttons found in the dialog's view tree.
        buttons.get(0).performClick();
        printRequests();

        System.out.println("showPushNotification(), then a tap on the notification:");
        lorviRen.showPushNotification();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1001.
        await("notification", () -> shadowOf(nm).getNotification(1001) != null);
        Notification notification = shadowOf(nm).getNotification(1001);
        System.out.println("  notification: " + shadowOf(notification).getContentTitle() + " - " + shadowOf(notification).getContentText());
        // The PendingIntent of the next alarm scheduled in AlarmManager, whose target component is
        // printed.
        PendingIntent alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
        System.out.println("  alarm to " + shadowOf(alarm).getSavedIntent().getComponent().getShortClassName());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Robolectric only records started activities without launching them, so the recorded tap
        // Intent is used to build PushAdsActivity here.
        PushAdsActivity pushAds = Robolectric.buildActivity(PushAdsActivity.class, tap).setup().get();
        System.out.println("  PushAdsActivity opened " + shadowOf(pushAds).getNextStartedActivity().getDataString().replaceAll("&.*", "&..."));
        printRequests();

        System.out.println("showHotApps():");
        lorviRen.showHotApps();
        await("hot apps started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        HotAppsActivity hotApps = Robolectric.buildActivity(HotAppsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = views(hotApps.getWindow().getDecorView(), ListView.class).get(0);
        // Waits until exactly three requests containing "/ads/4" have reached the server.
        await("icons", () -> StubServer.requests().stream().filter(r -> r.contains("/ads/4")).count() == 3);
        List<TextView> texts = views(list, TextView.class);
        for (int row = 0; row < list.getChildCount(); row++) {
            // Assumes each row contributes two TextViews in order, so row 1 reads texts 2 and 3.
            System.out.println("  row: " + texts.get(2 * row).getText() + " - " + texts.get(2 * row + 1).getText());
        }
        shadowOf(Looper.getMainLooper()).idle();
        printRequests();

        System.out.println("ZTracker: trackEvent(\"game\", \"level\", \"forest\", 3), then dispatch():");
        ZTracker.init(activity);
        ZTracker.getInstance().trackEvent("game", "level", "forest", 3);
        // Waits until the tracking database holds exactly four rows after the single trackEvent
        // call.
        await("rows recorded", () -> TrackDbHelper.getInstance().selectAll(100).getCount() == 4);
        ZTracker.getInstance().dispatch();
        // Waits for at least four events on the server before printing them all.
        await("events uploaded", () -> StubServer.events().size() >= 4);
        StubServer.events().forEach(event -> System.out.println("  logs event " + event));
        ZTracker.getInstance().stop();
    }
}
