/*
 * Loop for a background thread that posts message 5 to a FloatView's handler about every 20 ms
 * until the view's finished flag is set, then logs the end.
 */
package com.dalvevan.beluga.view.splashwindow;

import com.dalvevan.beluga.util.LogHelper;

final class FloatRefreshRunnable implements Runnable {
    private FloatView view;

    FloatRefreshRunnable(FloatView view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        // The flag is checked before each pass; an interrupted sleep is only printed and the loop
        // goes on.
        while (!view.finished) {
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.handler.sendEmptyMessage(5);
        }

        LogHelper.d(FloatView.TAG, "finish refresh float ads..");
    }
}
