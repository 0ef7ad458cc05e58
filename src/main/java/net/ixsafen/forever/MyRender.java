/*
 * Connects an OpenGL surface to a native game engine and gives that engine a bridge to the
 * activity. onDrawFrame calls nativeInit once with the window size and files directory, passes on
 * focus regain after the surface is recreated, and calls nativeUpdate each frame until it returns
 * false or exitApp is set; it then calls nativeDeinit and finishes the activity. Most other public
 * methods post numbered messages to the activity's handler or forward storage, timer, audio and
 * asset calls to it. ResourceManager fills the image buffers, either the front nativeData/bmpSize
 * fields or the back_ fields, and changeRes swaps the back ones in once loadBackSuccess is set.
 */
package net.ixsafen.forever;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRender implements GLSurfaceView.Renderer {

	/**
	 * Activity singleton taken in setWindowSizeParameter; every bridge method below goes through
	 * it.
	 */
	private MyActivity myActivity;

	/**
	 * Holds the shorter display side, while windowHeight holds the longer, so the engine always
	 * gets a portrait-ordered size.
	 */
	private int windowWidth;
	private int windowHeight;

	/**
	 * Becomes true after the first nativeInit; until then a surface creation is the first one and
	 * does not count as a focus regain.
	 */
	private boolean initiated = false;
	/**
	 * Set by onSurfaceCreated after init and cleared by the next frame once nativeGainFocuse has
	 * run.
	 */
	private boolean gainFocuse = false ;
	public boolean exitApp = false;
	/**
	 * Once true, every later frame returns at once, so nativeDeinit and finish run only one time.
	 */
	private boolean deinited = false;
	
	/**
	 * Marks the back_ buffers as complete; changeRes consumes it.
	 */
	public boolean loadBackSuccess = false;
	public boolean startLoadRes = false;

	private Random random;
	public ResourceManager resManager;
	/**
	 * Width/height pairs for three images: indices 0-1 are image 0, 2-3 image 1, and 4-5 image 2.
	 */
	public int[] bmpSize;
	public int[] back_bmpSize;
	public byte[] nativeData0;
	public byte[] nativeData1;
	public byte[] nativeData2;
	public byte[] back_nativeData0;
	public byte[] back_nativeData1;
	public byte[] back_nativeData2;

	/**
	 * Must run after MyActivity has registered its instance, because setWindowSizeParameter and
	 * the ResourceManager constructor both read it.
	 */
	public MyRender() {
		setWindowSizeParameter();
		random = new Random();
		resManager = new ResourceManager();
		bmpSize = new int[6];
		back_bmpSize = new int[6];
	}

	int getWindowWidth() {
		return windowWidth;
	}

	int getWindowHeight() {
		return windowHeight;
	}

	private void setWindowSizeParameter() {
		myActivity = MyActivity.getInstance();
		WindowManager wm = myActivity.getWindowManager();
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		// A display reported as 1280x720 gives windowWidth 720 and windowHeight 1280.
		windowWidth = width < height ? width : height;
		windowHeight = width > height ? width : height;
	}

	/**
	 * Returns true on the first network whose state is CONNECTED, and false when the service or
	 * its network list is null.
	 */
	public static boolean isNetworkAvailable(Context applicationContext) {
		ConnectivityManager connectivity = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void exitGame() {
		exitApp = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Creation also happens when the GL context is rebuilt; only creations after init are
		// flagged, so the engine hears of the regain on the next frame.
		if (initiated) {
			gainFocuse = true ;
		}

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (deinited) {
			return;
		}
		// Init happens on the first frame rather than in the constructor, so it runs on the GL
		// thread with a current context.
		if (!initiated) {
			File fp = myActivity.getFilesDir();
			String filesDir = fp.getAbsolutePath();
			nativeInit(MyRender.this, windowWidth, windowHeight, filesDir);
			initiated = true;
		}

		if (gainFocuse == true) {
			nativeGainFocuse();
			gainFocuse = false ;
		}
		
		// A false from nativeUpdate and an exitGame call end the game the same way.
		if (nativeUpdate() == false || exitApp == true) {
			nativeDeinit();
			deinited = true;
			myActivity.finish();
		}

	}

	public int isEnableGo() {
		return myActivity.isEnableGo();
	}

	/**
	 * Each of these posting methods sends a Message with a fixed what code; what the code does is
	 * decided by the activity's handler.
	 */
	public void countGoNum() {
		Message msg = new Message();
		msg.what = 15;
		myActivity.mHandler.sendMessage(msg);
	}

	public void showDlg() {

		Message msg = new Message();
		msg.what = 17;
		myActivity.mHandler.sendMessage(msg);

	}

	public void onSurfaceLost() {
	}

	/**
	 * Music is loaded before resThread starts, and the thread's priority is lowered only after it
	 * has started.
	 */
	public void startResThread() {
		myActivity.loadMusic();
		myActivity.resThread.start();
		myActivity.resThread.setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * A num of 0 only requests a load through startLoadRes and returns 0; any other num swaps in
	 * the back buffers if they are ready and returns 1, or returns 0 if they are not.
	 */
	public int changeRes(int num) {
		if(num == 0) {
			startLoadRes = true;
			return 0;
		}
		if (loadBackSuccess) {
			// Only references are moved, so the front and back fields share the same arrays until
			// the next background load replaces them.
			nativeData0 = back_nativeData0;
			nativeData1 = back_nativeData1;
			nativeData2 = back_nativeData2;
			
			for (int i = 0; i < 6; i++) {
				bmpSize[i] = back_bmpSize[i] ;
			}

			loadBackSuccess = false;
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Loads straight into the front buffers (isbackground false) on the calling thread, then sets
	 * startLoadRes.
	 */
	public void loadResUseURL(int resId) {
		resManager.loadResUseURL(resId, false) ;
		startLoadRes = true ;
	}

	public int getBmpWidth(int res) {
		if(res > 2) {
			return 0 ;
		}
		// The width of image res is at index res*2, so res 1 reads bmpSize[2]; any res above 2
		// yields 0.
		return bmpSize[res * 2];
	}

	public int getBmpHeight(int res) {
		if(res > 2) {
			return 0 ;
		}
		return bmpSize[res * 2 + 1];
	}

	public void rate() {

		Message msg = new Message();
		msg.what = 8;
		myActivity.mHandler.sendMessage(msg);

	}

	public void commitAchivement(String achievementId) {

		Message msg = new Message();
		msg.what = 3;
		// Parses the id as an int for arg1; an id that is not numeric throws
		// NumberFormatException.
		msg.arg1 = Integer.parseInt(achievementId);
		myActivity.mHandler.sendMessage(msg);

	}

	public void commitLeaderboard(String leaderboardId, long score) {

		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = Integer.parseInt(leaderboardId);
		// Keeps only the low 32 bits of score, so a score above Integer.MAX_VALUE wraps.
		msg.arg2 = (int) score;
		myActivity.mHandler.sendMessage(msg);

	}

	public void showAchevement() {

		Message msg = new Message();
		msg.what = 1;
		myActivity.mHandler.sendMessage(msg);

	}

	public void showLeaderboard() {

		Message msg = new Message();
		msg.what = 0;
		myActivity.mHandler.sendMessage(msg);

	}

	public void linkPaid() {

		Message msg = new Message();
		msg.what = 7;
		myActivity.mHandler.sendMessage(msg);

	}

	public void popDownloadDialog() {

		Message msg = new Message();
		msg.what = 14;
		myActivity.mHandler.sendMessage(msg);

	}

	int hasInstallApp() {
		return myActivity.hasInstallApp();
	}

	public void linkToApp() {

		Message msg = new Message();
		msg.what = 11;
		myActivity.mHandler.sendMessage(msg);

	}

	public void showShare() {

		Message msg = new Message();
		msg.what = 4;
		myActivity.mHandler.sendMessage(msg);

	}

	public void initOpenfeint() {

		Message msg = new Message();
		msg.what = 9;
		myActivity.mHandler.sendMessage(msg);

	}

	public void playSound(int i) {
	}

	public void playMusic(int i, int loop, int set) {
		// Only players 0 to 12 are handled; the sound is restarted from the beginning, and player
		// exceptions are swallowed.
		if (i >= 0 && i <= 12) {
			if (myActivity.musicPlayer[i] == null) {
				return;
			}
			try {
				myActivity.musicPlayer[i].seekTo(0);
				myActivity.musicPlayer[i].start();
			} catch (Exception e) {
			}
		}
	}

	public void vibrate() {
		myActivity.vibrate();
	}

	public void pauseMusic(int i) {
		if (i >= 0 && i <= 12) {
			// Returns quietly when the player array or that slot is null, and pauses only when
			// isPlaying reports 1.
			if (myActivity.musicPlayer == null
					|| myActivity.musicPlayer[i] == null) {
				return;
			}
			try {
				if (1 == isPlaying(i)) {
					myActivity.musicPlayer[i].pause();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns 1 for a player in 0-12 that exists and is playing, and 0 in every other case.
	 */
	public int isPlaying(int i) {
		if (i >= 0 && i <= 12) {
			if (myActivity.musicPlayer[i] == null) {
				return 0;
			} else {
				if (myActivity.musicPlayer[i].isPlaying()) {
					return 1;
				} else {
					return 0;
				}
			}
		}
		return 0;
	}

	public void resumeMusic(int i) {
	}

	public void setIntData(String key, int intData) {

		myActivity.setIntData(key, intData);

	}
	
	public void pauseTimer() {
		myActivity.pauseTimer() ;
	}
	
	public void resmueTimer() {
		myActivity.resumeTimer() ;
	}

	public int getIntData(String key) {

		return myActivity.getIntData(key);

	}

	public void setLongData(String key, long longData) {

		myActivity.setLongData(key, longData);

	}

	public long getLongData(String key) {

		return myActivity.getLongData(key);

	}

	public int getRandomInt() {

		// Negative draws are negated, so -5 becomes 5.
		int a = random.nextInt();
		if (a < 0) {
			a = 0 - a;
		}

		return a;

	}

	public void setAdPos(int pos) {

		Message msg = new Message();
		msg.what = 10;
		msg.arg1 = pos;
		myActivity.mHandler.sendMessage(msg);

	}

	public void hideAd() {

		Message msg = new Message();
		msg.what = 6;
		myActivity.mHandler.sendMessage(msg);

	}

	public void showAd() {

		Message msg = new Message();
		msg.what = 5;
		myActivity.mHandler.sendMessage(msg);

	}

	public void showLoadView() {
		Message msg = new Message();
		msg.what = 12;
		myActivity.mHandler.sendMessage(msg);
	}

	public void hideLoadView() {
		Message msg = new Message();
		msg.what = 13;
		myActivity.mHandler.sendMessage(msg);
	}

	/**
	 * Reads the whole asset into a buffer sized by available(). An empty name, an asset with
	 * nothing available, or a failed open returns null.
	 */
	public byte[] readFile(String fileName) {

		InputStream is;

		byte[] buffer = null;

		if (fileName.length() == 0) {
		} else {
			try {
				is = myActivity.getAssets().open(fileName);
				if (is.available() > 0) {

					buffer = new byte[is.available()];
					if (is != null) {
						new DataInputStream(is).readFully(buffer);
					}
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return buffer;

	}

	/**
	 * The renderer itself is handed to the engine, together with the portrait-ordered size and the
	 * files directory path.
	 */
	private native static void nativeInit(MyRender render, int width,
			int height, String filesdir);

	public native static void nativeDeinit();

	private native static boolean nativeUpdate();

	private native static void nativeGainFocuse();

}
