/*
 * Provides an ImageView that fetches an image by URL through a file cache. If a cache file exists
 * for the URL, it is decoded at once. Otherwise a download into that cache file is queued, and the
 * file is decoded on the UI thread when the download succeeds. Decoding stores the bitmap in
 * mBitmap and calls the listener's onFinished2 but does not display it, so the listener must show
 * it, for example through getImageBitmap and setImageBitmapOnly. An unusable decode schedules a
 * fresh attempt 500 ms later.
 */
package com.lorviren.ad.hotapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorviren.LorviRen;
import com.lorviren.util.CacheFileHelper;
import com.lorviren.util.DownloadListener;
import com.lorviren.util.DownloadService;
import com.lorviren.util.DownloadTask;
import com.lorviren.util.LogHelper;

import java.io.File;

class CachedImageView extends ImageView {

	private final static String TAG = "CachedImageView";

	// 重新加载图片时间间隔
	private static final int RELOAD_IMAGE_INTERVAL = (int)(0.5*1000); // 0.5s
	// 图片URL
	private String mImageUrl;

	/**
	 * The last decoded bitmap, which may be null or unusable; it is returned by getImageBitmap.
	 */
	private Bitmap mBitmap;
	private LoadImageListener mListener;
	
	
	public LoadImageListener getListener() {
		return mListener;
	}

	private void setLoadImageListener(LoadImageListener listener) {
		this.mListener = listener;
	}

	public interface LoadImageListener {
		/**
		 * @param v
		 *            图片加载完成的View
		 */
		void OnFinished(final CachedImageView v);

		
		/***
		 * 图片加载完成的回调
		 * @param imageUrl 图片的连接地址
		 */
		void onFinished2(String imageUrl);
	}

	public CachedImageView(Context context) {
		super(context);
	}

	public CachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Reuses the listener set by the last public call and throws when none was set; only the
	 * reload runnable calls it.
	 */
	private void startLoadImage(String imageUrl) throws IllegalAccessException {
		if (mListener == null) {
			throw new IllegalAccessException("param imageURL is null");
		}

		this.startLoadImage(imageUrl, mListener);
	}

	/**
	 * The listener is replaced even when the method returns early. Loading is skipped for an empty
	 * URL, for a URL equal, ignoring case, to the one already recorded, and for a view with no
	 * parent. The URL is recorded only after these checks, so a call made while the view is
	 * detached can succeed when repeated later.
	 */
	public void startLoadImage(final String imageUrl, LoadImageListener listener) {
		LogHelper.d(TAG, "[startLoadImage] ... ");
		setLoadImageListener(listener);
		
		if (TextUtils.isEmpty(imageUrl)) {
			LogHelper.d(TAG, "[startLoadImage] iamge url is empty .");
			return;
		}
		
		if (imageUrl.equalsIgnoreCase(mImageUrl)){
		    LogHelper.d(TAG, "[startLoadImage] iamge is loaded .");
		    return;
		}
		
		
		if (getParent() == null) {
			return;
		}
		mImageUrl = imageUrl;
		// 如果缓存文件存在直接设置图片
		if (CacheFileHelper.isCacheFileExist(mImageUrl)) {
			setImageBitmap();
		} else {
			// Downloading into the URL's cache file means the next request for the same URL takes
			// the cache branch above.
			File imageFile = CacheFileHelper.getCacheFile(mImageUrl);

			DownloadService downloadService = DownloadService
					.getInstance(LorviRen.getUserAgent());

			DownloadTask downloadTask = new DownloadTask(mImageUrl,
					downloadListener);

			downloadTask.setFile(imageFile);
			downloadService.appendDownloadTask(downloadTask);
			downloadService.start();
		}
	}
	
	// 图片下载监听器
	DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(final DownloadTask downloadTask) {
		}

		@Override
		public void onDownloadComplete(final DownloadTask downloadTask,
				boolean successed) {
			LogHelper.d(TAG, "[onDownloadComplete] successed : "+successed);
			// Only a successful download triggers decoding, posted to the UI thread. On failure
			// nothing is done and mImageUrl keeps the URL, so repeating the same URL returns at
			// the already-loaded check.
			if (successed) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					public void run() {
						setImageBitmap();
					}
				});
			}
		}

	};

	/**
	 * If the decoded bitmap is usable, the listener gets the URL. Otherwise a retry runs after 500
	 * ms and repeats every 500 ms for as long as decoding keeps failing.
	 */
	private void setImageBitmap() {
	    mBitmap = BitmapFactory.decodeFile(CacheFileHelper
                    .getCacheFileAbsolutePath(mImageUrl));
		boolean isAvailable = CacheFileHelper.isBitmapAvailable(mBitmap);
		if (isAvailable) {
			if (this.mListener != null) {
				this.mListener.onFinished2(mImageUrl);
			}
		} else {
			final String url = mImageUrl;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					LogHelper.d(TAG, " reload image after : "+RELOAD_IMAGE_INTERVAL);
					try {
						// Clearing the recorded URL first is needed, or startLoadImage would see
						// the same URL and return without loading.
						mImageUrl = null;
						startLoadImage(url);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}, RELOAD_IMAGE_INTERVAL);
		}
	}

	public Bitmap getImageBitmap() {
		return mBitmap;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm){
	    super.setImageBitmap(bm);
	}
	
    /**
     * Shows a bitmap without touching mBitmap or mImageUrl, unlike the loading path.
     */
    public void setImageBitmapOnly(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

}
