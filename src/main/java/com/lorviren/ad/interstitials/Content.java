/*
 * Holds one interstitial's settings and URLs as public fields with defaults, and available()
 * decides whether they are complete enough to show.
 */
package com.lorviren.ad.interstitials;

import android.text.TextUtils;

class Content {

	public String id = "-1";

	public String imagePath;

	public int contentType = 1;//1：图片 2：gif

	//content width, and set when content type is gif
	public int contentWidth = 0;
	//content height, and set when content type is gif
	public int contentHeight = 0;

	public boolean isShowSkipBtn = true;

	public String skipImagePath;

	public boolean isUseDefaultAnim = false;

	public int inAnimateId = -1;

	public int outAnimateId = -1;

	/**
	 * Used by FloatView as a delay in milliseconds; the default -1 means no timed hide there.
	 */
	public long displayTime = -1;

	public int layoutType = 0;

	public String targetUrl;
	
	public String apkUrl;
	public String impressionUrl;
	public String clickUrl;

	/**
	 * Requires a non-empty imagePath. GIF content then needs a positive contentWidth and
	 * contentHeight, and displayTime is ignored. Any other type needs displayTime above zero, so a
	 * still left at the default -1 is unavailable.
	 */
	public boolean available() {

		if (!TextUtils.isEmpty(imagePath)) {
			if(contentType == BaseView.CONTENT_TYPT_GIF){
				return (contentWidth > 0 && contentHeight > 0);
			}
			if (displayTime > 0){
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id" + ":").append(id).append(" , ");
		sb.append("imagePath" + ":").append(imagePath).append(" , ");
		sb.append("contentType" + ":").append(contentType).append(" , ");
		sb.append("contentWidth" + ":").append(contentWidth).append(" , ");
		sb.append("contentHeight" + ":").append(contentHeight).append(" , ");
		sb.append("isShowSkipBtn" + ":").append(isShowSkipBtn).append(" , ");
		sb.append("skipImagePath" + ":").append(skipImagePath).append(" , ");
		sb.append("isUseDefaultAnim" + ":").append(isUseDefaultAnim)
				.append(" , ");
		sb.append("inAnimateId" + ":").append(inAnimateId).append(" , ");
		sb.append("outAnimateId" + ":").append(outAnimateId).append(" , ");
		sb.append("displayTime" + ":").append(displayTime).append(" , ");
		// layoutType is printed under the label showType, and impressionUrl and clickUrl are left
		// out.
		sb.append("showType" + ":").append(layoutType).append(" , ");
		sb.append("targetUrl:").append(targetUrl).append(" , ");
		sb.append("apkUrl:").append(apkUrl).append(" . ");
		return sb.toString();
	}
}
