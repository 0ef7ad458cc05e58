/*
 * Shows an image from a URL, read from the local cache file when one exists and otherwise
 * downloaded through DownloadService into that cache file. A load asked for before the view has a
 * parent is remembered and run from onAttachedToWindow. Cached files are decoded in a posted
 * Runnable. A bitmap that fails to decode has its cache file deleted and is retried 500 ms later
 * through ReloadImageRunnable, and that retry then misses the cache and downloads. Finished
 * downloads are handled by ImageDownloadListener, which reads imageUrl when the download
 * completes, so a newer startLoadImage call changes what an older download ends up decoding.
 */
package com.dalvevan.beluga.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadListener;
import com.dalvevan.beluga.util.downloadhelper.DownloadService;
import com.dalvevan.beluga.util.downloadhelper.DownloadTask;

import java.io.File;

public class CachedImageView extends ImageView {

    public LoadImageListener getListener() {
        return listener;
    }

    public void setLoadImageListener(LoadImageListener listener) {
        this.listener = listener;
    }

    String imageUrl;
    // set while a load waits for the view to get a parent
    boolean loadOnAttach;
    /**
     * One listener is shared by every task this view queues, so all completions decode whichever
     * URL the view holds at that time.
     */
    private DownloadListener downloadListener = new ImageDownloadListener(this);
    private LoadImageListener listener;

    public interface LoadImageListener {
        void OnFinished(CachedImageView view);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        CachedImageViewHandler handler = new CachedImageViewHandler(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadOnAttach) {
            startLoadImage(imageUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void startLoadImage(String url) {
        // A null or empty URL is ignored and leaves the previous imageUrl and loadOnAttach
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            this.imageUrl = url;
            // For example, a view built but not yet added to a layout gets true here and does
            // nothing more until it is attached.
            loadOnAttach = this.getParent() == null;
            if (this.getParent() != null) {
                if (CacheFileHelper.isCacheFileExist(this.imageUrl)) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            LogHelper.d("CachedImageView", "setImageBitmap ...");
                            Bitmap bitmap = BitmapFactory.decodeFile(CacheFileHelper
                                    .getCacheFileAbsolutePath(imageUrl));
                            if (ImageManager.isBitmapAvailable(bitmap)) {
                                setImageBitmap(bitmap);
                            } else {
                                CacheFileHelper.deleteFile(CacheFileHelper.getCacheFile(imageUrl));
                                // Captured here so the retry reloads the URL current when it was
                                // scheduled, not a later one.
                                String imageUrl = CachedImageView.this.imageUrl;
                                CachedImageView.this.postDelayed(new ReloadImageRunnable(CachedImageView.this,
                                        imageUrl), 500);
                            }
                        }

                    });
                } else {
                    File file = CacheFileHelper.getCacheFile(imageUrl);
                    DownloadService service = DownloadService.getInstance(getContext());
                    DownloadTask task = new DownloadTask(imageUrl, downloadListener);
                    // setFile must run before the task is queued so that both the target path and
                    // the ".tmp" path are set.
                    task.setFile(file);
                    service.appendDownloadTask(task);
                    service.start();
                }
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // 通知监听器已得到bitmap
        if (listener != null) {
            // The listener runs before the bitmap is applied, so within OnFinished the view still
            // shows its previous drawable.
            listener.OnFinished(this);
        }

        super.setImageBitmap(bm);
    }
}
