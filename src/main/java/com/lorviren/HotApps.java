/*
 * Entry point for the wide-list ad page. The constructor records the context and makes sure the
 * shared user agent and user config are in place. show() then opens HotAppsActivity.
 */
package com.lorviren;

import android.content.Context;
import android.content.Intent;

import com.lorviren.ad.hotapps.HotAppsActivity;
import com.lorviren.ad.hotapps.HotAppsAdInfo;
import com.lorviren.ad.hotapps.HotAppsSpec;

/**
 * 热应用页面（热应用、应用墙）广告
 * 
 * HotApps class is represent of Hot Applications Ads,
 * wide list style ads.
 * 
 */
public class HotApps {

	private Context mContext;

	// 预先实例化，使该广告类型的类完成初始化
	static {
		new HotAppsSpec();
		new HotAppsAdInfo();
	}
	
	public HotApps(Context context) {
		mContext = context;
		LorviRen.ensureUserAgent(context);
		LorviRen.ensureUserConfig(context);
	}

	public void show() {
		try {
			Intent intent = new Intent(mContext, HotAppsActivity.class);
			// Any failure to start the activity is printed and swallowed, so show() returns
			// normally either way.
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
