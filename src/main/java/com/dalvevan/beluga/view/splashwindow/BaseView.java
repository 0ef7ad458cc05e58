package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.view.gifview.GifView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseView extends RelativeLayout {
    
    // last screen orientation seen by the orientation polling handler
    int orientation;
    
    Handler handler = new BaseViewHandler(this);
    
    private Timer timer = new Timer();
    
    private TimerTask timerTask = new BaseViewTimerTask(this);
    
    protected RelativeLayout mContentLayout;

    protected View mContentView;

    protected ImageView mContentImageView;

    protected GifView mContentGifView;

    protected Button mSkipBtn;

    protected int mScreenWidth, mScreenHeight;

    protected RelativeLayout mMainLayout;

    protected Bitmap mContentBitmap;
    
    protected Bitmap mSkipBtnBitmap;
    
    protected Bitmap mBaseContentBitmap;
    
    protected Bitmap mBaseSkipBtnBitmap;

    protected ContentListener mContentListener;

    protected SplashWindow.OrientationListener mOrientationChangeListener;

    protected InputStream mGifInputStream;

    protected Animation mInAnimation;

    protected Animation mOutAnimation;

    protected static final int DEFAULT_SKIPBUTTON_IMAGE_WIDTH = 40;
    protected static final int DEFAULT_SKIPBUTTON_IMAGE_HEIGHT = 40;

    protected static final int CONTENT_TYPT_PNG = 0;
    protected static final int CONTENT_TYPT_JPG = 1;
    protected static final int CONTENT_TYPT_GIF = 2;

    protected static final int SKIP_BUTTON_LOCATION_LEFT_TOP = 0;
    protected static final int SKIP_BUTTON_LOCATION_RIGHT_TOP = 1;
    protected static final int SKIP_BUTTON_LOCATION_RIGHT_BOTTOM = 2;
    protected static final int SKIP_BUTTON_LOCATION_LEFT_BOTTOM = 3;
    
    public BaseView(Context context) {
        super(context);
        initLayout();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        mMainLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        addView(mMainLayout, layoutParams);
    }
    
    public synchronized ContentListener getContentListener() {
        return mContentListener;
    }

    public synchronized void setContentListener(ContentListener mContentListener) {
        this.mContentListener = mContentListener;
    }

    public synchronized void setOrientationChangeListener(SplashWindow.OrientationListener listener) {
        this.mOrientationChangeListener = listener;
    }

    protected void refreshScreenSize() {
        mScreenWidth = 480;
        mScreenHeight = 800;
        switch (DroidHelper.getScreenOrientation(getContext())) {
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer != null) {
            timer = new Timer();
        }
        try {
            timer.schedule(timerTask, 100, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        release();
        super.onDetachedFromWindow();
    }

    protected abstract void init();

    public abstract void show();

    public abstract void hide();

    public void refreshLayout() {
        if (mMainLayout != null)
            return;

        refreshScreenSize();
        switch (DroidHelper.getScreenOrientation(getContext())) {
            case Configuration.ORIENTATION_PORTRAIT:
                getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
                getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
                getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
                break;
            default:
                break;
        }
    }
    
    protected void visibleSelf() {
        setVisibility(View.VISIBLE);
        invalidate();
    }
    
    protected void hideSelf() {
        setVisibility(View.GONE);
        invalidate();
    }
    
    public void release() {
        if (ImageManager.isBitmapAvailable(mContentBitmap)) {
            mContentBitmap.recycle();
        }
        if (ImageManager.isBitmapAvailable(mSkipBtnBitmap)) {
            mSkipBtnBitmap.recycle();
        }
        if (ImageManager.isBitmapAvailable(mBaseContentBitmap)) {
            mBaseContentBitmap.recycle();
        }
        if (ImageManager.isBitmapAvailable(mBaseSkipBtnBitmap)) {
            mBaseSkipBtnBitmap.recycle();
        }
        if (mGifInputStream != null) {
            try {
                mGifInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        destroyDrawingCache();
    }
}
