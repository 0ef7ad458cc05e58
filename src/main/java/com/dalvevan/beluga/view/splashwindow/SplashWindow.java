/*
 * A dialog that hosts one content view, chosen by the content's layout type, and passes
 * orientation changes on to it. onCreate builds that view, makes it the whole dialog content and
 * calls its show(); content that is null or fails available() dismisses the dialog instead. The
 * view's orientation polling calls OrientationListener, which posts message 0 to this dialog's
 * handler. SplashWindowHandler then re-measures the screen, sets the window to fill the screen and
 * calls the view's refreshLayout().
 */
package com.dalvevan.beluga.view.splashwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;

public class SplashWindow extends Dialog {

    final static String TAG = SplashWindow.class.getSimpleName();
    
    /**
     * Built with the dialog, so it runs on the thread that constructs it; OrientationListener
     * posts message 0 to it.
     */
    Handler handler = new SplashWindowHandler(this);

    /**
     * Stays null when the layout type matches none of the four cases.
     */
    BaseView contentView;

    int screenWidth, screenHeight;
    
    /**
     * Last orientation the handler acted on. It starts at 0, which differs from portrait and
     * landscape, so the first message 0 refreshes the layout.
     */
    int orientation;
    
    /**
     * The params passed to setContentView; the handler sets them to fill the parent again on
     * rotation.
     */
    RelativeLayout.LayoutParams layoutParams;

    private Content content;

    private ContentListener contentListener;

    private OrientationListener orientationListener;
    
    /**
     * The listener is handed to the view built in onCreate, so set it before the dialog is shown.
     */
    public synchronized void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Uses a translucent theme with no title bar. The other two constructors leave content null,
     * so onCreate dismisses a dialog made with them.
     */
    public SplashWindow(Context context, Content content) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.content = content;
    }

    public SplashWindow(Context context, int theme) {
        super(context, theme);
        orientationListener = new OrientationListener(this);
    }

    public SplashWindow(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        orientationListener = new OrientationListener(this);
    }
    
    /**
     * Both orientations query width and height with the same flag; any other orientation keeps
     * DroidHelper's defaults.
     */
    final void refreshScreenSize() {
        LogHelper.d(TAG, "refresh screen size ....");
        screenWidth = DroidHelper.DEFAULT_SCREEN_WIDTH;
        screenHeight = DroidHelper.DEFAULT_SCREEN_HEIGHT;
        switch (DroidHelper.getScreenOrientation(getContext())) {
            case Configuration.ORIENTATION_PORTRAIT:
                screenWidth = DroidHelper.getScreenWidth(getContext(), true);
                screenHeight = DroidHelper.getScreenHeight(getContext(), true);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                screenWidth = DroidHelper.getScreenWidth(getContext(), true);
                screenHeight = DroidHelper.getScreenHeight(getContext(), true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (content != null && content.available()) {
            switch (content.layoutType) {
                case Model.LayoutType.BOTTOM:
                    contentView = new BottomView(getContext(), content, contentListener);
                    break;
                case Model.LayoutType.CENTER:
                    contentView = new CenterView(getContext(), content, contentListener);
                    break;
                case Model.LayoutType.FULLSCREEN:
                    contentView = new FullScreenView(getContext(), content, contentListener);
                    break;
                case Model.LayoutType.FLOAT:
                    contentView = new FloatView(getContext(), content, contentListener);
                    break;
                default:
                    break;
            }
            // Measured once here; the handler measures again when the orientation changes.
            refreshScreenSize();
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            setContentView(contentView, layoutParams);
            if (contentView != null) {
                // This registration lets the view's 100 ms polling reach this dialog's handler.
                contentView.setOrientationChangeListener(orientationListener);
                contentView.show();
            } 
        } else {
            LogHelper.d(TAG, "ad content is null or not available .");
            // The dialog closes right away, and no content view is created.
            this.dismiss();
        }
    }

    @Override
    public void show() {

        LogHelper.d(TAG, " show ..");
        super.show();
        
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, " onStart ..");
        super.onStart();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        LogHelper.d(TAG, "onWindowAttributesChanged screenOrientation : " + params.screenOrientation);
        super.onWindowAttributesChanged(params);
    }

    /**
     * Links the view's handler to the dialog's handler. notifyOrientationChanged only posts
     * message 0, so the layout update runs on the dialog handler's thread.
     */
    static class OrientationListener {

        final SplashWindow window;
        
        OrientationListener(SplashWindow window) {
            this.window = window;
        }

        public void notifyOrientationChanged() {
            window.handler.sendEmptyMessage(0);
        }
    }

}
