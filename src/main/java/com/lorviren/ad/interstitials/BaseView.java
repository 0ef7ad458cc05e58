/*
 * Base for an overlay view that shows one image or GIF from a Content record, with a skip button,
 * and reports its life cycle to a ContentListener. The constructor adds a fill-parent inner layout
 * and loads the raw content and skip images from their file paths. It also prepares the in and out
 * animations. initImage must run before the scaled bitmap fields are read, since it derives them
 * from the raw ones. The in-animation's end schedules hideDelay with the content's display time,
 * and the out-animation's end calls hideSelf, so subclasses only have to start the animations.
 */
package com.lorviren.ad.interstitials;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.view.gifview.GifView;
import com.lorviren.util.CacheFileHelper;
import com.lorviren.util.DroidHelper;
import com.lorviren.util.LogHelper;
import com.lorviren.util.ResourceUtil;

import java.io.InputStream;

abstract class BaseView extends RelativeLayout {
	private static final String TAG = BaseView.class.getSimpleName();
	/**
	 * Fixed pixel size that a GIF item's skip button is scaled to in initImage; for bitmap items
	 * the button is instead scaled by the same factor as the content.
	 */
	protected static final int DEFAULT_SKIPBUTTON_IMAGE_WIDTH=40;
	protected static final int DEFAULT_SKIPBUTTON_IMAGE_HEIGHT=40;
	protected static final int SKIP_BUTTON_LOCATION_LEFT_TOP = 0;//跳过按钮。显示在左上角
	protected static final int SKIP_BUTTON_LOCATION_RIGHT_TOP = 1;//跳过按钮。显示在右上角
	protected static final int SKIP_BUTTON_LOCATION_RIGHT_BOTTOM = 2;//跳过按钮。显示在右下角
	protected static final int SKIP_BUTTON_LOCATION_LEFT_BOTTOM = 3;//跳过按钮。显示在左下角
	private static final String DEFAULT_SKIP_BTN_IMG_NAME = "splashwindow_skipbtn_bg.jpg";//跳过按钮默认图片
	
	interface ContentListener{
		void OnContentReady(View view,Content content,boolean isSuccess);
		void OnClickContent(View view,Content content);
		void onShowContent(View view,Content content);
		void onHideContent(View view,Content content);
	}
	
	/**
	 * Only CONTENT_TYPT_GIF is ever tested for; any other contentType value is decoded and shown
	 * as a still bitmap.
	 */
	protected static final int CONTENT_TYPT_PNG = 0;
	protected static final int CONTENT_TYPT_JPG = 1;
	protected static final int CONTENT_TYPT_GIF = 2;
	/**
	 * The mBase* bitmaps hold the images as decoded from file, and the other two hold the copies
	 * made by initImage. When no scaling was needed, a copy field is the very same object as its
	 * base field.
	 */
	protected Bitmap mBaseContentBitmap;
	protected Bitmap mContentBitmap;
	protected Bitmap mBaseSkipBtnBitmap;
	protected Bitmap mSkipBtnBitmap;
	/**
	 * Set instead of mBaseContentBitmap when the content is a GIF; release closes it.
	 */
	protected InputStream mGifInputStream;
	/**
	 * Filled by refreshScreenSize and used by initImage as the area the content has to fit into.
	 */
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected Context mContext;
	protected RelativeLayout mMainLayout;
	protected RelativeLayout mContentLayout;
	protected View mContentView;
	protected ContentListener mContentListener;
	protected Content mContent;
	protected Animation mInAnimation;
    protected Animation mOutAnimation;
    protected Button mSkipBtn;
    protected ImageView mContentImageView;
    protected GifView mContentGifView;
    
	public BaseView(Context context,Content content,ContentListener contentListener) {
		super(context);
		mContext = context;
		mContent = content;
		mContentListener = contentListener;
		// The order matters: initView fills the screen size first, and initAnim reads mContent.
		// Subclass field initializers have not run yet while this constructor executes.
		initView();
		initBaseImage();
		initAnim();
	}

	private void initView() {
		mMainLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);	
		addView(mMainLayout, params);
		refreshScreenSize();
	}
	private void initBaseImage(){
		LogHelper.d(TAG,"[initBaseImage] start ...");
		if(mContent == null){
			LogHelper.e(TAG,"[initBaseImage] mContent is null.");
		}else{
			String imageUrl = mContent.imagePath;
			String skipBtnUrl = mContent.skipImagePath;
			// An empty path is only logged and loading is still attempted; for bitmap content
			// decodeFile then returns null, so the bitmap is just absent.
			if(TextUtils.isEmpty(imageUrl)){
				LogHelper.d(TAG,"[initBaseImage] image url is null or empty..");
			}
			
			try {
				// Frees earlier images first, so a reload does not leave old bitmaps or an open
				// GIF stream behind.
				release();
				
				if(mContent.contentType == CONTENT_TYPT_GIF){
					mGifInputStream = CacheFileHelper.fetchGifImage(imageUrl, true);
				}else{
					mBaseContentBitmap = BitmapFactory.decodeFile(imageUrl);
				}
				
				mBaseSkipBtnBitmap = BitmapFactory.decodeFile(skipBtnUrl);
				// An item with no usable skip image falls back to the bundled asset, so a button
				// can still be shown.
				if(!CacheFileHelper.isBitmapAvailable(mBaseSkipBtnBitmap)){
					mBaseSkipBtnBitmap = ResourceUtil.readBitmapFromAsset(mContext,DEFAULT_SKIP_BTN_IMG_NAME);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			LogHelper.d(TAG,"initBaseImage finish ...");
		}
	}
	
	void initImage() {
		// Needs available content; otherwise the scaled fields keep their previous values.
		if(mContent == null || !mContent.available()){
			LogHelper.e(TAG,"initImage mContent is null.");
			return;
		}
		LogHelper.d(TAG, "initImage start ...");
		if(mContent.contentType == CONTENT_TYPT_GIF){
			if(mGifInputStream == null){
				mGifInputStream = CacheFileHelper.fetchGifImage(mContent.imagePath, true);
			}
			// On any failure the unscaled skip bitmap is used as is.
			if(CacheFileHelper.isBitmapAvailable(mBaseSkipBtnBitmap)){
				try {
					mSkipBtnBitmap = Bitmap.createScaledBitmap(mBaseSkipBtnBitmap,DEFAULT_SKIPBUTTON_IMAGE_WIDTH,DEFAULT_SKIPBUTTON_IMAGE_HEIGHT, true);
				}catch (Exception e) {
					e.printStackTrace();
					mSkipBtnBitmap = mBaseSkipBtnBitmap;
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
					mSkipBtnBitmap = mBaseSkipBtnBitmap;
				}
			}
		}else{
			// Bitmap content cannot be shown without a decoded base image, so scaling is skipped.
			if(!CacheFileHelper.isBitmapAvailable(mBaseContentBitmap)){
				LogHelper.e(TAG,"mBaseContentBitmap is null or empty..");
				return;
			}
			try {
				/**
				 * 判断图片是否需要根据屏幕进行缩放
				 */
				int scrrenOrientation = DroidHelper.getScreenOrientation(getContext());
				int parentWidth = mScreenWidth;
				int parentHeight = mScreenHeight;
				
				// In landscape the stored width and height are swapped before they are compared
				// with the image size.
				if(scrrenOrientation == Configuration.ORIENTATION_LANDSCAPE){
					parentWidth = mScreenHeight;
					parentHeight = mScreenWidth;
				}
				
				int contentWidth = mBaseContentBitmap.getWidth();
				int contentHeight = mBaseContentBitmap.getHeight();
				LogHelper.d(TAG, " parentWidth : "+parentWidth +" , parentHeight : "+parentHeight);
				LogHelper.d(TAG, "contentWidth : "+contentWidth +" , contentHeight : "+contentHeight);
				float widthScaleValue = (float)contentWidth/(float)parentWidth;
				float heightScaleValue = (float)contentHeight/(float)parentHeight;
				// The larger ratio wins, so both sides fit after division. Example: a 1440x800
				// image on a 720x1280 parent gives ratios 2.0 and 0.625, so the scale is 2.0 and
				// the result is 720x400; an 80x80 skip button becomes 40x40.
				float scaleValue = widthScaleValue;
				if(heightScaleValue < widthScaleValue){
					scaleValue = widthScaleValue;
				}else{
					scaleValue = heightScaleValue;
				}
				LogHelper.d(TAG, "scale : "+scaleValue);
				// Images are only ever shrunk; at a scale of 1 or below, the decoded bitmaps are
				// used directly.
				if(scaleValue > 1){
					mContentBitmap = Bitmap.createScaledBitmap(mBaseContentBitmap,(int)((float)mBaseContentBitmap.getWidth()/scaleValue),(int)((float)mBaseContentBitmap.getHeight()/scaleValue), true);
					mSkipBtnBitmap = Bitmap.createScaledBitmap(mBaseSkipBtnBitmap,(int)((float)mBaseSkipBtnBitmap.getWidth()/scaleValue),(int)((float)mBaseSkipBtnBitmap.getHeight()/scaleValue), true);
				}else{
					mContentBitmap = mBaseContentBitmap;
					mSkipBtnBitmap = mBaseSkipBtnBitmap;
				}
			}catch (Exception e) {
				e.printStackTrace();
				mContentBitmap = mBaseContentBitmap;
				mSkipBtnBitmap = mBaseSkipBtnBitmap;
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
				mContentBitmap = mBaseContentBitmap;
				mSkipBtnBitmap = mBaseSkipBtnBitmap;
			}
		}
		
		LogHelper.d(TAG,"initImage finish ...");
	}
	
	protected void refreshScreenSize(){
		// These defaults stay in place when the orientation is neither portrait nor landscape.
		mScreenWidth = DroidHelper.DEFAULT_SCREEN_WIDTH;
		mScreenHeight = DroidHelper.DEFAULT_SCREEN_HEIGHT;
		int scrrenOrientation = DroidHelper.getScreenOrientation(getContext());
		switch (scrrenOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mScreenWidth = DroidHelper.getScreenWidth(getContext(), true);
			mScreenHeight = DroidHelper.getScreenHeight(getContext(), false);
			break;
			case Configuration.ORIENTATION_LANDSCAPE:
				mScreenWidth = DroidHelper.getScreenWidth(getContext(), false);
				mScreenHeight = DroidHelper.getScreenHeight(getContext(), true);
				break;
		default:
			break;
		} 
	}
	/**
	 * 显示自己
	 */
	protected void visibleSelf(){
		setVisibility(View.VISIBLE);
		invalidate();
	}
	
	/**
	 * 隐藏自己
	 */
	protected abstract void hideSelf();
	/**
	 * 显示超链内容
	 */
	public abstract void show();
	protected abstract void init();
	
	/**
	 * 刷新布局，以便重适应旋转屏幕后界面的调整
	 */
	public void refreshLayout(){
		// Meant for use after rotation: it re-reads the screen size and resets this view's own
		// layout params to fill the parent. getLayoutParams must be non-null, so the view has to
		// be attached to a parent first.
		if(mMainLayout == null){
			return;
		}
		refreshScreenSize();
		/**
		 * 根据屏幕方向，调整布局。宽高均设置为填满
		 */
		int scrrenOrientation = DroidHelper.getScreenOrientation(getContext());
		switch (scrrenOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			getLayoutParams().width = RelativeLayout.LayoutParams.FILL_PARENT;
			getLayoutParams().height = RelativeLayout.LayoutParams.FILL_PARENT;
		break;
		case Configuration.ORIENTATION_LANDSCAPE:
			getLayoutParams().width = RelativeLayout.LayoutParams.FILL_PARENT;
			getLayoutParams().height = RelativeLayout.LayoutParams.FILL_PARENT;
		break;
		default:
			break;
		}
		
	}
	public abstract void hide();
	public abstract void hideDelay(long delays);
	
	/**
	 * Recycles each bitmap that is still available and closes the GIF stream. The fields keep
	 * their references, so they point to recycled bitmaps and a closed stream until the next load.
	 */
	public void release(){
		LogHelper.d(TAG,"[release] ... ");
		if(CacheFileHelper.isBitmapAvailable(mContentBitmap)){
			mContentBitmap.recycle();
		}
		if(CacheFileHelper.isBitmapAvailable(mSkipBtnBitmap)){
			mSkipBtnBitmap.recycle();
		}
		if(CacheFileHelper.isBitmapAvailable(mBaseContentBitmap)){
			mBaseContentBitmap.recycle();
		}
		if(CacheFileHelper.isBitmapAvailable(mBaseSkipBtnBitmap)){
			mBaseSkipBtnBitmap.recycle();
		}
		if(mGifInputStream != null){
			try {
				mGifInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		destroyDrawingCache();
	}
	/**
	 * Each of these forwarders does nothing when no listener was given.
	 */
	protected void OnContentReady(View view,Content content,boolean isSuccess) {
		if(mContentListener != null)
		{
			mContentListener.OnContentReady(view,content,isSuccess);
		}
	}
	
	protected void OnClickContent(View view,Content content)
	{
		if(mContentListener != null)
		{
			mContentListener.OnClickContent(view,content);
		}
	}
	protected void onShowContent(View view,Content content){
		if(mContentListener != null)
		{
			mContentListener.onShowContent(view,content);
		}
	}
	protected void onHideContent(View view,Content content){
		if(mContentListener != null)
		{
			mContentListener.onHideContent(view,content);
		}
	}
	
	private void initAnim() {
		// Without available content both animations stay null, and subclasses then show and hide
		// without animating.
		if(mContent == null || !mContent.available()){
			LogHelper.e(TAG,"[initAnim] mContent is null . ");
			return;
		}
		LogHelper.d(TAG,"[initAnim] start . ");
		mInAnimation = getInAnimation(mContext, mContent);
        mOutAnimation = getOutAnimation(mContext,mContent);
        
        bindAnimListener();
        LogHelper.d(TAG,"[initAnim] finish . ");
	}

    private static Animation getInAnimation(Context context,Content content) 
    {  
    	if(content == null){
    		return null;
    	}
        // Default animations are picked by layoutType; otherwise they are loaded by the resource
        // ids carried in the content.
        if(content.isUseDefaultAnim){
			return ResourceUtil.getDefalultInAnimation(content.layoutType);
		}else{
			return  ResourceUtil.getAnimationById(context, content.inAnimateId);
		}
    } 

    private static Animation getOutAnimation(Context context,Content content) 
    {    
    	if(content == null){
    		return null;
    	}
    	if(content.isUseDefaultAnim){
			return ResourceUtil.getDefalultOutAnimation(content.layoutType);
		}else{
			return  ResourceUtil.getAnimationById(context, content.outAnimateId);
		}
    } 
    
    private void bindAnimListener(){
    	if(mInAnimation != null){
            mInAnimation.setAnimationListener(new Animation.AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// A displayTime of -1 disables auto-hide, so the item stays until hide is
    				// called, for example from the skip button. Any other value becomes the
    				// hideDelay delay after the slide-in ends.
    				if(mContent != null && mContent.displayTime != -1){
    					hideDelay(mContent.displayTime);
    				}
    				
    			}
    		});
        }
    	if(mOutAnimation != null){
            mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// Ending the out-animation is what actually removes the view, so hide
    				// implementations only need to start it.
    				hideSelf();
    			}
    		});
        }
    	
    	
    }
    
}
