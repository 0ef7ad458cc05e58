/*
 * Handles a BaseView's orientation polling on the handler's thread.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

import com.dalvevan.beluga.util.DroidHelper;

final class BaseViewHandler extends Handler {
    
    private BaseView view;

    BaseViewHandler(BaseView view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 0 comes from BaseViewTimerTask every 100 ms. The new orientation is stored
            // only when a listener exists, so a change nobody was told about is detected again on
            // each poll until a listener is set.
            case 0:
                int currentOrientation = DroidHelper.getScreenOrientation(view.getContext());
                if (currentOrientation != view.orientation) {
                    if (view.mOrientationChangeListener != null) {
                        view.orientation = currentOrientation;
                        view.mOrientationChangeListener.notifyOrientationChanged();
                    }
                }
                break;
            default:
                break;
        }

        super.handleMessage(msg);
    }

}
