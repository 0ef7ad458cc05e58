/*
 * Wraps Environment's external storage calls. The static block looks up the hidden Environment
 * methods getPhoneStorageDirectory and getPhoneStorageState through reflection. If both are found,
 * the directory and state calls switch to them only while the real external state is "removed".
 * Otherwise every call goes straight to Environment.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 外部存储被移除时, 通过反射回退到手机内置存储
 */
public class StorageUtil {

	private static boolean reflectionAvailable = false;

	private static Method getPhoneStorageDirectoryMethod;
	private static Method getPhoneStorageStateMethod;
	static {
		try {
			getPhoneStorageDirectoryMethod = Environment.class.getDeclaredMethod("getPhoneStorageDirectory");
			getPhoneStorageDirectoryMethod.setAccessible(true);
			getPhoneStorageStateMethod = Environment.class.getDeclaredMethod("getPhoneStorageState");
			getPhoneStorageStateMethod.setAccessible(true);
			// Set only after both lookups succeed; any exception leaves it false, and the public
			// methods then behave as plain Environment calls.
			reflectionAvailable = true;
		} catch (Exception e) {
		}
	}

	public static File getExternalStorageDirectory() {
		if (!reflectionAvailable) {
			return Environment.getExternalStorageDirectory();
		} else if ("removed".equals(Environment.getExternalStorageState())) {
			// Can return null when the reflected call throws, so callers must handle a null
			// directory.
			return reflectStorageDirectory();
		} else {
			return Environment.getExternalStorageDirectory();
		}
	}

	public static String getExternalStorageState() {
		if (!reflectionAvailable) {
			return Environment.getExternalStorageState();
		} else if ("removed".equals(Environment.getExternalStorageState())) {
			return reflectStorageState();
		} else {
			return Environment.getExternalStorageState();
		}
	}

	private static String reflectStorageState() {
		String state = Environment.MEDIA_REMOVED;
		try {
			if (reflectionAvailable) {
				state = (String) getPhoneStorageStateMethod.invoke(null);
			}
		} catch (Exception e) {
		}

		// Falls back to MEDIA_REMOVED when the reflected call fails, so isExternalStorageAvailable
		// then reports false.
		return state;
	}

	private static File reflectStorageDirectory() {
		File file = null;
		try {
			if (reflectionAvailable) {
				file = (File) getPhoneStorageDirectoryMethod.invoke(null);
			}
		} catch (Exception e) {
		}

		return file;
	}

	/**
	 * 判断Sdcard是否准备好能够使用
	 */
	public static final boolean isExternalStorageAvailable() {
		// True only for MEDIA_MOUNTED, which excludes read-only and shared states.
		return Environment.MEDIA_MOUNTED.equals(StorageUtil.getExternalStorageState());
	}

	/**
	 * 发送媒体扫描广播, 让系统重新扫描SD卡
	 */
	public static void scanSdCard(Context context) {
		// A null context makes this do nothing.
		if (context != null) {
			// Uses Environment directly, so it scans the real external path even when the phone
			// storage fallback is in use.
			String sdcardDir = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath();
			Uri data = Uri.parse(sdcardDir);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
		}
	}
}
