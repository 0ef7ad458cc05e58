/*
 * Handles the orientation message that a SplashWindow's OrientationListener posts. When the
 * orientation differs from the one last recorded, it re-measures the screen and records the new
 * orientation. If both the content view and the params exist, it also sets them and the dialog
 * window to fill the parent, asks the view to redo its layout, and logs the size before and after.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;

final class SplashWindowHandler extends Handler {
    
    private SplashWindow window;

    SplashWindowHandler(SplashWindow window) {
        this.window = window;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                int currentOrientation = DroidHelper.getScreenOrientation(window.getContext());
                // A message whose orientation matches the recorded one does nothing, so two posts
                // for the same rotation refresh only once.
                if (currentOrientation != window.orientation) {
                    // refresh size.
                    window.refreshScreenSize();
                    // set dialog window size
                    LogHelper.d(SplashWindow.TAG, "refreshLayout::..START");
                    LogHelper.d(SplashWindow.TAG, "mScreenWidth : " + window.screenWidth + " , mScreenHeight : "
                            + window.screenHeight);
                    // Recorded before the view check, so a later message with the same orientation
                    // is ignored even when there is no content view.
                    window.orientation = currentOrientation;
                    if (window.contentView != null && window.layoutParams != null) {
                        LogHelper.d(SplashWindow.TAG,
                                "before refresh adview width : " + window.layoutParams.width + " , height : "
                                        + window.layoutParams.height);
                        window.layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
                        window.layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                        // Sizes the dialog window itself to fill the screen, apart from the
                        // content view's params.
                        window.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                        window.contentView.refreshLayout();
                        LogHelper.d(SplashWindow.TAG,
                                "after refresh adview width : " + window.layoutParams.width + " , height : "
                                        + window.layoutParams.height);
                    }
                }
                break;
            default:
                break;
        }

        super.handleMessage(msg);
    }

}
