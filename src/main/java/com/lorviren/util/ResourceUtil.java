/*
 * Static helpers for a Context: look up a resource id by name, decode an asset image into a
 * Bitmap, and build or load view animations. Each helper catches its own failures and signals them
 * through its return value, -1 for ids and null for objects, so callers must check what comes
 * back.
 */
package com.lorviren.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.InputStream;

public class ResourceUtil {

	
	/**
	 * Returned when the lookup is skipped or throws.
	 */
	private static final int DEFAULT_LAYOUT_ID = -1;

	/**
	 * Looks up the id in the app's own package; a Context, a name and a type are all required,
	 * otherwise -1 is returned. Android's getIdentifier gives 0 for a name that does not exist, so
	 * a caller can get either -1 or 0 when the lookup fails.
	 */
	public static int findResourceIdByName(Context context, String type,
			String pName) {
		int id = DEFAULT_LAYOUT_ID;

		if (null != context && !TextUtils.isEmpty(pName)
				&& !TextUtils.isEmpty(type)) {
			try {
				id = context.getResources().getIdentifier(pName, type,
						context.getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return id;
	}

	/**
	 * Read the image from the assets
	 */
	public static Bitmap readBitmapFromAsset(Context context, String url) {
		Bitmap img = null;
		if (context != null && !TextUtils.isEmpty(url)) {
			try {
				AssetManager mgr = context.getAssets();

				InputStream is = mgr.open(url);
				try {
					img = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
		return img;

	}
	// methods for animation

	/**
	 * define the default animation for the window<br>
	 * 
	 * @param type
	 *            The animation type, 0  transition up to down, 1 scale 2 alpha
	 */
	public static Animation getDefalultInAnimation(int type) {
		Animation animation = null;
		switch (type) {
		case 0:

			// Slides in from one full view-height below its place (Y from 1.0 to 0.0 of its own
			// height) over 1500 ms.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(1500);
			break;
		case 1: {
			// Grows from nothing to full size around the view's center over 600 ms.
			animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			animation.setDuration(600);
		}
			break;
		case 2:

			animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1500);
			break;

		// Any other type leaves the animation null.
		default:
			break;

		}
		return animation;
	}

	/**
	 * define the default animation for the window<br>
	 * 
	 * @param type
	 *            The animation type, 0  transition up to down, 1 scale 2 alpha
	 */
	public static Animation getDefalultOutAnimation(int type) {
		Animation animation = null;
		switch (type) {
		case 0:

			// The reverse of the in-slide, moving down by one view-height, but in 1000 ms rather
			// than 1500.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			animation.setDuration(1000);
			break;
		case 1: {
			// Shrinks toward the center over 500 ms, faster than the 600 ms grow-in.
			animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			animation.setDuration(500);
		}
			break;
		case 2:

			animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(1500);
			break;

		default:
			break;

		}
		return animation;

	}

	/**
	 * get the animation by animation id
	 * 
	 * @param animationId
	 *            The animation id
	 * @return The animation object .
	 */
	public static Animation getAnimationById(Context context, int animationId) {
		Animation anim = null;
		if (null != context) {
			try {
				anim = AnimationUtils.loadAnimation(context, animationId);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return anim;
	}

}
