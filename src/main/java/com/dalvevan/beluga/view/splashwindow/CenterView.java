package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.os.Handler;

/**
 * The content in the center of the screen, layout type 1.
 */
class CenterView extends BaseView {

    Handler handler = new CenterViewHandler(this);

    CenterView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected void init() {
        // the constructor has prepared the content
    }

    @Override
    public void show() {
        showContent(handler, false, CENTER_IN_PARENT);
    }

    @Override
    public void hide() {
        hideContent(handler);
    }

    @Override
    void hideDelay(long delay) {
        handler.sendEmptyMessageDelayed(4, delay);
    }
}
