/*
 * Shows a content's picture or animated GIF inside a standard AlertDialog titled with the app's
 * icon. onCreate picks the view by contentType: 2 streams a GIF, while 0 or 1 decode the image
 * path as a bitmap without scaling. setContentListener accepts a listener but keeps nothing.
 */
package com.dalvevan.beluga.view.quitdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.view.gifview.GifView;
import com.dalvevan.beluga.view.splashwindow.Content;
import com.dalvevan.beluga.view.splashwindow.ContentListener;

import java.io.InputStream;

public class QuitImageDialog extends AlertDialog {

    private Context context;
    private Content content;

    private View view;
    private ImageView imageView;
    private Bitmap bitmap;

    private GifView gifView;
    private InputStream gifStream;

    public QuitImageDialog(Context context, Content content) {
        super(context);
        this.context = context;
        this.content = content;
    }

    public synchronized void setContentListener(ContentListener listener) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = this.context;
        Content content =  this.content;
        Drawable d = ApkUtil.getAppIconDrawable(context, ApkUtil.getPackageName(context));
        this.setIcon(d);

        // content must be non-null here because its type is read directly. Any type other than 0,
        // 1 or 2 leaves view null when it reaches setView.
        switch (content.contentType) {
            case 2: {
                gifStream = ImageManager.fetchGifImage(this.content.imagePath, true);
                gifView = new GifView(context);
                gifView.setGifImage(gifStream);
                view = gifView;
                break;
            }
            case 0:
            case 1: {
                imageView = new ImageView(context);
                bitmap = BitmapFactory.decodeFile(this.content.imagePath);
                imageView.setImageBitmap(bitmap);
                view = imageView;
                break;
            }
            default: {
                break;
            }
        }
        // Places the view with 10 pixels of spacing on each of the four sides.
        this.setView(view, 10, 10, 10, 10);

    }
}
