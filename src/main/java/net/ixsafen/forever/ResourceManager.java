/*
 * Loads the three images for one pose set into the renderer's pixel buffers. It queries the
 * pose_image table by poseId, reopening the database if it is closed, downloads each row's URL
 * into a ResourceModel, decodes the bytes into a Bitmap, and converts the pixels to RGBA bytes.
 * isbackground chooses between the front nativeData/bmpSize fields and the back_ fields, which
 * MyRender.changeRes swaps in later. The first failed download returns false, and any images
 * loaded before it stay written.
 */
package net.ixsafen.forever;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ResourceManager {

	private MyActivity myActivity;

	public ResourceManager() {
		myActivity = MyActivity.getInstance();
	}

	// Packs ARGB pixels into bytes ordered R, G, B, A.
	public static byte[] int2byte(int[] res) {
		int targets = res.length;
		// Four bytes per pixel; the pixel 0x80FF1020 becomes the bytes FF, 10, 20, 80.
		byte[] buf = new byte[targets << 2];
		for (int i = 0; i < targets; i++) {
			int pixel = res[i];
			int z = i << 2;

			buf[z++] = (byte) ((pixel >> 16) & 0xFF);
			buf[z++] = (byte) ((pixel >> 8) & 0xFF);
			buf[z++] = (byte) ((pixel >> 0) & 0xFF);
			buf[z++] = (byte) ((pixel >> 24) & 0xFF);
		}

		return buf;
	}

	public boolean loadResUseURL(int set, boolean isbackground) {

		boolean ret = true;

		// A closed database is replaced by a fresh one from the provider before it is queried.
		if (!myActivity.myDatabase.isOpen()) {
			myActivity.myDatabase = myActivity.databaseProvider
					.createDatabase(myActivity.getApplicationContext());
		}

		Cursor c = myActivity.myDatabase.query("pose_image", null, "poseId="
				+ set, null, null, null, null);

		// Exactly three rows are read, and the query's row order decides which slot each image
		// fills.
		for (int i = 0; i < 3; i++) {
			c.moveToNext();
			Log.e("", "url is  " + c.getString(2));
			// Column 2 of a pose_image row holds the image URL.
			ResourceModel m = new ResourceModel(set, c.getString(2));
			if (load(m) == false) {
				ret = false;
				c.close();
				return ret;
			} else {
				switch (i) {
				// Slot i writes width and height to indices 2i and 2i+1 and the pixel bytes to
				// nativeData i, or to the back_ arrays when isbackground is set.
				case 0:
					Bitmap bmp1 = BitmapFactory.decodeByteArray(m.data, 0,
							(int) m.dataLength);
					if (!isbackground) {
						myActivity.render.bmpSize[0] = bmp1.getWidth();
						myActivity.render.bmpSize[1] = bmp1.getHeight();
						int[] pixels1 = new int[myActivity.render.bmpSize[0]
								* myActivity.render.bmpSize[1]];
						// A stride equal to the width copies the whole bitmap row by row into one
						// array of width*height ints.
						bmp1.getPixels(pixels1, 0,
								myActivity.render.bmpSize[0], 0, 0,
								myActivity.render.bmpSize[0],
								myActivity.render.bmpSize[1]);
						myActivity.render.nativeData0 = this.int2byte(pixels1);
						bmp1 = null;
						pixels1 = null;
					} else {
						myActivity.render.back_bmpSize[0] = bmp1.getWidth();
						myActivity.render.back_bmpSize[1] = bmp1.getHeight();
						int[] pixels1 = new int[myActivity.render.back_bmpSize[0]
								* myActivity.render.back_bmpSize[1]];
						bmp1.getPixels(pixels1, 0,
								myActivity.render.back_bmpSize[0], 0, 0,
								myActivity.render.back_bmpSize[0],
								myActivity.render.back_bmpSize[1]);
						myActivity.render.back_nativeData0 = this
								.int2byte(pixels1);
					}
					// The encoded bytes are released once they are decoded.
					m.data = null;
					break;
				case 1:
					Bitmap bmp2 = BitmapFactory.decodeByteArray(m.data, 0,
							(int) m.dataLength);
					if (!isbackground) {
						myActivity.render.bmpSize[2] = bmp2.getWidth();
						myActivity.render.bmpSize[3] = bmp2.getHeight();
						int[] pixels2 = new int[myActivity.render.bmpSize[2]
								* myActivity.render.bmpSize[3]];
						bmp2.getPixels(pixels2, 0,
								myActivity.render.bmpSize[2], 0, 0,
								myActivity.render.bmpSize[2],
								myActivity.render.bmpSize[3]);
						myActivity.render.nativeData1 = this.int2byte(pixels2);
						bmp2 = null;
						pixels2 = null;
					} else {
						myActivity.render.back_bmpSize[2] = bmp2.getWidth();
						myActivity.render.back_bmpSize[3] = bmp2.getHeight();
						int[] pixels2 = new int[myActivity.render.back_bmpSize[2]
								* myActivity.render.back_bmpSize[3]];
						bmp2.getPixels(pixels2, 0,
								myActivity.render.back_bmpSize[2], 0, 0,
								myActivity.render.back_bmpSize[2],
								myActivity.render.back_bmpSize[3]);
						myActivity.render.back_nativeData1 = this
								.int2byte(pixels2);
					}

					m.data = null;
					break;
				case 2:
					Bitmap bmp3 = BitmapFactory.decodeByteArray(m.data, 0,
							(int) m.dataLength);
					if (!isbackground) {
						myActivity.render.bmpSize[4] = bmp3.getWidth();
						myActivity.render.bmpSize[5] = bmp3.getHeight();
						int[] pixels3 = new int[myActivity.render.bmpSize[4]
								* myActivity.render.bmpSize[5]];
						bmp3.getPixels(pixels3, 0,
								myActivity.render.bmpSize[4], 0, 0,
								myActivity.render.bmpSize[4],
								myActivity.render.bmpSize[5]);
						myActivity.render.nativeData2 = this.int2byte(pixels3);
						bmp3 = null;
						pixels3 = null;
					} else {
						myActivity.render.back_bmpSize[4] = bmp3.getWidth();
						myActivity.render.back_bmpSize[5] = bmp3.getHeight();
						int[] pixels3 = new int[myActivity.render.back_bmpSize[4]
								* myActivity.render.back_bmpSize[5]];
						bmp3.getPixels(pixels3, 0,
								myActivity.render.back_bmpSize[4], 0, 0,
								myActivity.render.back_bmpSize[4],
								myActivity.render.back_bmpSize[5]);
						myActivity.render.back_nativeData2 = this
								.int2byte(pixels3);
					}

					m.data = null;
					break;
				}
			}
		}
		Log.e("", "----------------------end load res");
		c.close();
		return ret;
	}

	/**
	 * Downloads model.resURL into model.data. The method returns false and logs the error on any
	 * IOException from the URL, the connection or a read.
	 */
	private boolean load(ResourceModel model) {
		boolean ret = true;
		try {
			URL aURL = new URL(model.resURL);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// Count the bytes first, then rewind and read them into a buffer of that size.
			bis.mark(1024 * 1024);
			byte[] buffer = new byte[1];
			while (bis.read(buffer) != -1) {
				// dataLength starts at 0 in the ResourceModel constructor, so after this loop it
				// equals the total number of bytes.
				model.dataLength += 1;
			}

			buffer = null;
			model.data = new byte[(int) model.dataLength];

			bis.reset();
			// dataLength is overwritten with the count from this single read, and that count is
			// the length decodeByteArray later uses.
			model.dataLength = bis.read(model.data);

			bis.close();
			is.close();

		} catch (IOException e) {
			Log.e("DEBUGTAG", "Remtoe Image Exception", e);
			ret = false;
		}
		return ret;
	}

}
