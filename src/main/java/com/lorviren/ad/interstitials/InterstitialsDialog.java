/*
 * Hosts one interstitial ad view in a full-screen dialog. onCreate picks a BaseView subclass from
 * the content's layoutType, sets it as the content view with fill-parent params and calls its
 * show(). The content listener is handed to the view's constructor there, so setContentListener
 * must run before the dialog is first created. An OrientationEventListener posts
 * MSG_REFRESH_LAYOUT to mHandler on every sensor change. refreshLayout acts only when the
 * configuration orientation differs from mLastOrientation. The listener is enabled at construction
 * and in onStart and disabled in onStop.
 */
package com.lorviren.ad.interstitials;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lorviren.ad.Model;
import com.lorviren.util.DroidHelper;
import com.lorviren.util.LogHelper;
import com.lorviren.util.ResourceUtil;

import java.net.URL;

class InterstitialsDialog extends Dialog {
	private static final String TAG = InterstitialsDialog.class.getSimpleName();
	private BaseView adsView;
	private RelativeLayout.LayoutParams adsViewParams;
	private Context mContext;
	private static final int MSG_REFRESH_LAYOUT = 0;
	private MyOrientationEventListener mOrientationEventListener;
	private int mScreenWidth;
	private int mScreenHeight;
	private Content mContent;
	private BaseView.ContentListener mContentListener;
    
    /**
     * This takes effect only if called before onCreate. After that, the view already holds the
     * earlier value.
     */
    void setContentListener(BaseView.ContentListener contentListener) {
    	mContentListener = contentListener;
	}

	InterstitialsDialog(Context context, Content content) {
		// The theme id is looked up by the name "fullscreen" among style resources.
		this(context, ResourceUtil.findResourceIdByName(context, "style", "fullscreen"));
		URL url = ClassLoader.getSystemResource("fullscreen.xml");
		LogHelper.d(TAG, "fullscreen url : " + url);
		// A transparent window background leaves only the ad view to paint.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mContent = content;
	}

	private InterstitialsDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		// Enabled here, events can arrive before onCreate. In that case refreshLayout finds
		// adsView null and only updates the screen size and mLastOrientation.
		mOrientationEventListener = new MyOrientationEventListener(context);
		mOrientationEventListener.enable();
	}

	/**
	 * Sensor callbacks are moved onto this handler's thread so that layout and window changes run
	 * there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LAYOUT:
				refreshLayout();
				break;
			}
			super.handleMessage(msg);
		}
	};

	class MyOrientationEventListener extends OrientationEventListener {
		public MyOrientationEventListener(Context context) {
			super(context);
		}
		@Override
		public void onOrientationChanged(int orientation) {
			mHandler.sendEmptyMessage(MSG_REFRESH_LAYOUT);
		}
	};
	
	
	private void refreshLayout() {
		int orientation = DroidHelper.getScreenOrientation(mContext);
		// mLastOrientation starts at 0. The first event with a different orientation value always
		// passes this check.
		if (orientation != mLastOrientation) {
			refreshScreenSize();
			LogHelper.d(TAG, "refreshLayout::..START");
			LogHelper.d(TAG, "mScreenWidth : " + mScreenWidth + " , mScreenHeight : " + mScreenHeight);
			mLastOrientation = orientation;
			if (adsView != null && adsViewParams != null) {
				LogHelper.d(TAG, "before refresh adview width : " + adsViewParams.width + " , height : " + adsViewParams.height);
				// Either orientation sets both the params and the window to fill the parent, and
				// then the view relays itself out.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					adsViewParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
					adsViewParams.width =  RelativeLayout.LayoutParams.FILL_PARENT;
					this.getWindow().setLayout(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				} else  {
					adsViewParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
					adsViewParams.width =  RelativeLayout.LayoutParams.FILL_PARENT;
					this.getWindow().setLayout(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				}
				
				adsView.refreshLayout();
				LogHelper.d(TAG, "after refresh adview width : " + adsViewParams.width + " , height : " + adsViewParams.height);
			}
		}
	}

	int mLastOrientation;
	private void refreshScreenSize() {
		LogHelper.d(TAG, "refresh screen size ....");

		// The defaults stay when the orientation is neither portrait nor landscape.
		mScreenWidth = DroidHelper.DEFAULT_SCREEN_WIDTH;
		mScreenHeight = DroidHelper.DEFAULT_SCREEN_HEIGHT;
		int orientation = DroidHelper.getScreenOrientation(mContext);
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mScreenWidth = DroidHelper.getScreenWidth(mContext, true);
			mScreenHeight = DroidHelper.getScreenHeight(mContext, true);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mScreenWidth = DroidHelper.getScreenWidth(mContext, true);
			mScreenHeight = DroidHelper.getScreenHeight(mContext, true);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContent != null && mContent.available()) {
			switch(mContent.layoutType) {
			// A layoutType not listed here leaves adsView null, and the show() call below is then
			// skipped.
			case Model.LayoutType.BOTTOM:
				adsView = new BottomView(mContext, mContent, mContentListener);
				break;
			case Model.LayoutType.CENTER:
				adsView = new CenterView(mContext, mContent, mContentListener);
				break;
			case Model.LayoutType.FULLSCREEN:
				adsView = new FullScreenView(mContext, mContent, mContentListener);
				break;
			case Model.LayoutType.FLOAT:
				adsView = new FloatView(mContext, mContent, mContentListener);
				break;
			}
			refreshScreenSize();
	        
			adsViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			setContentView(adsView, adsViewParams);
			
			if (adsView != null) {
				adsView.show();
			}
		} else {
			LogHelper.d(TAG, "ad content is null or not available .");
			// Missing or unavailable content closes the dialog straight from onCreate.
			this.dismiss();
		}
	}
	
	@Override
	public void show() {
		LogHelper.d(TAG, " show .." );
		super.show();
	}
	
	@Override
	protected void onStart() {
		LogHelper.d(TAG, " onStart .." );
		// Enabling here and disabling in onStop means no orientation events are handled while the
		// dialog is stopped.
		mOrientationEventListener.enable();
		super.onStart();
	}

	@Override
	protected void onStop() {
		mOrientationEventListener.disable();
		super.onStop();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		LogHelper.d(TAG, "onWindowAttributesChanged screenOrientation : " + params.screenOrientation );
		super.onWindowAttributesChanged(params);
	}

}
