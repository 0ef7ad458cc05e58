/*
 * The game activity, which sets up the pieces that the renderer and the native engine call back
 * into. onCreate has to run first: it records sInstance and opens the pose database, and it
 * creates render, which resThread and the lifecycle methods use. mHandler turns numeric what codes
 * into main-thread actions such as leaderboards, sharing, showing or placing the ad layout, store
 * links, dialogs and counters. Methods meant for the engine return 1 or 0 in place of booleans.
 * Game values and the play timer are stored in the "game_data" preferences, and the music players
 * are released in onDestroy.
 */
package net.ixsafen.forever;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.analytics.util.ApkUtil;
import com.easy.remove.ads.RemoveAdsUtil;
import com.king.of.sex.phoenix.ConfigManager;
import com.king.of.sex.utils.SharedPreferencesUtils;
import com.mopub.mobileads.R;
import com.openfeint.api.OpenFeint;

/*
 * The game screen: a GLSurfaceView whose renderer drives the native engine, and the
 * services the engine asks for through MyRender (sounds, data, pose images, mHandler requests).
 */
public class MyActivity extends Activity {

	/**
	 * The preference file behind setIntData, setLongData and the timer.
	 */
	private static final String PREF_FILE_NAME = "game_data";
	private static final String KEY_TIMER = "timer";
	// the app promoted by linkToApp, hasInstallApp and the download dialog, as in EulaActivity
	private static final String PROMOTE_DEST_APP_PACKAGE_NAME = "com.et.easy.download";
	// the paid version is this package with ".paid"
	private static final String PAID_PACKAGE_SUFFIX = ".paid";
	// while ads are on, the game lets the player go this many times, then asks to remove ads
	private static final int FREE_GO_COUNT = 10;
	// ad position: 0 puts the ads at the top, any other value at the bottom
	private static final int AD_POS_TOP = 0;
	// R.raw in R's order: the engine plays them by index
	private static final int[] MUSIC = { R.raw.drumloop, R.raw.ending, R.raw.holycrap,
			R.raw.imsquirting, R.raw.juicy, R.raw.man, R.raw.miss, R.raw.mmmah, R.raw.ohyeah,
			R.raw.pleasuringher, R.raw.reallyjuicy, R.raw.satify, R.raw.wow };

	static {
		// Loaded when the class is initialized, before any onCreate, so the engine's native code
		// is present before the renderer exists; if the library is missing, loading the class
		// fails.
		System.loadLibrary("engine");
	}

	/**
	 * Set by each onCreate and left unchanged by onDestroy.
	 */
	private static MyActivity sInstance;

	public MyRender render;
	/**
	 * Indexed like MUSIC and filled by loadMusic; an entry stays null when MediaPlayer.create
	 * returns null.
	 */
	public MediaPlayer[] musicPlayer = new MediaPlayer[MUSIC.length];
	public SQLiteDatabase myDatabase;
	public PoseDatabaseProvider databaseProvider = new PoseDatabaseProvider();

	private GLSurfaceView glView;
	private View adLayout;
	private ProgressDialog loadView;
	private long timerStart;
	// the engine shows the first pose itself; the prefetch goes on from the next
	private int nextPoseId = 2;

	// Prefetches the next pose set into the back buffers whenever the renderer asks for it.
	public Thread resThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (!isFinishing()) {
				if (render.startLoadRes) {
					// The flag is cleared before the load starts, so a request made during the
					// load is seen on the next pass and triggers another load.
					render.startLoadRes = false;
					render.loadBackSuccess = render.resManager.loadResUseURL(nextPoseId, true);
					long lastPoseId = DatabaseUtils.longForQuery(myDatabase,
							"SELECT MAX(poseId) FROM pose_image", null);
					// Wraps around to the first pose: with a highest poseId of 5, the sequence
					// runs 2, 3, 4, 5, 1, 2.
					nextPoseId = nextPoseId < lastPoseId ? nextPoseId + 1 : 1;
				}
				try {
					// The thread polls every 100 ms and ends when the activity finishes or the
					// thread is interrupted.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	});

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes without a case, such as 16, are ignored; code 2 passes arg1 and arg2 on to
			// submitScore, and code 10 reads arg1 as the ad position.
			switch (msg.what) {
			case 0:
				OpenFeint.showLeaderboard(MyActivity.this);
				break;
			case 1:
				OpenFeint.showAchievements(MyActivity.this);
				break;
			case 2:
				OpenFeint.submitScore(msg.arg1, msg.arg2);
				break;
			case 3:
				OpenFeint.unlockAchievement(msg.arg1);
				break;
			case 4:
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
				startActivity(Intent.createChooser(share, getString(R.string.share_title)));
				break;
			case 5:
				// Ads reappear only while they are enabled and have not been removed, whereas code
				// 6 hides them unconditionally.
				if (SharedPreferencesUtils.isEnableAds(MyActivity.this)
						&& !RemoveAdsUtil.isRemoveAds(MyActivity.this)) {
					adLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 6:
				adLayout.setVisibility(View.GONE);
				break;
			case 7:
				openMarket(getPackageName() + PAID_PACKAGE_SUFFIX);
				break;
			case 8:
				ConfigManager.getInstance().saveIsRate(true);
				openMarket(getPackageName());
				break;
			case 9:
				OpenFeint.initialize(MyActivity.this);
				break;
			case 10:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
				// Both rules are set on each call, and a value of 0 removes a rule, so an earlier
				// position never stays in effect: arg1 0 aligns the ads to the top, and arg1 1
				// aligns them to the bottom.
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, msg.arg1 == AD_POS_TOP ? RelativeLayout.TRUE : 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, msg.arg1 == AD_POS_TOP ? 0 : RelativeLayout.TRUE);
				adLayout.setLayoutParams(params);
				break;
			case 11:
				openMarket(PROMOTE_DEST_APP_PACKAGE_NAME);
				break;
			case 12:
				loadView.show();
				break;
			case 13:
				loadView.dismiss();
				break;
			case 14:
				new AlertDialog.Builder(MyActivity.this)
						.setTitle(R.string.dlg_download_title)
						.setMessage(R.string.dlg_download_msg)
						.setPositiveButton(R.string.dlg_download_pos_btn,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										openMarket(PROMOTE_DEST_APP_PACKAGE_NAME);
									}
								})
						.setNegativeButton(R.string.cancel, null).show();
				break;
			case 15:
				// The go count read by isEnableGo.
				SharedPreferencesUtils.setGameGoCount(MyActivity.this,
						SharedPreferencesUtils.getGameGoCount(MyActivity.this) + 1);
				break;
			case 17:
				SharedPreferencesUtils.setDlgShowCount(MyActivity.this,
						SharedPreferencesUtils.getDlgShowCount(MyActivity.this) + 1);
				// Records the week from getWeek alongside the incremented dialog count before
				// opening RemoveAdsActivity.
				SharedPreferencesUtils.setDlgShowDate(MyActivity.this, SharedPreferencesUtils.getWeek());
				startActivity(new Intent(MyActivity.this, RemoveAdsActivity.class));
				break;
			}
		}
	};

	public static MyActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		ConfigManager.init(this);
		myDatabase = databaseProvider.createDatabase(getApplicationContext());
		setContentView(R.layout.main);
		adLayout = findViewById(R.id.layout_ad);
		loadView = new ProgressDialog(this);
		loadView.setMessage(getString(R.string.loading));
		render = new MyRender();
		glView = new GLSurfaceView(this);
		glView.setRenderer(render);
		((ViewGroup) findViewById(R.id.layout_main)).addView(glView, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GLSurfaceView requires its host activity to forward onResume and onPause to it.
		glView.onResume();
	}

	@Override
	protected void onPause() {
		for (int i = 0; i < musicPlayer.length; i++) {
			render.pauseMusic(i);
		}
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < musicPlayer.length; i++) {
			// Entries can be null, either because loadMusic never ran or because creating a player
			// failed.
			if (musicPlayer[i] != null) {
				musicPlayer[i].release();
				musicPlayer[i] = null;
			}
		}
		myDatabase.close();
		super.onDestroy();
	}

	public void loadMusic() {
		for (int i = 0; i < MUSIC.length; i++) {
			musicPlayer[i] = MediaPlayer.create(this, MUSIC[i]);
		}
		// Only the first track, drumloop, is set to loop.
		if (musicPlayer[0] != null) {
			musicPlayer[0].setLooping(true);
		}
	}

	public int isEnableGo() {
		// With ads enabled, a go count of 10 or more returns 0; with ads disabled, the result is
		// always 1.
		if (SharedPreferencesUtils.isEnableAds(this)
				&& SharedPreferencesUtils.getGameGoCount(this) >= FREE_GO_COUNT) {
			return 0;
		}
		return 1;
	}

	public int hasInstallApp() {
		return ApkUtil.isInstalled(this, PROMOTE_DEST_APP_PACKAGE_NAME) ? 1 : 0;
	}

	public void vibrate() {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
	}

	private SharedPreferences getData() {
		return getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public void setIntData(String key, int intData) {
		getData().edit().putInt(key, intData).commit();
	}

	public int getIntData(String key) {
		// A missing key reads as 0.
		return getData().getInt(key, 0);
	}

	public void setLongData(String key, long longData) {
		getData().edit().putLong(key, longData).commit();
	}

	public long getLongData(String key) {
		return getData().getLong(key, 0);
	}

	// The game timer: the time played, kept under the long data key "timer" while it runs.
	public void pauseTimer() {
		// A timerStart of 0 means the timer is stopped, so a second pause adds nothing. For
		// example, a stored 60000 with 5000 ms played since the last resume becomes 65000. Calling
		// resumeTimer again before pausing restarts the count from that moment.
		if (timerStart != 0) {
			setLongData(KEY_TIMER, getLongData(KEY_TIMER) + System.currentTimeMillis() - timerStart);
			timerStart = 0;
		}
	}

	public void resumeTimer() {
		timerStart = System.currentTimeMillis();
	}

	private void openMarket(String packageName) {
		try {
			// Opens the store page for the package; if no app handles market: links, the
			// ActivityNotFoundException is printed and nothing happens.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
