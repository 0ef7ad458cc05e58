/*
 * Runs a CenterView's display steps on the handler's thread: message 0 makes the view visible, 1
 * hides it and notifies its listener, and 4 calls its hide().
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class CenterViewHandler extends Handler {
    
    private CenterView centerView;

    CenterViewHandler(CenterView centerView) {
        this.centerView = centerView;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                centerView.visibleSelf();
                break;
            case 1:
                centerView.hideSelf();
                break;
            case 4:
                centerView.hide();
                break;
            default:
                break;
        }
        
        super.handleMessage(msg);
    }
}
