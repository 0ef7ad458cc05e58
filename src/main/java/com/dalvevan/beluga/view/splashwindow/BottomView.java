package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.os.Handler;

import com.dalvevan.beluga.util.LogHelper;

/**
 * The content at the bottom right of the screen, layout type 0 (ported from lorviren's interstitial BottomView).
 */
class BottomView extends BaseView {

    private static final String TAG = BottomView.class.getSimpleName();

    Handler handler = new BottomViewHandler(this);

    BottomView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected void init() {
        LogHelper.d(TAG, "screen w : " + mScreenWidth + " , h : " + mScreenHeight);
    }

    @Override
    public void show() {
        LayoutParams place = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        place.addRule(ALIGN_PARENT_BOTTOM);
        place.addRule(ALIGN_PARENT_RIGHT);
        showContent(handler, place, false);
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
