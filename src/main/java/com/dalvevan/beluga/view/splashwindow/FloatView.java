/*
 * Shows ad content that floats over the screen and bounces off its edges. show displays the
 * content through the handler, schedules the hide when a display time is set, and starts a
 * FloatRefreshRunnable thread. refresh moves the content layout 2 px on each axis per call and
 * flips the direction at the main layout's edges. finished is set when the view hides itself or is
 * detached.
 */
package com.dalvevan.beluga.view.splashwindow;

import android.content.Context;
import android.os.Handler;

/**
 * The content floating over the screen, bouncing at its edges, layout type 3.
 */
class FloatView extends BaseView {

    static final String TAG = FloatView.class.getSimpleName();

    /**
     * The step per refresh, in pixels, on each axis.
     */
    private static final int DELTA_X = 2;
    private static final int DELTA_Y = 2;

    Handler handler = new FloatViewHandler(this);

    /**
     * volatile, so a value written on one thread is seen by the others.
     */
    volatile boolean finished = false;

    private int directionX = 1;
    private int directionY = 1;

    FloatView(Context context, Content content, ContentListener listener) {
        super(context, content, listener);
    }

    @Override
    protected void init() {
        // the constructor has prepared the content
    }

    @Override
    public void show() {
        if (showContent(handler, false)) {
            // A display time of -1 schedules no hide here.
            if (mContent.displayTime != -1) {
                hideDelay(mContent.displayTime);
            }
            new Thread(new FloatRefreshRunnable(this)).start();
        }
    }

    @Override
    public void hide() {
        hideContent(handler);
    }

    @Override
    void hideDelay(long delay) {
        handler.sendEmptyMessageDelayed(4, delay);
    }

    @Override
    protected void hideSelf() {
        finished = true;
        super.hideSelf();
    }

    @Override
    protected void onDetachedFromWindow() {
        finished = true;
        super.onDetachedFromWindow();
    }

    // Moves the content one step, turning at the screen's edges.
    void refresh() {
        if (mContentLayout == null) {
            return;
        }
        int left = mContentLayout.getLeft();
        int top = mContentLayout.getTop();
        int right = mContentLayout.getRight();
        int bottom = mContentLayout.getBottom();
        // For a GIF, the content's own width and height give the right and bottom edges instead of
        // the layout's.
        if (mContent.contentType == CONTENT_TYPT_GIF) {
            right = left + mContent.contentWidth;
            bottom = top + mContent.contentHeight;
        }
        // For example, a top of -1 sets directionY to 1, so the next layout puts the top at 1. A
        // bottom past the main layout's bottom turns the content back up.
        if (top < 0) {
            directionY = 1;
        } else if (bottom > mMainLayout.getBottom()) {
            directionY = -1;
        }
        if (left < 0) {
            directionX = 1;
        } else if (right > mMainLayout.getRight()) {
            directionX = -1;
        }
        // The layout is moved by one step on each axis, keeping its width and height.
        mContentLayout.layout(left + directionX * DELTA_X, top + directionY * DELTA_Y, right + directionX * DELTA_X,
                bottom + directionY * DELTA_Y);
        // postInvalidate can be called from any thread, unlike invalidate.
        mContentLayout.postInvalidate();
    }
}
