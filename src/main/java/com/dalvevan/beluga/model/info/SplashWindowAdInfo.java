/*
 * Turns a splash-window ad JSON object into a SplashWindowAdInfo, and then, through asContent,
 * into a Content for the splash view. parse reads the shared ad fields first and then the splash
 * keys below, each with a default when the key is absent. asContent turns the image and
 * skip-button URLs into cached file paths, reads GIF dimensions from the cached file, and keeps
 * the display time inside a fixed window.
 */
package com.dalvevan.beluga.model.info;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.ImageManager;
import com.dalvevan.beluga.view.splashwindow.Content;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashWindowAdInfo extends AdInfo implements Serializable {

	public static final String KEY_DISPLAY_TIME = "disp_time";
	public static final String KEY_IS_CAN_SKIP = "can_skip";
	public static final String KEY_IMAGE_TYPE = "img_type";
	public static final String KEY_IMAGE_URL = "img_url";
	public static final String KEY_APK_URL = "apk_url";
	public static final String KEY_LAYOUT_TYPE = "layout_type";
	public static final String KEY_SKIP_IMAGE_URL = "skip_img_url";

	public static final long DEFAULT_DISPLAY_TIME = 15000;
	public static final boolean DEFAULT_IS_CAN_SKIP = true;
	public static final int DEFAULT_LAYOUT_TYPE = 0;
	public static final int DEFAULT_IMAGE_TYPE = -1;

	private long displayTime = DEFAULT_DISPLAY_TIME;
	private boolean canSkip = DEFAULT_IS_CAN_SKIP;
	private int layoutType = DEFAULT_LAYOUT_TYPE;
	private String apkUrl = null;
	private int imageType = DEFAULT_IMAGE_TYPE;
	private String imageUrl = null;
	private String skipImageUrl = null;

	/**
	 * Malformed JSON yields null; the exception is printed, not thrown.
	 */
	public static SplashWindowAdInfo parse(String value) {
		SplashWindowAdInfo info = null;

		try {
			info = SplashWindowAdInfo.parse(new JSONObject(value));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * A null object yields null; parseAdInfo runs first so the inherited getters used by
	 * asContent, such as getId and getTargetUrl, are filled from the same JSON.
	 */
	public static SplashWindowAdInfo parse(JSONObject json) {
		SplashWindowAdInfo info = null;

		if (json == null) {
			return info;
		}

		info = new SplashWindowAdInfo();
		info.parseAdInfo(json);

		info.displayTime = json.optLong(KEY_DISPLAY_TIME, DEFAULT_DISPLAY_TIME);
		// The flag is read as a number and only 1 counts as true, so 0 or 2 give false, while a
		// missing key takes the default 1 and gives true.
		info.canSkip = json.optInt(KEY_IS_CAN_SKIP, DEFAULT_IS_CAN_SKIP ? 1 : 0) == 1 ? true : false;
		info.layoutType = json.optInt(KEY_LAYOUT_TYPE, DEFAULT_LAYOUT_TYPE);
		// optString gives "" for a missing key, so after parse the URL fields hold empty strings
		// rather than null.
		info.apkUrl = json.optString(KEY_APK_URL).trim();

		info.imageType = Model.MediaType.getType(json.optString(KEY_IMAGE_TYPE).trim());
		// The stored type is this integer; a missing img_type gives 0.
		info.imageType = json.optInt(KEY_IMAGE_TYPE);
		info.imageUrl = json.optString(KEY_IMAGE_URL).trim();
		info.skipImageUrl = json.optString(KEY_SKIP_IMAGE_URL).trim();

		return info;
	}

	public long getDisplayTime() {
		return this.displayTime;
	}

	public boolean isCanSkip() {
		return this.canSkip;
	}

	public int getLayoutType() {
		return this.layoutType;
	}

	public String getApkUrl() {
		return this.apkUrl;
	}

	public int getImageType() {
		return this.imageType;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getSkipImageUrl() {
		return this.skipImageUrl;
	}

	public Content asContent() {
		Content content = new Content();

		content.id = this.getId();
		content.imagePath = CacheFileHelper.getCacheFileAbsolutePath(this.imageUrl);

		content.contentType = this.imageType;

		// GIF content carries its own size
		if (this.imageType == Model.MediaType.IMAGE_GIF) {
			int[] w_h = ImageManager.getGifFileWidthAndHeight(content.imagePath);
			// Width and height are copied only when exactly two values come back; otherwise they
			// stay unset.
			if (w_h != null && w_h.length == 2) {
				content.contentWidth = w_h[0];
				content.contentHeight = w_h[1];
			}
		}

		// The parsed value is multiplied by 1000: disp_time 8 becomes 8000 ms and is kept, while
		// the default 15000 becomes 15,000,000 and falls back to 10,000.
		content.displayTime = this.displayTime * 1000;

		// Accepted values are above 5,000 and up to 15,000 ms, so exactly 5 seconds is replaced as
		// well.
		if (content.displayTime <= 5 * 1000 || content.displayTime > 15 * 1000) {
			// fall back to a default when the time is out of range.
			content.displayTime = 10 * 1000;
		}

		content.inAnimateId = -1;
		content.outAnimateId = -1;
		content.isShowSkipBtn = this.canSkip;
		content.isUseDefaultAnim = true;

		content.layoutType = Model.LayoutType.BOTTOM;
		content.skipImagePath = CacheFileHelper.getCacheFileAbsolutePath(this.skipImageUrl);

		content.targetUrl = this.getTargetUrl();
		content.clickUrl = this.getClickUrl();
		content.impressionUrl = this.getImpresseionUrl();

		return content;
	}

}
