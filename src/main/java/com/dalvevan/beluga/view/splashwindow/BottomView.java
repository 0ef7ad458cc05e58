package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.os.Handler;

/**
 * The content at the bottom right of the screen, layout type 0.
 */
class BottomView extends BaseView {

    Handler handler = new BottomViewHandler(this);

    BottomView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected void init() {
        // the constructor has prepared the content
    }

    @Override
    public void show() {
        showContent(handler, false, ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT);
    }

    @Override
    public void hide() {
        hideContent(handler);
    }

    @Override
    void hideDelay(long delay) {
        handler.sendEmptyMessageDelayed(2, delay);
    }
}
