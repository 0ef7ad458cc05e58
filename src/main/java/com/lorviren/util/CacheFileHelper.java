package com.lorviren.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The cache of downloaded files: the file of a url is named by the url's md5 and lies in
 * {@link #CACHE_FILE_DIR} on the external storage.
 */
public class CacheFileHelper {

	private static final String TAG = "CacheFileHelper";
	private static final String CACHE_DIR_NAME = "lorviren";

	public static String CACHE_FILE_DIR;

	public static void confirmCacheFileDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), CACHE_DIR_NAME);
		dir.mkdirs();
		CACHE_FILE_DIR = dir.getAbsolutePath();
	}

	public static boolean isFileExist(File file) {
		return file != null && file.exists();
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	public static boolean reNameFile(String dir, String from, String to) {
		return new File(dir, from).renameTo(new File(dir, to));
	}

	/**
	 * @return the cache file of the url (which may not exist yet), or null for an empty url
	 */
	public static File getCacheFile(String url) {
		confirmCacheFileDir();
		String name = SecurityUtil.md5String(url);
		return name == null ? null : new File(CACHE_FILE_DIR, name);
	}

	public static boolean isCacheFileExist(String url) {
		return isFileExist(getCacheFile(url));
	}

	public static String getCacheFileAbsolutePath(String url) {
		File file = getCacheFile(url);
		return file == null ? null : file.getAbsolutePath();
	}

	public static boolean isBitmapAvailable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * @param path the file's absolute path, or its url if isAbsolutePath is false
	 * @return the file's stream, or null if it can not be opened
	 */
	public static InputStream fetchGifImage(String path, boolean isAbsolutePath) {
		try {
			return new FileInputStream(isAbsolutePath ? path : getCacheFileAbsolutePath(path));
		} catch (Exception e) {
			LogHelper.e(TAG, "[fetchGifImage] " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return width and height from the GIF header (bytes 6 to 9, little endian), or null
	 */
	public static int[] getGifFileWidthAndHeight(String path) {
		byte[] header = new byte[10];
		try {
			FileInputStream in = new FileInputStream(path);
			int count = in.read(header);
			in.close();
			if (count < header.length) {
				return null;
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "[getGifFileWidthAndHeight] " + e.getMessage());
			return null;
		}
		return new int[] { (header[6] & 0xff) | (header[7] & 0xff) << 8, (header[8] & 0xff) | (header[9] & 0xff) << 8 };
	}
}
