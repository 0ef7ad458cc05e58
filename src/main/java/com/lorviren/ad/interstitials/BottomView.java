/*
 * Variant of the overlay that pins the content to the bottom-right corner. show scales and checks
 * the images, builds an image or GIF view with a skip button on its top-right corner, attaches it
 * and plays the in-animation. All visibility changes are posted through mHandler, so they run on
 * the handler's thread in the order they were sent. Closing goes from hide to the out-animation,
 * whose end calls hideSelf; a displayTime other than -1 also schedules that close through
 * hideDelay.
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

class BottomView extends BaseView {
	private static final String TAG = BottomView.class.getSimpleName();
	/**
	 * MSG_VISIBLE_SELF shows the view, MSG_HIDE_SELF hides it at once, and MSG_HIDE_LAYOUT runs
	 * hide, which includes the out-animation.
	 */
	private static final int MSG_HIDE_SELF = 1;
	private static final int MSG_HIDE_LAYOUT = 2;
	private static final int MSG_VISIBLE_SELF= 0;
	
	public BottomView(Context context,Content content,ContentListener contentListener) {
		
		super(context,content,contentListener);
		// init is called here, not from BaseView, because mHandler is only assigned after the
		// superclass constructor has returned.
		init();
	}
	
	
	/**
	 * A Handler created with no Looper binds to the creating thread's Looper, so this view has to
	 * be constructed on a Looper thread such as the UI thread.
	 */
	Handler mHandler = new Handler(){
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
		};
	};
	/**
	 * 隐藏自己
	 */
	@SuppressWarnings("deprecation")
	protected void hideSelf(){
		LogHelper.d(TAG,"hideSelf ... ");
		// The listener is told before the view is set to GONE.
		onHideContent(this, mContent);
		setVisibility(View.GONE);
		invalidate();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void init() {
		LogHelper.d(TAG,"init start ...");
		// Content that is null hides the view at once, and nothing else is set up.
		if(mContent == null){
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			return;
		}
		LogHelper.d(TAG, "screen w : "+mScreenWidth +" , h : "+mScreenHeight);
		LogHelper.d(TAG, " getWidth() : "+ getWidth() + " , getHeight() : "+getHeight());
		LogHelper.d(TAG,"init finish ...");
	}

	/**
	 * 显示超链内容
	 */
	@SuppressWarnings("deprecation")
	public void show(){
		if(mContent == null || !mContent.available()){
			LogHelper.e(TAG,"show() mContent is null . ");
			mHandler.sendEmptyMessage(MSG_HIDE_SELF);
			return;
		}
		
		// Fills mContentBitmap, mSkipBtnBitmap or mGifInputStream from the raw images loaded by
		// BaseView.
		initImage();
		/**
		 * 显示之前 先检测图片资源是否存在，存在则继续，否则不显示
		 */
		boolean isContentBitmapReady = true;
		// Ready means either a bitmap or a GIF stream exists. The listener hears the result before
		// the stricter per-type checks below.
		if(!CacheFileHelper.isBitmapAvailable(mContentBitmap) && mGifInputStream == null){
			isContentBitmapReady = false;
		}else{
			isContentBitmapReady = true;
		}
		LogHelper.d(TAG,"content Ready : "+isContentBitmapReady);
		OnContentReady(this, mContent, isContentBitmapReady);
		// Queued before any hide message below, so a failed item is briefly made visible and then
		// hidden in that order.
		mHandler.sendEmptyMessage(MSG_VISIBLE_SELF);
		
		if(CacheFileHelper.isBitmapAvailable(mContentBitmap)){
    		LogHelper.d(TAG,"content image width : "+mContentBitmap.getWidth() +" , height : "+mContentBitmap.getHeight());
    	}
    	if(CacheFileHelper.isBitmapAvailable(mSkipBtnBitmap)){
    		LogHelper.d(TAG,"*skip image width : "+mSkipBtnBitmap.getWidth() +" , height : "+mSkipBtnBitmap.getHeight());
    	}
		if(mContent.contentType == CONTENT_TYPT_GIF){
			if(mGifInputStream == null){
				LogHelper.d(TAG,"mGifInputStream is null");
				mHandler.sendEmptyMessage(MSG_HIDE_SELF);
				return;
			}
		}else{
			if(!CacheFileHelper.isBitmapAvailable(mContentBitmap)){
				LogHelper.d(TAG,"mContentBitmap is not available");
				mHandler.sendEmptyMessage(MSG_HIDE_SELF);
				return;
			}
		}
		
		
    	mContentLayout = new RelativeLayout(getContext());
    	RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	if(mContent.contentType == CONTENT_TYPT_GIF){//GIF图片显示
    		mContentGifView = new GifView(getContext());
    		mContentGifView.setGifImage(mGifInputStream);
    		mContentView = mContentGifView;
    	}else{//png/jpg图片显示
    		mContentImageView = new ImageView(getContext());
    		mContentImageView.setImageBitmap(mContentBitmap);
    		mContentView = mContentImageView;
    		int contentWidth = mContentBitmap.getWidth();
    		int contentHeight = mContentBitmap.getHeight();
    	}
    	mContentView.setOnClickListener(new OnClickListener() {
     		
     		@Override
			public void onClick(View v) {
				OnClickContent(BottomView.this, mContent);
			}
    	});
		mContentLayout.addView(mContentView, contentViewParams);
		mContentLayout.requestLayout();
		
		
		if(CacheFileHelper.isBitmapAvailable(mSkipBtnBitmap)){
	    	mSkipBtn = new Button(getContext());
	    	Drawable skipImg = new BitmapDrawable(mSkipBtnBitmap);
	    	mSkipBtn.setBackgroundDrawable(skipImg);
	    	mSkipBtn.setOnClickListener(new OnClickListener() {
	     		
	     		@Override
				public void onClick(View v) {
					// Drops the pending auto-hide so it cannot run hide a second time after the
					// skip.
					mHandler.removeMessages(MSG_HIDE_LAYOUT);
					hide();
				}
	    	});
	    	LogHelper.d(TAG," show() mContentView width : "+mContentView.getWidth());
			RelativeLayout.LayoutParams skipBtnParams = new RelativeLayout.LayoutParams(mSkipBtnBitmap.getWidth(), mSkipBtnBitmap.getHeight());
	    	
	    	/**
			 * 设置跳过按钮的位置
			 */
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			/**
			 * 按照客户端实际显示的图片尺寸来设置位置
			 */
			int contentWidth = 0;
			// A GIF's width comes from the Content record, and a bitmap's from the scaled image
			// itself.
			if(mContent.contentType == CONTENT_TYPT_GIF){
				contentWidth = mContent.contentWidth;
			}else{
				contentWidth = mContentBitmap.getWidth();
			}
			
        	/**
        	 * 设置显示在内容右上角
        	 */
			left = contentWidth - mSkipBtnBitmap.getWidth();
			
			skipBtnParams.setMargins(left, top, right, bottom);
			mContentLayout.addView(mSkipBtn,skipBtnParams);
		}
		
		 
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// The whole content block sits in the bottom-right corner of the inner layout.
    	contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	   	contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	   	mMainLayout.addView(mContentLayout, contentLayoutParams);
		
		onShowContent(this, mContent);
		/**
		 * before show ,begin animation 
		 */
		if(mInAnimation != null){
        	// When this animation ends, BaseView's listener schedules hideDelay using displayTime.
        	mContentLayout.startAnimation(mInAnimation);
        }
	}
	
	@Override
	public void hide() {
		// If show never built the layout, nothing is hidden and no message is sent.
		if(mContentLayout != null){
        	if(mOutAnimation != null){
        		mContentLayout.startAnimation(mOutAnimation);
        	}else{
        		mHandler.sendEmptyMessage(MSG_HIDE_SELF);
        	}
        }
	}
	
	@Override
	public void hideDelay(long delays) {
		// The delay is in milliseconds; the skip button removes this message if it is still
		// pending.
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_LAYOUT, delays);
	}
}
