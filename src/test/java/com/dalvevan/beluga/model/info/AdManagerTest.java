/*
 * Tests AdManager's spec parsing, its show cap per period and the choice among ads. setUp
 * initializes AdManager with the application, removes any listener and sets a user config with
 * splash and push on, which the spec tests rely on. ADS holds two splash ads: 11 has weight 1 and
 * priority 1, and 12 has weight 3 and priority 5. The selection tests pass them to an AdStore with
 * a given mode, or to an AdInfoSelector whose random draw is fixed.
 */
package com.dalvevan.beluga.model.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.spec.PushNotificationSpec;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.model.spec.Spec;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private static final String ADS = "[{\"id\":11,\"weight\":1,\"priority\":1,\"pn\":\"com.example.splash.one\"},"
            + "{\"id\":12,\"weight\":3,\"priority\":5,\"pn\":\"com.example.splash.two\"}]";

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AdManager.initialize(context);
        AdManager.setAdListener(null);
        setUserConfig(true);
    }

    /**
     * With openPush false, a later updateAdsSpec keeps type 2 only as a spec whose ad type reads
     * 0.
     */
    private static void setUserConfig(boolean openPush) {
        UserConfig config = new UserConfig();
        config.setOpenSplashWindow(true);
        config.setOpenPushNotification(openPush);
        AdManager.setUserConfig(config);
    }

    private static AdInfo select(int mode) {
        // The spec carries only ad_type and mode, so select(1) and select(2) differ in mode alone.
        return new AdStore(RuntimeEnvironment.getApplication(), ADS, SplashWindowSpec.parse("{\"ad_type\":1,\"mode\":" + mode + "}"))
                .selectAd();
    }

    // Mode 3 with the random draw fixed: the weights 1 and 3 share the draws 0..3.
    private static AdInfo selectByWeight(int draw) {
        // The anonymous subclass overrides nextInt so the draw is fixed, and it checks that the
        // total weight passed in is 1 + 3 = 4.
        return new AdInfoSelector(new AdInfoParseFactory(1, ADS).parseAdInfoList(), 3) {
            @Override
            protected int nextInt(int totalWeight) {
                assertEquals(4, totalWeight);
                return draw;
            }
        }.selectAdInfo();
    }

    @Test
    public void specsAreParsedAndTheCapCountsTheShowsOfAPeriod() {
        // Type 4 has no day or mode, yet the whole list still parses to true.
        assertTrue(AdManager.updateAdsSpec("[{\"ad_type\":1,\"day\":1,\"times\":2,\"mode\":2},"
                + "{\"ad_type\":2,\"day\":3,\"times\":6,\"push_times\":1},{\"ad_type\":4,\"times\":200}]"));
        Spec splash = AdManager.getSpec(1);
        assertEquals(1, splash.getAdType());
        assertEquals(2, splash.getSelectionMode());
        PushNotificationSpec push = (PushNotificationSpec) AdManager.getSpec(2);
        assertEquals(3, push.getDays());
        assertEquals(6, push.getTimes());
        assertEquals(1, push.getPushTimes());
        // The push spec gives no mode and reads back as selection mode 1.
        assertEquals(1, push.getSelectionMode());

        // Splash spec allows times 2 per day 1: before any show it is due, after two saved shows
        // it is not.
        assertTrue(AdManager.isNeedToShowSplashWindow(splash));
        PreferencesHelper.saveShowTimes(context, 1, 2);
        assertFalse(AdManager.isNeedToShowSplashWindow(splash));
        // Moving the period start back one day plus one second opens a new period, so the splash
        // is due again and the count resets to 0.
        PreferencesHelper.savePeriodBeginTime(context, 1, System.currentTimeMillis() - AdManager.DAY_MILLSIECOND - 1000);
        assertTrue(AdManager.isNeedToShowSplashWindow(splash));
        assertEquals(0, PreferencesHelper.getShowTimes(context, 1));
        // a last-show time kept for the same type leaves the count alone
        PreferencesHelper.saveLastShowTime(context, 1, System.currentTimeMillis());
        assertEquals(0, PreferencesHelper.getShowTimes(context, 1));

        // a type the user config leaves out is kept as a disabled spec
        setUserConfig(false);
        AdManager.updateAdsSpec("[{\"ad_type\":2,\"day\":3,\"times\":6}]");
        assertEquals(0, AdManager.getSpec(2).getAdType());
    }

    @Test
    public void theSpecsModeSelectsTheFirstTheHighestPriorityOrByWeight() {
        // Mode 1 takes the first listed ad (11); mode 2 takes the highest priority (12, priority 5
        // over 1).
        assertEquals("11", select(1).getId());
        assertEquals("12", select(2).getId());
        // Draw 0 falls in ad 11's one slot; draws 1 to 3 fall in ad 12's three slots.
        assertEquals("11", selectByWeight(0).getId());
        assertEquals("12", selectByWeight(1).getId());
        assertEquals("12", selectByWeight(3).getId());
    }

    @Test
    public void anAdWhosePackageIsInstalledIsLeftOutAndTheLocalListDropped() {
        // A local list is stored first so the test can see it emptied once an installed ad is
        // filtered out.
        AdManager.saveLocalAdInfo(context, 1, ADS);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.splash.one";
        shadowOf(context.getPackageManager()).installPackage(installed);

        ArrayList<AdInfo> available = AdManager.getAvailableAdInfos(1, ADS);
        assertEquals(1, available.size());
        assertEquals("12", available.get(0).getId());
        // With one ad filtered out, the stored local list is expected to become the empty string.
        assertEquals("", AdManager.getLocalAdInfo(context, 1));
    }
}
