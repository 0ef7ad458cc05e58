/*
 * Runs a BottomView's display steps on the handler's thread: message 0 makes the view visible, 1
 * hides it and notifies its listener, and 2 calls its hide().
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class BottomViewHandler extends Handler {

    private BottomView bottomView;
    
    BottomViewHandler(BottomView bottomView) {
        this.bottomView = bottomView;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                bottomView.visibleSelf();
                break;
            case 1:
                bottomView.hideSelf();
                break;

            case 2:
                bottomView.hide();
                break;
            default:
                break;
        }
        
        super.handleMessage(msg);
    }

}
