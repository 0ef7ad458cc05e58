package com.lorviren.ad.interstitials;

import com.lorviren.ad.AdInfo;
import com.lorviren.ad.Model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The ads information.
 * 
 */
public class InterstitialsAdInfo extends AdInfo implements Serializable  {
	
	/**
	 * default display time.
	 */
	public static final long DEFAULT_DISPLAY_TIME = 15000;
	
	/**
	 * is can skip ads
	 */
	public static final boolean DEFAULT_IS_CAN_SKIP = true;

	/**
	 * ads layout type
	 */
	public static final int DEFAULT_LAYOUT_TYPE = 0;

	
	/**
	 * default image type
	 */
	public static final int DEFAULT_IMAGE_TYPE = -1;

	/**
	 * The display time info field.
	 */
	
	public static final String KEY_DISPLAY_TIME = "disp_time";
	/**
	 * The is can skip info field.
	 */
	public static final String KEY_IS_CAN_SKIP = "can_skip";
	/**
	 * The layout type info field.
	 */
	public static final String KEY_LAYOUT_TYPE = "layout_type";
	/**
	 * The apk url info field.
	 */
	public static final String KEY_APK_URL = "apk_url";
	/**
	 * The image type info field.
	 */
	public static final String KEY_IMAGE_TYPE = "img_type";
	/**
	 * The image url info field.
	 */
	public static final String KEY_IMAGE_URL = "img_url";
	/**
	 * The skip image url info field.
	 */
	public static final String KEY_SKIP_IMAGE_URL = "skip_img_url";
	
	/**
	 * serial verion id
	 */
	private static final long serialVersionUID = 332852757750396842L;
	
	
	private long displayTime = DEFAULT_DISPLAY_TIME;
	private boolean isCanSkip = DEFAULT_IS_CAN_SKIP;
	private int layoutType = DEFAULT_LAYOUT_TYPE;
	private String apkUrl = null;
	private int imageType = DEFAULT_IMAGE_TYPE;
	private String imageUrl = null;
	private String skipImageUrl = null;
	static {
		IAdInfoGenerator generator = new IAdInfoGenerator() {

			public AdInfo create(String info) {
				InterstitialsAdInfo adInfo = new InterstitialsAdInfo();
				adInfo.parse(info);
				return adInfo;
			}
			
			public AdInfo create(JSONObject info) {
				InterstitialsAdInfo adInfo = new InterstitialsAdInfo();
				adInfo.parse(info);
				return adInfo;
			}
			
		};
		AdInfo.registerGenerator(Model.AdType.SPLASHWINDOW, generator);
	}
	
	@Override
	protected void parse(JSONObject info) {
			super.parse(info);
			displayTime = info.optLong(KEY_DISPLAY_TIME, DEFAULT_DISPLAY_TIME);
			int can_skip = info.optInt(KEY_IS_CAN_SKIP); 
			isCanSkip = (can_skip == 1);
			
			layoutType = info.optInt(KEY_LAYOUT_TYPE, DEFAULT_LAYOUT_TYPE);
			apkUrl = info.optString(KEY_APK_URL).trim();
			
			String imageTypeString = info.optString(KEY_IMAGE_TYPE).trim();
			imageType = Model.MediaType.getType(imageTypeString);
			imageType = info.optInt(KEY_IMAGE_TYPE, imageType);
			
			imageUrl = info.optString(KEY_IMAGE_URL).trim();
			
			skipImageUrl = info.optString(KEY_SKIP_IMAGE_URL).trim();
	}
	
	public int getAdType() {
		return Model.AdType.SPLASHWINDOW;
	}

	/**
	 * @return the displayTime
	 */
	public long getDisplayTime() {
		return displayTime;
	}

	/**
	 * @return the isCanSkip
	 */
	public boolean isCanSkip() {
		return isCanSkip;
	}

	/**
	 * @return the layoutType
	 */
	public int getLayoutType() {
		return layoutType;
	}

	/**
	 * @return the apkUrl
	 */
	public String getApkUrl() {
		return apkUrl;
	}

	/**
	 * @return the imageType
	 */
	public int getImageType() {
		return imageType;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return the skipImageUrl
	 */
	public String getSkipImageUrl() {
		return skipImageUrl;
	}

}
