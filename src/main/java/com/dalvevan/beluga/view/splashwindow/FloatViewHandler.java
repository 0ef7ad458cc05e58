/*
 * Runs a FloatView's steps on the handler's thread: message 0 shows the view, 1 hides it and
 * notifies its listener, 4 calls hide(), and 5, posted about every 20 ms by FloatRefreshRunnable,
 * calls refresh().
 */
package com.dalvevan.beluga.view.splashwindow;

import android.os.Handler;
import android.os.Message;

final class FloatViewHandler extends Handler {

    private FloatView floatView;

    FloatViewHandler(FloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                floatView.visibleSelf();
                break;
            case 1:
                floatView.hideSelf();
                break;
            case 4:
                floatView.hide();
                break;
            case 5:
                floatView.refresh();
                break;
            default:
                break;
        }

        super.handleMessage(msg);
    }
}
