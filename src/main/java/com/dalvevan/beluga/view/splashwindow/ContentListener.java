package com.dalvevan.beluga.view.splashwindow;

import android.view.View;

public interface ContentListener {

    /**
     * when content ready can show content .
     */
    public void contentReady(View contentView, Content content);

    /**
     * when content not ready .
     */
    public void contentNotReady(View contentView, Content content);

    /**
     * when skip image ready .
     */
    public void skipImageReady(View contentView, Content content);
    
    /**
     * when skip image not ready .
     */
    public void skipImageNotReady(View contentView, Content content);

    /**
     * when skip button be clicked .
     */
    public void clickSkipBtn(View contentView, Content content);

    /**
     * when content be clicked .
     */
    public boolean clickContent(View contentView, Content content);

    /**
     * begin show content.
     */
    public void onShowContent(View contentView, Content content);
    
    /**
     * started show content.
     */
    public void onShowedContent(View contentView, Content content);
    
    /**
     * hide content.
     */
    public void onHideContent(View contentView, Content content);
    
    /**
     * hided show content.
     */
    public void onHidedContent(View contentView, Content content);

    public void destoryContent(View contentView, Content content);
}
