package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.os.Handler;

import com.dalvevan.beluga.util.LogHelper;

/**
 * The content in the center of the screen, layout type 1 (ported from lorviren's interstitial CenterView).
 */
class CenterView extends BaseView {

    private static final String TAG = CenterView.class.getSimpleName();

    Handler handler = new CenterViewHandler(this);

    CenterView(Context context, Content content, ContentListener listener) {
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
        showContent(handler, place, false);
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
