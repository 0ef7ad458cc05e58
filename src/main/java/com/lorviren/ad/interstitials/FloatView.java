/*
 * Shows an interstitial that drifts across mMainLayout and bounces off its edges. It is built the
 * same way as the centered variant but starts at the layout's top-left. On the first show() a
 * background thread posts a refresh message every THREAD_SLEEP_TIME ms. refreshFloatAds, run on
 * the handler's thread, then shifts the content two pixels per axis each time. isStopFloatAds ends
 * that thread, isShowingFloatAds keeps a second show() from starting another, and hideSelf() and
 * onDetachedFromWindow() set both.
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
import com.lorviren.ad.Model;
import com.lorviren.util.CacheFileHelper;
import com.lorviren.util.LogHelper;

class FloatView extends BaseView {
	private static final String TAG = FloatView.class.getSimpleName();

	private static final int MSG_VISIBLE_SELF = 0;

	private static final int MSG_HIDE_SELF = 1;
	
	private static final int MSG_HIDE_LAYOUT = 4;	
	
	private static final int MSG_REFRESH_FLOATADS = 5;


	/**
	 * MSG_REFRESH_FLOATADS is how the worker thread gets refreshFloatAds run on this handler's
	 * thread instead of its own.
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
			case MSG_REFRESH_FLOATADS:
				refreshFloatAds();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Read by the worker thread on each loop and set by hideSelf or detach to end that loop.
	 */
	private boolean isStopFloatAds = false;
	
	/**
	 * True while a worker thread and display timer are active; cleared so a later show() starts
	 * new ones.
	 */
	private boolean isShowingFloatAds = false;
	
	private static final int DELTA_X = 2;
	private static final int DELTA_Y = 2;
	
	/**
	 * Travel sign per axis, starting right and down; they are not reset between shows, so a
	 * re-shown view keeps its last heading.
	 */
	private int directionX = 1;
	private int directionY = 1;
	
	/**
	 * With DELTA_X and DELTA_Y at 2, this gives about 100 pixels a second per axis, not counting
	 * message delivery delay.
	 */
	private static final int THREAD_SLEEP_TIME = 20;

	public FloatView(Context context, Content content, ContentListener listener) {
		super(context, content, listener);
		init();
	}

	/**
	 * init the float ads
	 * 
	 */
	@Override
	protected void init() {
		LogHelper.d(TAG, "init start ...");
		if (mContent == null || !mContent.available()) {
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			return;
		}
		LogHelper.d(TAG, "screen w : " + mScreenWidth + " , h : "
				+ mScreenHeight);

		LogHelper.d(TAG, " getWidth() : " + getWidth() + " , getHeight() : "
				+ getHeight());
		LogHelper.d(TAG, "init finish ...");
	}

	/**
	 * show the float ads layout
	 * 
	 */
	@Override
	public void show() {
		// Only null content is rejected here; unavailable content that passes the image checks is
		// hidden on the first refresh by refreshFloatAds.
		if (mContent == null ) {
			LogHelper.e(TAG, "show() mContent is null . ");
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			return;
		}
		
		initImage();

		boolean ready = false;

		if (CacheFileHelper.isBitmapAvailable(mContentBitmap) || mGifInputStream != null) {
			ready = true;
		}

		LogHelper.d(TAG, "content Ready : " + ready);
		OnContentReady(this, mContent, ready);

		mHandler.sendEmptyMessage(MSG_VISIBLE_SELF);

		if (CacheFileHelper.isBitmapAvailable(mContentBitmap))
			LogHelper.d(TAG, "content image width : " + mContentBitmap.getWidth() + " , height : "
					+ mContentBitmap.getHeight());

		if (CacheFileHelper.isBitmapAvailable(mSkipBtnBitmap))
			LogHelper.d(TAG, "*skip image width : " + mSkipBtnBitmap.getWidth()
					+ " , height : " + mSkipBtnBitmap.getHeight());

		if (mContent.contentType == CONTENT_TYPT_GIF) {
			if (mGifInputStream == null) {
				LogHelper.d(TAG, "mGifInputStream is null");
				mHandler.sendEmptyMessage(MSG_HIDE_SELF);
				return;
			}
		} else if (!CacheFileHelper.isBitmapAvailable(mContentBitmap)) {
			LogHelper.d(TAG, "mContentBitmap is not available");
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			return;
		}
		mContentLayout = new RelativeLayout(getContext());

		RelativeLayout.LayoutParams contentviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (mContent.contentType == CONTENT_TYPT_GIF) {

			mContentGifView = new GifView(getContext());
			mContentGifView.setGifImage(mGifInputStream);
			mContentView = mContentGifView;
		} else {
			mContentImageView = new ImageView(getContext());
			if (mContent.layoutType == Model.LayoutType.FULLSCREEN) {
				Drawable drawable = new BitmapDrawable(mContentBitmap);
				mContentImageView.setScaleType(ImageView.ScaleType.MATRIX);
				mContentImageView.setBackgroundDrawable(drawable);
				contentviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			} else {
				mContentImageView.setImageBitmap(mContentBitmap);
			}

			mContentView = mContentImageView;

			mContentBitmap.getWidth();
			mContentBitmap.getHeight();
		}

		mContentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickContent(FloatView.this, mContent);
			}
		});

		mContentLayout.addView(mContentView, contentviewParams);

		mContentLayout.requestLayout();

		if (CacheFileHelper.isBitmapAvailable(mSkipBtnBitmap)) {
			mSkipBtn = new Button(getContext());
			Drawable drawable = new BitmapDrawable(mSkipBtnBitmap);
			mSkipBtn.setBackgroundDrawable(drawable);

			mSkipBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mHandler.removeMessages(MSG_HIDE_LAYOUT);
					if (mOutAnimation != null) {
						mContentLayout.startAnimation(mOutAnimation);
					} else {
						mHandler.sendEmptyMessage(MSG_HIDE_SELF);
					}
				}
			});

			LogHelper.d(TAG, " show() mContentView width : " + mContentView.getWidth());
			RelativeLayout.LayoutParams skipBtnParams = new RelativeLayout.LayoutParams(mSkipBtnBitmap.getWidth(), mSkipBtnBitmap.getHeight());

			int skipTopMargin = 0 ;
			int skipRightMargin = 0;
			int skipBottomMargin = 0 ;
			
			// place the skip button at the right edge of the content
			int skipLeftMargin = 0;
			if(mContent.contentType == CONTENT_TYPT_GIF){
				skipLeftMargin = mContent.contentWidth - mSkipBtnBitmap.getWidth();
			}
			else{
				skipLeftMargin = mContentBitmap.getWidth() - mSkipBtnBitmap.getWidth();
			}
			
			skipBtnParams.setMargins( skipLeftMargin, skipTopMargin, skipRightMargin, skipBottomMargin );
			mContentLayout.addView(mSkipBtn, skipBtnParams);
		}

		RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// No placement rule is added, so the group starts at the main layout's top-left and
		// refreshFloatAds moves it from there.
		mMainLayout.addView(mContentLayout, contentViewLayoutParams);
		
		onShowContent(this, mContent);
		
		// Only the first show() since the last hide starts the timer and the worker thread, and
		// that show skips the in animation; a repeat show() while moving only plays the in
		// animation.
		if(!isShowingFloatAds )
		{
			isShowingFloatAds = true;
			isStopFloatAds = false;
			// A displayTime of -1 leaves the ad up until it is hidden some other way.
			if(mContent != null && mContent.displayTime != -1 )
			{
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_LAYOUT, mContent.displayTime);
			}
			new Thread(refreshFloatAdsRunnable).start();
		}
		else{
			if (mInAnimation != null) {
				mContentLayout.startAnimation(mInAnimation);
			}
		}
	}

	/**
	 * hide the float ads layout
	 * 
	 */
	@Override
	public void hide() {
		onHideContent(this, mContent);
		if (mContentLayout == null) {
			return;
		}
		if (mOutAnimation != null) {
			mContentLayout.startAnimation(mOutAnimation);
		} else {
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
		}
	}
	
	@Override
	public void hideDelay( long delay ) {
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_LAYOUT, delay);
	}

	@Override
	protected void hideSelf() {
		LogHelper.d(TAG, "hideSelf ... ");
		onHideContent(this, mContent);
		// The worker checks this flag only before sleeping, so one more refresh message can still
		// arrive after it is set.
		isStopFloatAds = true;
		isShowingFloatAds = false;
		setVisibility(View.GONE);
		invalidate();
	}
	
	// posts a refresh message every THREAD_SLEEP_TIME ms until stopped
	Runnable refreshFloatAdsRunnable = new Runnable() {
		
		@Override
		public void run() {
			while( !isStopFloatAds){
				try {
					// Interruptions are logged and ignored, so the post still happens and the loop
					// then rechecks the flag.
					Thread.sleep( THREAD_SLEEP_TIME );
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(MSG_REFRESH_FLOATADS);
			}
			LogHelper.d(TAG, "finish refresh float ads..");
		}

	};
	
	private void refreshFloatAds(){
		
		// A missing view, or content that is no longer available, ends the movement by hiding the
		// view.
		if(mContentLayout == null || mMainLayout == null || mContent == null || !mContent.available() )
		{
			LogHelper.e(TAG, "float ads view or content is null");
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			return;
		}
		
		// Works from the current bounds rather than stored coordinates, so each call moves the
		// layout from wherever it now sits.
		int left = mContentLayout.getLeft();
		int right = mContentLayout.getRight();
		int top = mContentLayout.getTop();
		int bottom = mContentLayout.getBottom();
		
		// For GIFs the content size, not the laid-out size, sets the right and bottom edges used
		// for bouncing.
		if(mContent.contentType == CONTENT_TYPT_GIF){
			right = left + mContent.contentWidth;
			bottom = top + mContent.contentHeight;
		}
		
		// Edges are tested against the main layout's right and bottom. With screenBottom 1280 and
		// bottom 1282, directionY becomes -1, and top and bottom both move up 2, so bottom ends at
		// 1280. A top below zero turns it back to 1.
		int screenRight = mMainLayout.getRight();
		int screenBottom = mMainLayout.getBottom();
				
		//adjust y direction
		if(top < 0){
			directionY = 1 ;
		}else if( bottom > screenBottom){
			directionY = -1;
		}
		
		//adjust x direction
		if(left < 0){
			directionX = 1 ;
		}else if( right > screenRight){
			directionX = -1;
		}
		
		left += ( directionX * DELTA_X );
		top += ( directionY * DELTA_Y );
		right += ( directionX * DELTA_X );
		bottom += ( directionY * DELTA_Y );
		
		// Positions the layout directly with the shifted bounds, which keeps its width and height
		// unchanged.
		mContentLayout.layout(left, top, right, bottom);
		
		mContentLayout.postInvalidate();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		LogHelper.d(TAG,  "onDetachedFromWindow..  " );
		super.onDetachedFromWindow();
		// Stops the worker when the view leaves the window and clears the showing flag so a later
		// show() restarts the movement.
		isStopFloatAds = true;
		isShowingFloatAds = false;
	}

    
}
