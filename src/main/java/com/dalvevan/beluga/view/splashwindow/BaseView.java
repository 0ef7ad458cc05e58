/*
 * Abstract base for the splash content views. The content-and-listener constructor measures the
 * screen, loads the in and out animations and then hands over to the subclass's init().
 * showContent loads the image or GIF, builds a wrapper layout with an optional skip button, places
 * it in the inner main layout and plays the in animation. The animation listeners then schedule
 * hiding through hideDelay and finish with hideSelf, which reports to the ContentListener. While
 * the view is attached, a timer posts message 0 every 100 ms so the handler can poll the
 * orientation; detaching stops the timer and releases the bitmaps and the GIF stream.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.lorviren.util.ResourceUtil;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseView extends RelativeLayout {
    
    // last screen orientation seen by the orientation polling handler
    int orientation;
    
    /**
     * Built with the view, so it runs on the thread that constructs the view; it gets the timer's
     * message 0, so the orientation check runs there and not on the timer thread.
     */
    Handler handler = new BaseViewHandler(this);
    
    /**
     * The timer and its task drive the 100 ms orientation polling that onAttachedToWindow starts.
     */
    private Timer timer = new Timer();
    
    private TimerTask timerTask = new BaseViewTimerTask(this);
    
    /**
     * Wrapper for the content view and the skip button, and the view the animations run on;
     * hideContent does nothing while it is null, that is, before a successful showContent.
     */
    protected RelativeLayout mContentLayout;

    /**
     * Holds whichever view was built, the image view or the GIF view; a click on it goes to
     * clickContent.
     */
    protected View mContentView;

    protected ImageView mContentImageView;

    protected GifView mContentGifView;

    protected Button mSkipBtn;

    /**
     * Target size for scaling the content bitmap; it starts from DroidHelper's defaults and
     * changes only for portrait or landscape.
     */
    protected int mScreenWidth, mScreenHeight;

    /**
     * Fill-parent child added by every constructor; showContent places the content in it using the
     * rules it is given.
     */
    protected RelativeLayout mMainLayout;

    /**
     * Result of scaling mBaseContentBitmap to the screen size; this is what the image view shows.
     */
    protected Bitmap mContentBitmap;
    
    protected Bitmap mSkipBtnBitmap;
    
    /**
     * Bitmap decoded from imagePath before scaling; release recycles it as well.
     */
    protected Bitmap mBaseContentBitmap;
    
    /**
     * Comes from skipImagePath, or from the default asset if that fails; initImage then makes
     * mSkipBtnBitmap refer to it.
     */
    protected Bitmap mBaseSkipBtnBitmap;

    protected ContentListener mContentListener;

    protected SplashWindow.OrientationListener mOrientationChangeListener;

    /**
     * Set only for GIF content; release closes it.
     */
    protected InputStream mGifInputStream;

    protected Animation mInAnimation;

    protected Animation mOutAnimation;

    protected static final int DEFAULT_SKIPBUTTON_IMAGE_WIDTH = 40;
    protected static final int DEFAULT_SKIPBUTTON_IMAGE_HEIGHT = 40;

    /**
     * Only the GIF value changes how content is loaded; any other type is decoded with
     * BitmapFactory.
     */
    protected static final int CONTENT_TYPT_PNG = 0;
    protected static final int CONTENT_TYPT_JPG = 1;
    protected static final int CONTENT_TYPT_GIF = 2;

    protected static final int SKIP_BUTTON_LOCATION_LEFT_TOP = 0;
    protected static final int SKIP_BUTTON_LOCATION_RIGHT_TOP = 1;
    protected static final int SKIP_BUTTON_LOCATION_RIGHT_BOTTOM = 2;
    protected static final int SKIP_BUTTON_LOCATION_LEFT_BOTTOM = 3;

    /**
     * Asset used for the skip button when skipImagePath gives no usable bitmap.
     */
    private static final String DEFAULT_SKIP_BTN_IMG_NAME = "splashwindow_skipbtn_bg.jpg";

    protected Content mContent;
    
    /**
     * The public constructors only build the inner layout and leave mContent null, while initAnim
     * and showContent read mContent.
     */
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

    /**
     * Keeps the content and its listener, measures the screen and prepares the animations, then calls {@link #init()}.
     */
    BaseView(Context context, Content content, ContentListener listener) {
        // this(context) runs initLayout, so mMainLayout exists before the subclass's init() runs;
        // the screen size and the animations are also ready by then.
        this(context);
        mContent = content;
        mContentListener = listener;
        refreshScreenSize();
        initAnim();
        init();
    }

    /**
     * refreshLayout returns early while this layout is missing.
     */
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

    /**
     * While no listener is set, the handler sees orientation changes but neither records nor
     * reports them.
     */
    public synchronized void setOrientationChangeListener(SplashWindow.OrientationListener listener) {
        this.mOrientationChangeListener = listener;
    }

    /**
     * Keeps DroidHelper's default size unless the orientation is portrait or landscape; each of
     * those two cases queries width and height with its own pair of flags.
     */
    protected void refreshScreenSize() {
        mScreenWidth = DroidHelper.DEFAULT_SCREEN_WIDTH;
        mScreenHeight = DroidHelper.DEFAULT_SCREEN_HEIGHT;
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

    /**
     * Polling starts after 100 ms and repeats every 100 ms; if scheduling throws, the error is
     * only printed and no polling takes place.
     */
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

    /**
     * The timer is cancelled and cleared, and the images are released before the superclass
     * detaches.
     */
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

    /**
     * Runs after an orientation change. It re-measures the screen and sets this view's params to
     * fill its parent. getLayoutParams() must not be null, so the view must already sit in a
     * parent.
     */
    public void refreshLayout() {
        if (mMainLayout == null)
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
    
    /**
     * Hides the view and reports to the listener; mContentListener must not be null here.
     */
    protected void hideSelf() {
        setVisibility(View.GONE);
        invalidate();
        mContentListener.onHidedContent(this, mContent);
    }

    // Hides the content after the given time (ms) through the view's handler.
    abstract void hideDelay(long delay);

    /**
     * Picks the default animations for the layout type, or the content's animation resource ids.
     * Each animation that is not null gets an end listener that drives the rest of the display, so
     * mContent must be set before this runs.
     */
    private void initAnim() {
        if (mContent.isUseDefaultAnim) {
            mInAnimation = ResourceUtil.getDefalultInAnimation(mContent.layoutType);
            mOutAnimation = ResourceUtil.getDefalultOutAnimation(mContent.layoutType);
        } else {
            mInAnimation = ResourceUtil.getAnimationById(getContext(), mContent.inAnimateId);
            mOutAnimation = ResourceUtil.getAnimationById(getContext(), mContent.outAnimateId);
        }
        if (mInAnimation != null) {
            mInAnimation.setAnimationListener(new AnimationEndListener(true));
        }
        if (mOutAnimation != null) {
            mOutAnimation.setAnimationListener(new AnimationEndListener(false));
        }
    }

    // After the in animation the content stays for its display time; after the out animation it is hidden.
    private class AnimationEndListener implements Animation.AnimationListener {
        /**
         * True for the in animation and false for the out animation.
         */
        private final boolean in;

        AnimationEndListener(boolean in) {
            this.in = in;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * When the in animation ends, a displayTime of 3000 schedules hideDelay(3000), while -1
         * leaves the content on screen. When the out animation ends, hideSelf is called.
         */
        public void onAnimationEnd(Animation animation) {
            if (!in) {
                hideSelf();
            } else if (mContent.displayTime != -1) {
                hideDelay(mContent.displayTime);
            }
        }
    }

    /**
     * An exception during loading is printed and leaves the affected field null, which showContent
     * treats as not ready. GIF content is fetched as a stream; any other content is decoded and
     * scaled to mScreenWidth by mScreenHeight.
     */
    private void initImage() {
        try {
            if (mContent.contentType == CONTENT_TYPT_GIF) {
                mGifInputStream = ImageManager.fetchGifImage(mContent.imagePath, true);
            } else {
                mBaseContentBitmap = BitmapFactory.decodeFile(mContent.imagePath);
                mContentBitmap = ImageManager.scaleBitmap(mBaseContentBitmap, mScreenWidth, mScreenHeight);
            }
            mBaseSkipBtnBitmap = BitmapFactory.decodeFile(mContent.skipImagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A skip image that is missing or unreadable is replaced by the default asset.
        if (!ImageManager.isBitmapAvailable(mBaseSkipBtnBitmap)) {
            mBaseSkipBtnBitmap = ResourceUtil.readBitmapFromAsset(getContext(), DEFAULT_SKIP_BTN_IMG_NAME);
        }
        mSkipBtnBitmap = mBaseSkipBtnBitmap;
    }

    /**
     * Shows the content image placed by the given layout rules (filling this view when fill is set) with the skip
     * button at its top right, then starts the in animation; without an image it asks the view's handler to hide
     * (message 1).
     *
     * @return whether the content is shown.
     */
    protected boolean showContent(Handler viewHandler, boolean fill, int... rules) {
        initImage();
        boolean gif = mContent.contentType == CONTENT_TYPT_GIF;
        // Readiness depends on the type: GIF content needs an open stream, and other types need a
        // usable scaled bitmap.
        if (gif ? mGifInputStream == null : !ImageManager.isBitmapAvailable(mContentBitmap)) {
            // In this case nothing is added to the layout.
            mContentListener.contentNotReady(this, mContent);
            viewHandler.sendEmptyMessage(1);
            return false;
        }
        // The listener gets contentReady before any view is built, and onShowedContent only after
        // the wrapper is added.
        mContentListener.contentReady(this, mContent);
        visibleSelf();

        mContentLayout = new RelativeLayout(getContext());
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (gif) {
            mContentGifView = new GifView(getContext());
            mContentGifView.setGifImage(mGifInputStream);
            mContentView = mContentGifView;
        } else {
            mContentImageView = new ImageView(getContext());
            // In fill mode the bitmap becomes the background of a fill-parent view, so it
            // stretches over the whole layout; otherwise setImageBitmap shows it at its own size.
            if (fill) {
                mContentImageView.setScaleType(ImageView.ScaleType.MATRIX);
                mContentImageView.setBackgroundDrawable(new BitmapDrawable(mContentBitmap));
                contentParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            } else {
                mContentImageView.setImageBitmap(mContentBitmap);
            }
            mContentView = mContentImageView;
        }
        mContentView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mContentListener.clickContent(BaseView.this, mContent);
            }
        });
        mContentLayout.addView(mContentView, contentParams);

        if (mContent.isShowSkipBtn && ImageManager.isBitmapAvailable(mSkipBtnBitmap)) {
            mSkipBtn = new Button(getContext());
            mSkipBtn.setBackgroundDrawable(new BitmapDrawable(mSkipBtnBitmap));
            mSkipBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mContentListener.clickSkipBtn(BaseView.this, mContent);
                }
            });
            LayoutParams skipBtnParams = new LayoutParams(mSkipBtnBitmap.getWidth(), mSkipBtnBitmap.getHeight());
            // A left margin of content width minus button width moves the button right, so its
            // right edge meets the content's: 480 - 40 = 440 px. GIF content has no bitmap, so the
            // declared contentWidth is used.
            int contentWidth = gif ? mContent.contentWidth : mContentBitmap.getWidth();
            // In fill mode the button is also aligned to the parent's right edge.
            if (fill && !gif) {
                skipBtnParams.addRule(ALIGN_PARENT_RIGHT);
            }
            skipBtnParams.setMargins(contentWidth - mSkipBtnBitmap.getWidth(), 0, 0, 0);
            mContentLayout.addView(mSkipBtn, skipBtnParams);
        }

        LayoutParams place = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each int passed in is added as a RelativeLayout rule, which positions the wrapper inside
        // mMainLayout.
        for (int rule : rules) {
            place.addRule(rule);
        }
        mMainLayout.addView(mContentLayout, place);
        mContentListener.onShowedContent(this, mContent);
        // With no in animation, the end listener never runs, so this method schedules no hiding.
        if (mInAnimation != null) {
            mContentLayout.startAnimation(mInAnimation);
        }
        return true;
    }

    /**
     * Hides the content through the out animation, else asks the view's handler to hide (message 1).
     */
    protected void hideContent(Handler viewHandler) {
        // The listener hears onHideContent even when nothing is shown; the out animation's end
        // listener later calls hideSelf.
        mContentListener.onHideContent(this, mContent);
        if (mContentLayout != null) {
            if (mOutAnimation != null) {
                mContentLayout.startAnimation(mOutAnimation);
            } else {
                viewHandler.sendEmptyMessage(1);
            }
        }
    }
    
    /**
     * Runs from onDetachedFromWindow. It recycles each bitmap that
     * isImageManager.isBitmapAvailable accepts and closes the GIF stream; a failed close is only
     * printed.
     */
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
