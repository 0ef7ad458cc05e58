package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.os.Handler;

import com.dalvevan.beluga.util.LogHelper;

/**
 * The content filling the screen, layout type 2 (ported from lorviren's interstitial FullScreenView).
 */
class FullScreenView extends BaseView {

    private static final String TAG = FullScreenView.class.getSimpleName();

    Handler handler = new FullScreenViewHandler(this);

    FullScreenView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected void init() {
        LogHelper.d(TAG, "screen w : " + mScreenWidth + " , h : " + mScreenHeight);
    }

    @Override
    public void show() {
        LayoutParams place = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        place.addRule(CENTER_IN_PARENT);
        showContent(handler, place, true);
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
