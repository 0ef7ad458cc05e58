/*
 * Drives MyActivity through its MyRender bridge under Robolectric by calling render methods
 * directly. It checks their effects on Android: started intents, dialogs, view visibility and
 * layout rules, media players, the vibrator, shared preferences and the database. A fresh activity
 * is set up before each test and torn down after it. UI effects are checked only after idle() has
 * run the main looper. The OpenFeint stub and StubServer stand in for the remote services, and the
 * last test needs StubServer bound on localhost.
 */
package net.ixsafen.forever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;

import com.easy.remove.ads.SdcardRemoveAdStore;
import com.king.of.sex.phoenix.ConfigManager;
import com.king.of.sex.utils.SharedPreferencesUtils;
import com.mopub.mobileads.R;
import com.openfeint.api.OpenFeint;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	/**
	 * A GL10 whose every call does nothing and returns null, so the renderer's surface and frame
	 * callbacks can run without a real GL context.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (p, m, a) -> null);

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MyActivity> controller;
	private MyActivity activity;

	@Before
	public void startGame() {
		// Gives every media data source a 100 ms duration and no preparation delay; the shadow
		// player rejects data sources it has no info for, so loading music would fail without
		// this.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// setup() takes the activity through create, start and resume, so the render field and the
		// layout exist when each test begins.
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void endGame() {
		// A test may already have finished the activity, as the exitGame test does, and then the
		// finish call is skipped.
		if (!activity.isFinishing()) {
			activity.finish();
		}
		controller.pause().stop().destroy();
	}

	private void idle() {
		// Runs the tasks posted to the main looper so far; every render call whose UI effect is
		// checked is followed by this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Explicit intents give the started class name, while the market links give their data URI
		// instead.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	@Test
	public void framesDriveTheEngineUntilExitGameAndItsCallbacksServeIt() throws Exception {
		MyRender render = activity.render;
		assertEquals(activity, MyActivity.getInstance());
		render.onSurfaceCreated(GL, null);
		render.onSurfaceChanged(GL, 480, 800);
		// Two frames after the surface is set up leave the activity running; only the exitGame
		// call below ends it.
		render.onDrawFrame(GL);
		render.onDrawFrame(GL);
		assertFalse(activity.isFinishing());

		InputStream asset = activity.getAssets().open("declare.txt");
		assertArrayEquals(asset.readAllBytes(), render.readFile("declare.txt"));
		render.setIntData("level", 7);
		// 1L << 40 is 1099511627776, beyond int range, so reading it back checks that the full
		// long is kept.
		render.setLongData("best", 1L << 40);
		assertTrue(render.getRandomInt() >= 0);

		render.exitGame();
		render.onDrawFrame(GL);
		assertTrue(activity.isFinishing());
		// the engine is torn down: a frame drawn before the screen goes runs it no more (no second deinit and finish)
		shadowOf(activity).resetIsFinishing();
		render.onDrawFrame(GL);
		assertFalse(activity.isFinishing());

		// A second activity reads back the level and best values the first one stored, so they
		// outlive the instance that wrote them.
		MyActivity again = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(7, again.render.getIntData("level"));
		assertEquals(1L << 40, again.render.getLongData("best"));
		again.finish();
	}

	@Test
	public void soundsPlayPauseAndVibrate() {
		activity.loadMusic();
		MyRender render = activity.render;
		// loadMusic fills players 0 to 12; index 0 is the only one checked for looping.
		for (int i = 0; i < 13; i++) {
			assertNotNull(activity.musicPlayer[i]);
		}
		assertTrue(activity.musicPlayer[0].isLooping());
		render.playMusic(3, 0, 0);
		assertEquals(1, render.isPlaying(3));
		assertEquals(0, render.isPlaying(4));
		render.pauseMusic(3);
		assertEquals(0, render.isPlaying(3));
		// Index 13 is past the 13 players and reads as not playing instead of throwing.
		assertEquals(0, render.isPlaying(13));

		render.vibrate();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void engineRequestsOpenTheirScreens() {
		MyRender render = activity.render;
		render.showShare();
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share request goes through a chooser; the real share intent is its EXTRA_INTENT and
		// carries the R.string.share text.
		assertEquals(activity.getString(R.string.share), share.getStringExtra(Intent.EXTRA_TEXT));

		render.rate();
		idle();
		assertEquals("market://details?id=" + app.getPackageName(), nextStarted());
		// Rating also records in ConfigManager that the user has rated.
		assertTrue(ConfigManager.getInstance().isRate());

		render.linkPaid();
		idle();
		assertEquals("market://details?id=" + app.getPackageName() + ".paid", nextStarted());

		// hasInstallApp answers 0 or 1 for whether com.et.easy.download is installed; the shadow
		// package manager installs it below to flip the answer.
		assertEquals(0, render.hasInstallApp());
		render.linkToApp();
		idle();
		assertEquals("market://details?id=com.et.easy.download", nextStarted());
		PackageInfo promoted = new PackageInfo();
		promoted.packageName = "com.et.easy.download";
		shadowOf(app.getPackageManager()).installPackage(promoted);
		assertEquals(1, render.hasInstallApp());

		render.popDownloadDialog();
		idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dlg_download_title), shadowOf(download).getTitle());
		// The positive button leads to the same market page as linkToApp.
		download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.et.easy.download", nextStarted());

		render.showLoadView();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		render.hideLoadView();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void adContainerShowsOnlyWhileAdsAreOnAndMoves() {
		MyRender render = activity.render;
		View ad = activity.findViewById(R.id.layout_ad);
		render.showAd();
		idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
		render.setAdPos(0);
		idle();
		// The params are fetched once, so the check after setAdPos(1) holds only if this same
		// LayoutParams object has its top rule cleared.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		// Position 0 aligns the ad to the top of the parent and sets no bottom rule.
		assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		render.setAdPos(1);
		idle();
		assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		render.hideAd();
		idle();
		assertEquals(View.GONE, ad.getVisibility());

		// With ads disabled in preferences, showAd leaves the container gone.
		SharedPreferencesUtils.setIsEnableAds(activity, false);
		render.showAd();
		idle();
		assertEquals(View.GONE, ad.getVisibility());

		// ads also stay off once the remove-ads reward's package is installed
		SharedPreferencesUtils.setIsEnableAds(activity, true);
		// External storage is mounted before the remove-ads store is written, and the test sets
		// the cached package, the install flag and the install together.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SdcardRemoveAdStore.saveCachedRemoveAdsSpec("com.trustgo.mobile.security");
		SdcardRemoveAdStore.setRemoveAdsInstallFlag(true);
		PackageInfo promoted = new PackageInfo();
		promoted.packageName = "com.trustgo.mobile.security";
		shadowOf(app.getPackageManager()).installPackage(promoted);
		render.showAd();
		idle();
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void goCounterLimitsFreePlayAndThePromptCountsItself() {
		MyRender render = activity.render;
		for (int i = 0; i < 10; i++) {
			// Play is allowed for the first 10 counted goes while ads are on, and the eleventh
			// check returns 0.
			assertEquals(1, render.isEnableGo());
			render.countGoNum();
			idle();
		}
		assertEquals(10, SharedPreferencesUtils.getGameGoCount(activity));
		assertEquals(0, render.isEnableGo());

		render.showDlg();
		idle();
		// The prompt opens RemoveAdsActivity and records itself as one show, dated with today's
		// week value.
		assertEquals(RemoveAdsActivity.class.getName(), nextStarted());
		assertEquals(1, SharedPreferencesUtils.getDlgShowCount(activity));
		assertEquals(SharedPreferencesUtils.getWeek(), SharedPreferencesUtils.getDlgShowDate(activity));

		SharedPreferencesUtils.setIsEnableAds(activity, false);
		// Disabling ads lifts the limit even with 10 goes counted.
		assertEquals(1, render.isEnableGo());
	}

	@Test
	public void leaderboardAndAchievementsGoThroughTheService() {
		MyRender render = activity.render;
		render.initOpenfeint();
		render.commitLeaderboard("2", 1500);
		// The stub keeps only the best score per board, so the lower 900 is dropped and the
		// leaderboard shows 1500 for board 2.
		render.commitLeaderboard("2", 900);
		render.commitAchivement("7");
		// Initialisation, submissions and unlocks are checked only after the looper runs, so they
		// are expected to pass through the main thread.
		idle();
		assertTrue(OpenFeint.initialized);
		render.showLeaderboard();
		idle();
		assertEquals("Leaderboard 2: 1500\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		render.showAchevement();
		idle();
		assertEquals("Achievement 7 unlocked\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void timerCountsOnlyWhileRunning() throws Exception {
		MyRender render = activity.render;
		render.pauseTimer();
		assertEquals(0, render.getLongData("timer"));
		render.resmueTimer();
		// The timer must count at least the 20 ms slept while it was running.
		Thread.sleep(20);
		render.pauseTimer();
		long played = render.getLongData("timer");
		assertTrue(played >= 20);
		Thread.sleep(20);
		// A second pause adds nothing for the 20 ms spent paused.
		render.pauseTimer();
		assertEquals(played, render.getLongData("timer"));
	}

	@Test
	public void poseImagesDownloadAndTheNextSetIsPrefetched() throws Exception {
		StubServer.start();
		MyRender render = activity.render;
		render.loadResUseURL(1);
		// bmpSize holds the width and height of the three images in turn: 4x6, 8x8 and 5x3.
		assertArrayEquals(new int[] { 4, 6, 8, 8, 5, 3 }, render.bmpSize);
		// Each pixel takes 4 bytes, e.g. 4 * 6 * 4 = 96 for the first image.
		assertEquals(4 * 6 * 4, render.nativeData0.length);
		assertEquals(8 * 8 * 4, render.nativeData1.length);
		assertEquals(5 * 3 * 4, render.nativeData2.length);
		// getBmpHeight(1) reads the second pair's height, 8.
		assertEquals(8, render.getBmpHeight(1));

		// an image the host lacks leaves the shown set as it was
		for (int i = 0; i < 3; i++) {
			// Three rows for pose 4, one per image slot, all with the same URL.
			activity.myDatabase.execSQL("INSERT INTO pose_image (poseId, url) VALUES (4, 'http://img.poses.example/pose/4/0.png')");
		}
		render.loadResUseURL(4);
		assertArrayEquals(new int[] { 4, 6, 8, 8, 5, 3 }, render.bmpSize);

		render.startResThread();
		// Waits up to 200 * 50 ms = 10 s for the background thread to set loadBackSuccess.
		for (int i = 0; i < 200 && !render.loadBackSuccess; i++) {
			Thread.sleep(50);
		}
		// changeRes(1) returns 1 and swaps in the prefetched set of 6x4, 7x7 and 3x5, so the
		// middle image is now 7 * 7 * 4 = 196 bytes.
		assertEquals(1, render.changeRes(1));
		assertArrayEquals(new int[] { 6, 4, 7, 7, 3, 5 }, render.bmpSize);
		assertEquals(7 * 7 * 4, render.nativeData1.length);
		// Called again with no new load in between, it returns 0.
		assertEquals(0, render.changeRes(1));
	}
}
