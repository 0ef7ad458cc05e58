/*
 * Handles download callbacks for one CachedImageView. Only a successful completion does anything:
 * it decodes the view's current cache file on the main looper and sets the bitmap. If decoding
 * fails it schedules a reload after 500 ms. That reload finds the cache file and, when it fails to
 * decode again, deletes the file and downloads once more. Failed downloads and the begin and
 * change callbacks are ignored.
 */
package com.dalvevan.beluga.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadListener;
import com.dalvevan.beluga.util.downloadhelper.DownloadTask;

final class ImageDownloadListener implements DownloadListener {
	private CachedImageView view;

	ImageDownloadListener(CachedImageView view) {
		this.view = view;
	}

	@Override
	public final void onDownloadTaskChange(DownloadTask task) {
	}

	@Override
	public final void onDownloadComplete(DownloadTask task, boolean isSuccess) {
		if (isSuccess) {
			// on the main thread (view.post would lose it while the view is being attached)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					LogHelper.d("CachedImageView", "setImageBitmap ...");
					// Reads view.imageUrl now rather than the task's URL, so it decodes whatever
					// the view last asked for.
					Bitmap bitmap = BitmapFactory.decodeFile(CacheFileHelper.getCacheFileAbsolutePath(view.imageUrl));
					if (ImageManager.isBitmapAvailable(bitmap)) {
						view.setImageBitmap(bitmap);
					} else {
						String imageUrl = view.imageUrl;
						view.postDelayed(new ReloadImageRunnable(view, imageUrl), 500);
					}
				}
			});
		}
	}

	@Override
	public final void onDownloadBegin(DownloadTask task) {
	}
}
