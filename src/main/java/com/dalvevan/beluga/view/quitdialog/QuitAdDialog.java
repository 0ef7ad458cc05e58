/*
 * Builds a full-screen dialog with a dimmed background. It shows a title bar with the app's icon
 * and name, a central picture or animated GIF taken from a Content, and a row of three buttons.
 * onCreate reads the button texts, skin image names and content listener once to build every view
 * in code, so the setters only take effect if called before the dialog is first shown. Each
 * button, and a tap on the picture, first notifies the ContentListener, then the
 * IQuitAdActionListener, and then dismisses the dialog. cancel tells only the action listener.
 */
package com.dalvevan.beluga.view.quitdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PhoneUtil;
import com.dalvevan.beluga.util.ResourceUtil;
import com.dalvevan.beluga.util.downloadhelper.StorageUtil;
import com.dalvevan.beluga.view.gifview.GifView;
import com.dalvevan.beluga.view.quitdialog.action.IQuitAdActionListener;
import com.dalvevan.beluga.view.splashwindow.Content;
import com.dalvevan.beluga.view.splashwindow.ContentListener;

import java.io.InputStream;

public class QuitAdDialog extends Dialog {

    private static final String TAG = QuitAdDialog.class.getSimpleName();

    private String positiveBtnText = "Minimize";
    private String neutralBtnText = "Install";
    private String negativeBtnText = "More";

    /**
     * Only setSkinType changes this. It decides which set of asset image names below is used for
     * the backgrounds.
     */
    private int skinType = Model.Skin.DEFAULT;

    /**
     * Asset file names that ApkUtil loads when the views are built. setSkinType replaces them all
     * for the SPECIAL skin.
     */
    private String positiveNormalBg = "quit_dialog_default_positive_btn_normal.png";
    private String positivePressedBg = "quit_dialog_default_positive_btn_pressed.png";

    private String neutralNormalBg = "quit_dialog_default_neutral_btn_normal.png";
    private String neutralPressedBg = "quit_dialog_default_neutral_btn_pressed.png";

    private String negativeNormalBg = "quit_dialog_default_negative_btn_normal.png";
    private String negativePressedBg = "quit_dialog_default_negative_btn_pressed.png";

    private String middleBg = "quit_dialog_default_middle_bg.png";
    private String titleBg = "quit_dialog_default_title_bg.png";

    /**
     * Package-private so the inner click listeners can read it. It is told about a show in init,
     * about a hide on the positive and negative buttons, and about a click on the neutral button
     * or the picture.
     */
    ContentListener contentListener;

    /**
     * Set in init from PhoneUtil. Every dp size here is multiplied by it, so at density 2.0 the
     * 300x290 box becomes 600x580 pixels.
     */
    private float density;

    /**
     * The picture or GIF view built by fillCenterView. It stays null when content is null or the
     * asset fails to load, and it is passed as is to onShowContent.
     */
    private View centerView;

    private RelativeLayout rootLayout;

    private LinearLayout dialogLayout;

    private Bitmap bitmap;

    private ImageView centerImageView;

    private GifView gifView;

    private InputStream gifStream;

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    private Context context;

    Content content;

    IQuitAdActionListener actionListener;

    /**
     * Reports the content as hidden, then the positive click, then asks the action listener to
     * dismiss before this dialog closes itself.
     */
    private class PositiveClickListener implements android.view.View.OnClickListener {

        private QuitAdDialog dialog = QuitAdDialog.this;

        @Override
        public void onClick(View v) {

            if (dialog.contentListener != null) {
                dialog.contentListener.onHideContent(null, content);
            }
            if (dialog.actionListener != null) {
                dialog.actionListener.onClickPositiveButton();
                dialog.actionListener.dismiss();
            }
            dialog.dismiss();
        }
    }

    private class NegativeClickListener implements android.view.View.OnClickListener {

        private QuitAdDialog dialog = QuitAdDialog.this;

        @Override
        public void onClick(View v) {

            if (dialog.contentListener != null) {
                dialog.contentListener.onHideContent(null, content);
            }
            if (dialog.actionListener != null) {
                dialog.actionListener.onClickNegativeButton();
                dialog.actionListener.dismiss();
            }
            dialog.dismiss();
        }
    }

    /**
     * Unlike the other two buttons, reports a click on the content and forwards the listener's
     * boolean result. That result stays false when no content listener is set.
     */
    private class NeutralClickListener implements android.view.View.OnClickListener {

        private QuitAdDialog dialog = QuitAdDialog.this;

        @Override
        public void onClick(View v) {

            boolean isClickPic = false;
            if (dialog.contentListener != null) {
                isClickPic = dialog.contentListener.clickContent(null, content);
            }
            if (dialog.actionListener != null) {
                dialog.actionListener.onClickNeutralButton(isClickPic);
                dialog.actionListener.dismiss();
            }
            dialog.dismiss();
        }
    }

    public QuitAdDialog(Context context) {
        super(context);
        this.context = context;
    }


    public QuitAdDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public QuitAdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Clicks read this field at tap time, but the onShowContent callback in init only fires if the
     * listener was set before the dialog was first shown.
     */
    public synchronized void setContentListener(ContentListener listener) {
        this.contentListener = listener;
    }

    public synchronized ContentListener getContentListener() {
        return contentListener;
    }


    /**
     * The theme argument is the id that ResourceUtil returns for the name "fullscreen". The window
     * background is black with alpha 0xCC, which is 204 of 255, so it is about 80% opaque over
     * whatever lies behind.
     */
    public QuitAdDialog(Context context, Content content, IQuitAdActionListener actionListener) {
        this(context, ResourceUtil.findLayoutIdByName(context, "fullscreen"));

        int backgroundcolor = Color.parseColor("#CC000000");

        this.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundcolor));
        this.context = context;
        this.content = content;
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before setContentView, which init calls right after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogHelper.d(TAG, "[onCreate] context is null : " + (context == null));
        init(context);
    }

    /**
     * Centers a fixed-size vertical column inside a root layout that fills the window, and fills
     * the column top to bottom. It sets the root as content and only then reports onShowContent,
     * so the listener receives the finished center view, which may be null.
     */
    private void init(Context context) {
        LogHelper.d(TAG, "[init] ... start ");

        density = PhoneUtil.getDensity(context);

        rootLayout = new RelativeLayout(context);

        dialogLayout = new LinearLayout(context);

        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        // The column is 300x290 dp. The title takes 36 dp plus 16 pixels and the middle takes 190
        // dp, which leaves the rest for the button row.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (300 * density), (int) (290 * density));

        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        rootLayout.addView(dialogLayout, lp);
        LogHelper.d(TAG, "[init] add view mDialogLinearLayout .");

        initDialogView(context, dialogLayout);

        LogHelper.d(TAG, "[init] initDialogView .");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(rootLayout, params);

        LogHelper.d(TAG, "[init] setContentView mDialogLinearLayout .");
        LogHelper.d(TAG, "[init] ... finish ");
        if (contentListener != null) {
            contentListener.onShowContent(centerView, content);
        }
    }

    /**
     * The pieces are added in order top, middle, bottom because the vertical LinearLayout stacks
     * children in the order they are added.
     */
    private void initDialogView(Context context, LinearLayout dialogLinearLayout) {
        LogHelper.d(TAG, "[initDialogView]... start .");

        RelativeLayout.LayoutParams paramsLinearLayout;

        // add top
        initTopLayout(context, dialogLinearLayout);

        // add middle
        LogHelper.d(TAG, "[initMiddleLayout] ... start .");
        paramsLinearLayout = new RelativeLayout.LayoutParams((int) (300 * density), (int) (190 * density));

        RelativeLayout middleRelativeLayout = new RelativeLayout(context);

        dialogLinearLayout.addView(middleRelativeLayout, paramsLinearLayout);

        RelativeLayout.LayoutParams middleRelativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        middleRelativeLayout.setBackgroundDrawable(ApkUtil.getDrawableFromAssets(context, middleBg));

        // fillCenterView also writes this field itself. The assignment here covers the case where
        // it returns null for null content.
        centerView = fillCenterView(context, content);

        LogHelper.d(TAG, "[initMiddleLayout] center view is null : " + (centerView == null));
        if (centerView != null) {
            // Uses 4 raw pixels on each side. Together with the 8 pixels that fillCenterView takes
            // off the width and height, this lets the scaled picture sit inside the 300x190 dp
            // area.
            middleRelativeLayoutParams.leftMargin = 4;
            middleRelativeLayoutParams.rightMargin = 4;
            middleRelativeLayoutParams.topMargin = 4;
            middleRelativeLayoutParams.bottomMargin = 4;
            middleRelativeLayout.addView(centerView, middleRelativeLayoutParams);

            // A tap on the picture behaves exactly like the neutral button, including reporting
            // the click result.
            centerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isClick = false;

                    if (contentListener != null) {
                        isClick = contentListener.clickContent(null, content);
                    }
                    if (actionListener != null) {
                        actionListener.onClickNeutralButton(isClick);
                        actionListener.dismiss();
                    }
                    dismiss();
                }
            });

            LogHelper.d(TAG, "[initMiddleLayout] ... finish .");
        }

        initBottomLayout(context, dialogLinearLayout);

        LogHelper.d(TAG, "[initDialogView]... finish .");
    }

    /**
     * All three buttons share one params object with weight 1 and full width, so each gets a third
     * of the row. From left to right they are positive, neutral and negative.
     */
    private void initBottomLayout(Context context, LinearLayout dialogLinearLayout) {
        LogHelper.d(TAG, "[initBottomLayout] ... start .");

        LinearLayout linearLayout = new LinearLayout(context);
        dialogLinearLayout.addView(linearLayout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;

        // positive button text
        positiveButton = new Button(context);
        positiveButton.setText(positiveBtnText);
        positiveButton.setTextColor(Color.WHITE);
        positiveButton.setTextSize(16);
        positiveButton.setOnClickListener(new PositiveClickListener());

        linearLayout.addView(positiveButton, params);

        // neutral button
        neutralButton = new Button(context);
        neutralButton.setText(neutralBtnText);
        neutralButton.setTextColor(Color.WHITE);
        neutralButton.setTextSize(16);
        neutralButton.setOnClickListener(new NeutralClickListener());
        linearLayout.addView(neutralButton, params);

        // negative button text
        negativeButton = new Button(context);
        negativeButton.setText(negativeBtnText);
        negativeButton.setTextColor(Color.WHITE);
        negativeButton.setTextSize(16);
        negativeButton.setOnClickListener(new NegativeClickListener());
        linearLayout.addView(negativeButton, params);

        // Backgrounds are applied after the buttons exist, using whatever skin names are current
        // at this moment.
        applyButtonStates(context, positiveButton, positiveNormalBg, positivePressedBg);
        applyButtonStates(context, neutralButton, neutralNormalBg, neutralPressedBg);
        applyButtonStates(context, negativeButton, negativeNormalBg, negativePressedBg);

        LogHelper.d(TAG, "[initBottomLayout] ... finish .");
    }

    private void initTopLayout(Context context, LinearLayout dialogLinearLayout) {
        LogHelper.d(TAG, "[initTopLayout] ... start .");
        // add top title
        RelativeLayout topRelativeLayout = new RelativeLayout(context);

        topRelativeLayout.setBackgroundDrawable(ApkUtil.getDrawableFromAssets(context, titleBg));
        // The height is 36 dp for the icon plus 16 raw pixels for its margins. At density 3 that
        // gives 108 + 16 = 124 pixels.
        dialogLinearLayout.addView(topRelativeLayout, new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * density + 16)));

        // add icon
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (36 * density),
                (int) (36 * density));

        ImageView icon = new ImageView(context);
        lp.leftMargin = 8;
        lp.rightMargin = 8;
        lp.topMargin = 8;
        Drawable d = ApkUtil.getAppIconDrawable(context, ApkUtil.getPackageName(context));
        icon.setImageDrawable(d);
        topRelativeLayout.addView(icon, lp);

        // add app name
        RelativeLayout.LayoutParams lpAppName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView appName = new TextView(context);
        appName.setText(ApkUtil.getAppName(context));
        appName.setTextSize(20);
        appName.setTextColor(Color.WHITE);

        // Clears the icon: 8 pixels of left margin, the 36 dp icon, and 8 more pixels. At density
        // 2 this is 8 + 72 + 8 = 88 pixels.
        lpAppName.leftMargin = 16 + (int) (36 * density);
        lpAppName.rightMargin = 8;
        lpAppName.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        topRelativeLayout.addView(appName, lpAppName);

        LogHelper.d(TAG, "[initTopLayout] ... finish .");
    }

    /**
     * Returns null for null content. A path that does not contain the external storage directory's
     * absolute path is opened as an asset name. Otherwise contentType 0 or 1 is decoded as a
     * bitmap file and 2 is streamed as a GIF. Any other type, or an asset that throws, leaves the
     * centerView field unchanged and returns it.
     */
    private View fillCenterView(Context context, Content content) {

        LogHelper.d(TAG, "[fillCenterView] ... start .");

        // Takes the 4-pixel margins off each side. At density 2 this is 600 - 8 = 592 by 380 - 8 =
        // 372 pixels.
        int width = (int) (300 * density - 8);
        int height = (int) (190 * density - 8);

        if (content == null) {
            return null;
        }
        // Decides the source by substring match only. Any path containing the storage root is
        // treated as a file, wherever the root appears in it.
        if (!content.imagePath.contains(StorageUtil.getExternalStorageDirectory().getAbsolutePath())) {
            try {
                centerImageView = new ImageView(context);
                InputStream assetStream = context.getAssets().open(content.imagePath);
                bitmap = BitmapFactory.decodeStream(assetStream);
                // The stream can be closed here because decodeStream has already read it. Scaling
                // then works on the decoded bitmap.
                assetStream.close();
                bitmap = ImageManager.scaleBitmap(bitmap, width, height);
                centerImageView.setImageBitmap(bitmap);
                centerView = centerImageView;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            switch (content.contentType) {
                case 0:
                case 1: {
                    centerImageView = new ImageView(context);
                    bitmap = BitmapFactory.decodeFile(content.imagePath);

                    bitmap = ImageManager.scaleBitmap(bitmap, width, height);
                    centerImageView.setImageBitmap(bitmap);
                    centerView = centerImageView;
                    break;
                }
                case 2: {
                    gifStream = ImageManager.fetchGifImage(content.imagePath, true);
                    gifView = new GifView(context);
                    gifView.setGifImage(gifStream);
                    centerView = gifView;
                    break;
                }
            }
        }

        LogHelper.d(TAG, "[fillCenterView] ... finish .");

        return centerView;
    }

    /**
     * StateListDrawable picks the first entry, in the order added, whose states all match the
     * button's current state. So the order of these addState calls decides which image appears for
     * pressed, focused and plain enabled states.
     */
    private static void applyButtonStates(Context context, Button button, String normalBgName,
            String pressedBgName) {

        StateListDrawable drawable = new StateListDrawable();
        final Drawable normalBg = ApkUtil.getDrawableFromAssets(context, normalBgName);
        final Drawable pressedBg = ApkUtil.getDrawableFromAssets(context, pressedBgName);

        drawable.addState(new int[] {
            android.R.attr.state_active
        }, normalBg);
        drawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_enabled
        }, pressedBg);
        drawable.addState(new int[] {
                android.R.attr.state_focused, android.R.attr.state_enabled
        }, normalBg);
        drawable.addState(new int[] {
            android.R.attr.state_enabled
        }, normalBg);

        button.setBackgroundDrawable(drawable);
    }

    /**
     * Null or empty text is ignored and the previous text is kept. The value only reaches the
     * button if set before onCreate builds it.
     */
    public synchronized void setPositiveBtnText(String positiveBtnText) {
        if (!TextUtils.isEmpty(positiveBtnText)) {
            this.positiveBtnText = positiveBtnText;
        }
    }

    public synchronized void setNeutralBtnText(String neutralBtnText) {
        if (!TextUtils.isEmpty(neutralBtnText)) {
            this.neutralBtnText = neutralBtnText;
        }
    }

    public synchronized void setNegativeBtnText(String negativeBtnText) {
        if (!TextUtils.isEmpty(negativeBtnText)) {
            this.negativeBtnText = negativeBtnText;
        }
    }

    /**
     * Only SPECIAL swaps the image names. Any other value leaves the current names untouched, so
     * setting DEFAULT after SPECIAL keeps the SPECIAL images.
     */
    public synchronized void setSkinType(int skinType) {
        this.skinType = skinType;

        switch (this.skinType) {
            case Model.Skin.SPECIAL:
                positiveNormalBg = "quit_dialog_positive_btn_normal.png";
                positivePressedBg = "quit_dialog_positive_btn_pressed.png";

                neutralNormalBg = "quit_dialog_neutral_btn_normal.png";
                neutralPressedBg = "quit_dialog_neutral_btn_pressed.png";

                negativeNormalBg = "quit_dialog_negative_btn_normal.png";
                negativePressedBg = "quit_dialog_negative_btn_pressed.png";

                middleBg = "quit_dialog_middle_bg.png";
                titleBg = "quit_dialog_title_bg.png";
                break;
            default:
                break;
        }
    }

    /**
     * A cancel tells only the action listener to dismiss. Unlike the buttons, it sends no hide or
     * click callback to the content listener.
     */
    @Override
    public void cancel() {
        if (actionListener != null) {
            actionListener.dismiss();
        }
        super.cancel();
    }
}
