package com.dalvevan.beluga.view.gifview;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Shows the current frame of a GifView, either as the background of its
 * target view or by redrawing the GifView itself.
 */
final class GifViewHandler extends Handler {

    private GifView view;

    GifViewHandler(GifView view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message m) {

        try {
            if (view.bitmap != null && !view.bitmap.isRecycled()) {

                // set current background by target view or canvas.
                if (view.targetView != null) {
                    view.targetView.setBackgroundDrawable(new BitmapDrawable(view.bitmap));

                } else {
                    view.redraw();
                }
            }
        } catch (Exception e) {
            Log.e("GifView", e.toString());
        }
    }
}
