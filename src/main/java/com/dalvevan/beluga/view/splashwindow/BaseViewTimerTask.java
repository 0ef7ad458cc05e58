/*
 * Runs on the Timer thread and only posts message 0 to the view's handler, so the orientation
 * check runs on the handler's thread.
 */
package com.dalvevan.beluga.view.splashwindow;

import java.util.TimerTask;

final class BaseViewTimerTask extends TimerTask{
    
    private BaseView view;

    BaseViewTimerTask(BaseView view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        view.handler.sendEmptyMessage(0);
    }

}
