/*
 * Runs a FullScreenView's display steps on the handler's thread: message 0 makes the view visible,
 * 1 hides it and notifies its listener, and 2 calls its hide().
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class FullScreenViewHandler extends Handler {
    private FullScreenView fullScreenView;

    FullScreenViewHandler(FullScreenView fullScreenView) {
        this.fullScreenView = fullScreenView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                fullScreenView.visibleSelf();
                break;
            case 1:
                fullScreenView.hideSelf();
                break;
            case 2:
                fullScreenView.hide();
                break;
            default:
                break;
        }

        super.handleMessage(msg);
    }

}
