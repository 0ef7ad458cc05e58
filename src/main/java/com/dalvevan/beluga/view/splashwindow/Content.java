package com.dalvevan.beluga.view.splashwindow;

import android.text.TextUtils;

public class Content {

    /**
     * content id.
     */
    public String id = "-1";

    /**
     * content image path.
     */
    public String imagePath;

    /**
     * content type : png 0 , jpg 1 , gif 2
     */
    public int contentType = 1;

    /**
     * content width
     */
    public int contentWidth = 0;

    /**
     * content height
     */
    public int contentHeight = 0;

    /**
     * is show skip button in screen .
     */
    public boolean isShowSkipBtn = true;

    /**
     * skip button image path.
     */
    public String skipImagePath;

    /**
     * is use default in out animation.
     */
    public boolean isUseDefaultAnim = false;

    /**
     * in animation id , -1 if none.
     */
    public int inAnimateId = -1;

    /**
     * out animation id , -1 if none.
     */
    public int outAnimateId = -1;

    /**
     * content display time , -1 if not set.
     */
    public long displayTime = -1;

    /**
     * layout type : 0 bottom , 1 center , 2 full screen , 3 float.
     * {@link BottomView}
     * {@link CenterView}
     * {@link FullScreenView}
     * {@link FloatView}
     */
    public int layoutType = 0;

    /**
     * target url.
     */
    public String targetUrl;

    /**
     * impression tracking url.
     */
    public String impressionUrl;

    /**
     * apk url.
     */
    public String apkUrl;

    /**
     * click tracking url.
     */
    public String clickUrl;
    
    /**
     * Check this content is available . image path must be set . a gif content needs width and height > 0 ,
     * any other content needs display time > 0 .
     */
    public boolean available() {
        boolean eval = false;
        if (TextUtils.isEmpty(imagePath)) {
            eval = false;
        }
        else {
            if (contentType == BaseView.CONTENT_TYPT_GIF) {
                eval = contentWidth <= 0 || contentHeight <= 0 ? false : true;
            } else {
                eval = displayTime <= 0 ? false : true;
            }
        }
        return eval;
    }

    @Override
    public final String toString() {

        StringBuffer info = new StringBuffer();

        info.append("id:").append(id);
        info.append(" , ");

        info.append("imagePath:").append(imagePath);
        info.append(" , ");

        info.append("contentType:").append(contentType);
        info.append(" , ");

        info.append("contentWidth:").append(contentWidth);
        info.append(" , ");

        info.append("contentHeight:").append(contentHeight);
        info.append(" , ");

        info.append("isShowSkipBtn:").append(isShowSkipBtn);
        info.append(" , ");

        info.append("skipImagePath:").append(skipImagePath);
        info.append(" , ");

        info.append("isUseDefaultAnim:").append(isUseDefaultAnim);
        info.append(" , ");

        info.append("inAnimateId:").append(inAnimateId);
        info.append(" , ");

        info.append("outAnimateId:").append(outAnimateId);
        info.append(" , ");

        info.append("displayTime:").append(displayTime);
        info.append(" , ");

        info.append("showType:").append(layoutType);
        info.append(" , ");

        info.append("targetUrl:").append(targetUrl);
        info.append(" , ");

        info.append("apkUrl:").append(apkUrl);
        info.append(" . ");
        
        return info.toString();
    }
    
}
