/*
 * Shows the content centered to fill the screen through its own handler. Hiding is done by a
 * delayed message 2 to that handler.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.os.Handler;

/**
 * The content filling the screen, layout type 2.
 */
class FullScreenView extends BaseView {

    Handler handler = new FullScreenViewHandler(this);

    FullScreenView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected void init() {
        // the constructor has prepared the content
    }

    @Override
    public void show() {
        // The second argument is true here; BottomView and CenterView pass false.
        showContent(handler, true, CENTER_IN_PARENT);
    }

    @Override
    public void hide() {
        hideContent(handler);
    }

    @Override
    void hideDelay(long delay) {
        // Message 2, as in BottomView; CenterView and FloatView send 4.
        handler.sendEmptyMessageDelayed(2, delay);
    }
}
