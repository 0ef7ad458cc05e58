/*
 * Builds one list row in code. The row has a content layout with a normal/pressed background drawn
 * from assets, a square CachedImageView icon and a vertical column with a one-line title above a
 * description. Every dp constant is multiplied by the screen density. The default and arrow
 * bitmaps live in static fields shared by all rows and are reloaded from assets only when not
 * usable. Each setter stores its value and pushes it into the child view. setIconUrl starts the
 * icon load on the UI thread, and the caller's listener must display the result, for instance
 * through setIconBitmap.
 */
package com.lorviren.ad.hotapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorviren.util.ApkUtil;
import com.lorviren.util.CacheFileHelper;
import com.lorviren.util.DroidHelper;
import com.lorviren.util.LogHelper;
import com.lorviren.util.ResourceUtil;

/**
 * Contains an icon, title and description.
 */
class HotAppsItemView extends LinearLayout {

    private static final String TAG = HotAppsItemView.class.getSimpleName();
    
    private static final String ARROW_ICON_NAME = "hotapps_arrow.png";
    private static final String DEFAULT_ICON_NAME = "hotapps_default_icon.png";
    private static final String BG_NORMAL = "hotapps_item_bg_normal.png";
    private static final String BG_PRESSED = "hotapps_item_bg_pressed.png";
    /**
     * Padding, icon, height and margin values are in dp and are multiplied by mDensity. For
     * example, ITEM_HEIGHT 72 at density 2.0 gives 144 px, and ITEM_PADDING 10 gives 20 px.
     */
    private static final int DESCRIPTION_TEXT_COLOR = Color.parseColor("#9C9C9C");
    private static final int TITLE_TEXT_COLOR = Color.parseColor("#777777");
    /**
     * Text sizes go to TextView.setTextSize(float), which takes scaled pixels, so they are not
     * multiplied by density.
     */
    private static final int TITLE_TEXT_SIZE = 16;
    private static final int DESCRIPTION_TEXT_SIZE = 12;
    private static final int MARGIN_TOP = 4;
    private static final int MARGIN_HORIZONTAL = 5;

    private static final int ITEM_PADDING = 10;
    private static final int ICON_PADDING = 5;
    private static final int ICON_WIDTH = 48;
    private static final int ICON_HEIGHT = 48;
    private static final int ITEM_HEIGHT = 72;


    /**
     * These are static and shared by every row. Each constructor overwrites mDensity with the
     * current screen density.
     */
    private static Bitmap mArrowIcon;
    private static Bitmap mDefaultIcon;
    private static float mDensity = 1.0f;
    
    private LinearLayout mContentLayout;
    private CachedImageView mIconView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private LinearLayout mTitleAndDescriptionLayout;
    private Context mContext;


    private String mIconUrl;
    private String mTitle;
    private String mDescription;

    /**
     * Requires the context to be an Activity, since it is cast to post work to the UI thread. The
     * runnable reads mIconUrl when it runs, so if a second call lands before the first runnable
     * runs, both runnables load the newer URL.
     */
    void setIconUrl(final String iconUrl, final CachedImageView.LoadImageListener listener) {
        LogHelper.d(TAG,"[setIconUrl] mIconView is null:"+(mIconView == null)+"iconUrl : " + iconUrl);
        mIconUrl = iconUrl;
        if (mIconView != null) {
            
            Activity activity = (Activity)mContext;
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    mIconView.startLoadImage(mIconUrl, listener);
                }});
            
        }
    }
    

    
    /**
     * Displays the bitmap only; the icon view's recorded URL and decoded bitmap stay as they were.
     */
    void setIconBitmap(Bitmap bitmap){
        LogHelper.d(TAG, "[setIconBitmat] ... ");
        if (mIconView != null){
            
            mIconView.setImageBitmapOnly(bitmap);
        }
    }
    
    public void setDefaultIcon() {
        if (mIconView != null) {
            mIconView.setImageBitmapOnly(mDefaultIcon);
        }
    }
    
    /**
     * A null image is ignored, so the current icon stays.
     */
    public void setExistImage(Bitmap image){
        if(image != null){
            mIconView.setImageBitmapOnly(image);
        }
    }

    void setTitle(final String title) {
        mTitle = title;
        if (mTitleView != null) {
        	mTitleView.setText(mTitle);
        }
    }

    void setDescription(final String description) {
        mDescription = description;
        if (mDescriptionView != null) {
            mDescriptionView.setText(mDescription);
        }
    }

    /**
     * Colors both the content layout and the row itself. The null check covers calls made before
     * initialize has built the content layout.
     */
    @Override
    public void setBackgroundColor(final int color) {
        if (mContentLayout != null) {
        	mContentLayout.setBackgroundColor(color);
        }
        super.setBackgroundColor(color);
    }
    
    View getContentView(){
    	return mContentLayout;
    }
    
    /**
     * The order matters. Density is read first because initialize scales every size by it, and the
     * bitmaps are loaded before initialize so the new icon view can start with the default icon.
     */
    HotAppsItemView(final Context context) {
        super(context);
        mContext = context;
        mDensity = DroidHelper.getScreenDensity(mContext);
        LogHelper.d(TAG,"[HotAppsItemView] mDensity:  " + mDensity);

        initBitmap();
        initialize();
    }

    /**
     * Each asset load is guarded on its own, including against OutOfMemoryError. A failure leaves
     * that field as it was, and the row still builds, just without a default icon if that load
     * failed.
     */
    private void initBitmap() {
        if (mContext != null) {
            try {
                if (!CacheFileHelper.isBitmapAvailable(mDefaultIcon)) {
                    mDefaultIcon = ResourceUtil.readBitmapFromAsset(mContext, DEFAULT_ICON_NAME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            try {
                if (!CacheFileHelper.isBitmapAvailable(mArrowIcon)) {
                    mArrowIcon = ResourceUtil.readBitmapFromAsset(mContext, ARROW_ICON_NAME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }
    
    private void initialize(){
        // row layout: icon, then title and description
    	mContentLayout = new LinearLayout(mContext);
    	bindButtonDrawable(getContext(), mContentLayout, BG_NORMAL, BG_PRESSED);
    	mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
    	// Ten dp of padding on all four sides, scaled to pixels and truncated.
    	int padding = (int)(ITEM_PADDING * mDensity);
    	mContentLayout.setPadding(padding, padding, padding, padding);
    	mContentLayout.setOrientation(LinearLayout.HORIZONTAL);

        // init icon cell
    	mIconView = new CachedImageView(mContext);
    	int iconPadding = (int) (ICON_PADDING * mDensity);
    	mIconView.setPadding(iconPadding, iconPadding, iconPadding,
    			iconPadding);

    	if (mDefaultIcon != null) {
    		mIconView.setImageBitmapOnly(mDefaultIcon);
    	}

    	LayoutParams iconParams = new LayoutParams((int)(ICON_WIDTH*mDensity), (int)(ICON_HEIGHT*mDensity));
    	iconParams.gravity = Gravity.CENTER_VERTICAL;
        mContentLayout.addView(mIconView,iconParams);

        // init title and description layout
        mTitleAndDescriptionLayout = new LinearLayout(mContext);
        mTitleAndDescriptionLayout.setOrientation(LinearLayout.VERTICAL);
        
        // init title
        mTitleView = new TextView(mContext);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextColor(TITLE_TEXT_COLOR);
        mTitleView.setTextSize(TITLE_TEXT_SIZE);
        LayoutParams titleParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Title and description both have weight 1 in the vertical column, so they split its
        // height equally.
        titleParams.weight = 1;
        mTitleAndDescriptionLayout.addView(mTitleView,titleParams);

        // init description
        mDescriptionView = new TextView(mContext);
        mDescriptionView.setSingleLine(true);
        mDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
        mDescriptionView.setTextColor(DESCRIPTION_TEXT_COLOR);
        mDescriptionView.setTextSize(DESCRIPTION_TEXT_SIZE);
        mDescriptionView.setMaxLines(2);
        LayoutParams descriptionParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        descriptionParams.weight = 1;
        mTitleAndDescriptionLayout.addView(mDescriptionView,descriptionParams);
        
        LayoutParams titleAndDescriptionParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 lets the text column take the width that remains beside the fixed 48 dp icon.
        titleAndDescriptionParams.weight = 1;
        mContentLayout.addView(mTitleAndDescriptionLayout,titleAndDescriptionParams);

        // The row fills the parent's width at a fixed 72 dp height, with 5 dp side margins, a 4 dp
        // top margin and no bottom margin.
        LayoutParams lParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,(int)(ITEM_HEIGHT*mDensity));
        lParams.setMargins((int) (MARGIN_HORIZONTAL * mDensity),
                (int) (MARGIN_TOP * mDensity), (int) (MARGIN_HORIZONTAL * mDensity), 0);
        this.addView(mContentLayout,lParams);
    }
    
    /**
     * StateListDrawable uses the first entry whose states all match, so this order decides which
     * image shows. The enabled-only entry comes last as the fallback for enabled views, and a
     * disabled view matches none of the entries.
     */
    private void bindButtonDrawable(Context context, View btnView,
            String nornalImageFileName, String pressedImageFileName) {

        StateListDrawable sld = new StateListDrawable();

        Drawable drawableNormal = ApkUtil.getDrawableFromAssets(context,
                nornalImageFileName);

        Drawable drawablePressed = ApkUtil.getDrawableFromAssets(context,
                pressedImageFileName);

        sld.addState(new int[] { android.R.attr.state_active }, drawableNormal);
        sld.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, drawablePressed);
        sld.addState(new int[] { android.R.attr.state_focused,
                android.R.attr.state_enabled }, drawableNormal);
        sld.addState(new int[] { android.R.attr.state_enabled }, drawableNormal);

        btnView.setBackgroundDrawable(sld);
    }

}
