/*
 * Builds and shows a full-screen interstitial ad for one Content. show() is the entry point. It
 * checks the content and loads its images through initImage. It then reports readiness to the
 * listener and builds a RelativeLayout holding either a GifView or an ImageView, plus an optional
 * skip button, and centers that layout in mMainLayout. Visibility changes go through mHandler
 * messages, so they run on the handler's thread in the order they were posted. hide() and the skip
 * button play the out-animation when one is set and otherwise post MSG_HIDE_SELF. hideDelay()
 * schedules hide(), and the skip button cancels that pending message.
 */
package com.lorviren.ad.interstitials;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.view.gifview.GifView;
import com.lorviren.util.CacheFileHelper;
import com.lorviren.util.LogHelper;

class FullScreenView extends BaseView {
	private static final int MSG_VISIBLE_SELF = 0;
	private static final int MSG_HIDE_SELF = 1;
	private static final int MSG_HIDE_LAYOUT = 2;
	/**
	 * A Handler built with no Looper binds to the thread that constructs this view. Each message
	 * code maps to one action: visibleSelf, hideSelf or hide.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VISIBLE_SELF:
				visibleSelf();
				break;
			case MSG_HIDE_SELF:
				hideSelf();
				break;
			case MSG_HIDE_LAYOUT:
				hide();
				break;

			}
			super.handleMessage(msg);
		}

	};
	private static final String TAG = FullScreenView.class.getSimpleName();

	public FullScreenView(Context context, Content content, BaseView.ContentListener contentListener) {
		super(context, content, contentListener);
		init();
	}

	@Override
	protected void init() {
		LogHelper.d(TAG, "init start ...");
		// init only checks the content and logs sizes. The views themselves are built later in
		// show().
		if (mContent == null || !mContent.available()) {
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			return;
		}
		
		LogHelper.d(TAG, "screen w : " + mScreenWidth + " , h : " + mScreenHeight);
		LogHelper.d(TAG, " getWidth() : " + getWidth() + " , getHeight() : " + getHeight());
		
		LogHelper.d(TAG, "init finish ...");
	}

	@Override
	public void hide() {
		// The listener is told first. When an out-animation exists, this method only starts it and
		// does not change visibility itself.
		onHideContent(this, mContent);
		if (mContentLayout != null) {
			if (mOutAnimation != null) {
				mContentLayout.startAnimation(mOutAnimation);
			} else {
				mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			}
		}
	}
	
	/**
	 * delayTime is in milliseconds. The message runs hide(), so the out-animation still applies,
	 * and tapping the skip button removes this pending message.
	 */
	public void hideDelay(long delayTime) {
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_LAYOUT, delayTime);
	}

	public void show() {
		if (mContent == null || !mContent.available()) {
			LogHelper.e(TAG, "show() mContent is null . ");
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			return;
		}
		initImage();
		// Readiness is true if either a usable bitmap or a GIF stream exists, whatever the content
		// type. A GIF ad that has only a bitmap is reported ready, yet it is hidden below.
		boolean isContentReady = false;
		if (CacheFileHelper.isBitmapAvailable(mContentBitmap) || (mGifInputStream != null)) {
			isContentReady = true;
		}
		LogHelper.d(TAG, "content Ready : " + isContentReady);
		OnContentReady(this, mContent, isContentReady);

		// Visibility is posted before the type check. If the check fails, MSG_HIDE_SELF is queued
		// after it, so the handler shows the view and then hides it, in that order.
		mHandler.sendEmptyMessage(MSG_VISIBLE_SELF);

		if (CacheFileHelper.isBitmapAvailable(mContentBitmap)) {
			LogHelper.d(TAG, "content image width : " + mContentBitmap.getWidth() + " , height : " + mContentBitmap.getHeight());
		}

		if (CacheFileHelper.isBitmapAvailable(mSkipBtnBitmap)) {
			LogHelper.d(TAG, "*skip image width : " + mSkipBtnBitmap.getWidth() + " , height : " + mSkipBtnBitmap.getHeight());
		}
		// GIF content needs the stream. Every other type needs a usable bitmap.
		if (mContent.contentType == CONTENT_TYPT_GIF) {
			if (mGifInputStream == null) {
				LogHelper.d(TAG, "mGifInputStream is null");
				mHandler.sendEmptyMessage(MSG_HIDE_SELF);
				return;
			}
		} else {
			if (!CacheFileHelper.isBitmapAvailable(mContentBitmap)) {
				LogHelper.d(TAG, "mContentBitmap is not available");
				mHandler.sendEmptyMessage(MSG_HIDE_SELF);
				return;
			}
		}
		mContentLayout = new RelativeLayout(getContext());

		// WRAP_CONTENT is kept for the GIF view. The image branch replaces it with MATCH_PARENT.
		int contentParamsWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int contentParamsHeigh = RelativeLayout.LayoutParams.WRAP_CONTENT;

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(contentParamsWidth, contentParamsHeigh);
		if (mContent.contentType == CONTENT_TYPT_GIF) {
			mContentGifView = new GifView(getContext());
			mContentGifView.setGifImage(mGifInputStream);
			mContentView = mContentGifView;
		} else {
			mContentImageView = new ImageView(getContext());
			Drawable contentDrawable = new BitmapDrawable(mContentBitmap);
			// The bitmap is set as the background, which stretches to the view bounds. The MATRIX
			// scale type affects only a source image, and none is set.
			mContentImageView.setScaleType(ImageView.ScaleType.MATRIX);
			mContentImageView.setBackgroundDrawable(contentDrawable);
			contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mContentView = mContentImageView;
			mContentBitmap.getWidth();
			mContentBitmap.getHeight();
		}
		mContentView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				OnClickContent(FullScreenView.this, mContent);
			}
		});
		
		mContentLayout.addView(mContentView, contentParams);
		
		mContentLayout.requestLayout();

		// The skip button is sized to its bitmap's pixel width and height.
		if (CacheFileHelper.isBitmapAvailable(mSkipBtnBitmap)) {
			mSkipBtn = new Button(getContext());
			Drawable btnDrawable = new BitmapDrawable(mSkipBtnBitmap);
			mSkipBtn.setBackgroundDrawable(btnDrawable);
			mSkipBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mHandler.removeMessages(MSG_HIDE_LAYOUT);
					if (mOutAnimation != null) {
						mContentLayout.startAnimation(mOutAnimation);
					} else {
						mHandler.sendEmptyMessage(MSG_HIDE_SELF);
					}
				}
			});
			LogHelper.d(TAG, " show() mContentView width : " + mContentView.getWidth() );
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSkipBtnBitmap.getWidth(), mSkipBtnBitmap.getHeight());
			int l = 0;
			int t = 0;
			int r = 0;
			int b = 0;
			
			// The left margin places the button's left edge at content width minus button width.
			// For example, content 480 wide and a button 60 wide give 420, so the button's right
			// edge meets the content's right edge.
			if (mContent.contentType == CONTENT_TYPT_GIF) {
				l = mContent.contentWidth -  mSkipBtnBitmap.getWidth();
			} else {
				l = mContentBitmap.getWidth() - mSkipBtnBitmap.getWidth();
			}
			
			// Image content also gets ALIGN_PARENT_RIGHT. GIF content relies on the margin alone.
			if (mContent.contentType != CONTENT_TYPT_GIF) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			params.setMargins(l, t, r, b);
			mContentLayout.addView(mSkipBtn, params);
		}
		
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMainLayout.addView(mContentLayout, contentLayoutParams);
		
		// The listener hears about the show after the layout is attached and before the
		// in-animation starts.
		onShowContent(this, mContent);
		
		if (mInAnimation != null) {
			mContentLayout.startAnimation(mInAnimation);
		}
	}

	@Override
	protected void hideSelf() {
		LogHelper.d(TAG, "hideSelf ... ");
		onHideContent(this, mContent);
		// GONE removes the view from layout as well as from drawing.
		setVisibility(View.GONE);
		invalidate();
	}
}
