/*
 * Plays an animated GIF decoded with Movie. setGifImage decodes the stream, allocates a bitmap of
 * the GIF's size and starts a thread. That thread draws the frame for the elapsed time into the
 * bitmap every 100 ms and sends message 0 to the handler. onDraw copies the bitmap onto the
 * canvas. Setting movie to a different value or to null stops the thread, and so does recycling
 * the bitmap.
 */
package com.dalvevan.beluga.view.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF: a frame thread draws the current frame of the movie into
 * {@link #bitmap} and asks {@link GifViewHandler} to show it.
 */
public class GifView extends View {

    private static final int FRAME_DELAY = 100;

    /**
     * Written by the frame thread and drawn by onDraw.
     */
    Bitmap bitmap;
    View targetView;
    private Movie movie;
    private GifViewHandler handler = new GifViewHandler(this);

    public GifView(Context context) {
        super(context);
    }

    public void setGifImage(InputStream in) {
        if (in == null) {
            return;
        }
        movie = Movie.decodeStream(in);
        // A stream that does not decode, or has a zero size, leaves no movie and starts no thread.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            return;
        }
        bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        // The loop compares against this local copy, so a later setGifImage or a detach ends the
        // older thread.
        final Movie playing = movie;
        new Thread(new Runnable() {

            @Override
            public void run() {
                long start = SystemClock.uptimeMillis();
                while (movie == playing && !bitmap.isRecycled()) {
                    // A duration of 0 becomes 1, which avoids a division by zero and keeps a still
                    // image at time 0. For example, with a duration of 1000 ms and 2500 ms
                    // elapsed, the frame at 500 ms is drawn.
                    int duration = playing.duration() > 0 ? playing.duration() : 1;
                    playing.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
                    playing.draw(new Canvas(bitmap), 0, 0);
                    // The drawing happens off the UI thread; showing the frame is left to the
                    // handler's message 0.
                    handler.sendEmptyMessage(0);
                    SystemClock.sleep(FRAME_DELAY);
                }
            }
        }).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing movie makes the frame thread stop at its next check.
        movie = null;
    }

    void redraw() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The view takes the GIF's own size in pixels and ignores the measure specs.
            setMeasuredDimension(movie.width(), movie.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
