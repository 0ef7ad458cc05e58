/*
 * Base record for one ad, holding its id, weight, priority, promoted package and tracking URLs.
 * Objects are built through a static registry of per-type generators keyed by ad type. create
 * picks the generator for a type, and createArray applies it to every element of a JSON array.
 * Subclasses reuse parse(JSONObject) to fill the shared fields and then read their own.
 * getAvailableState reports whether the promoted package is installed on the device.
 */
package com.lorviren.ad;

import android.content.Context;
import android.text.TextUtils;

import com.lorviren.util.ApkUtil;
import com.lorviren.util.LogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for Ad Info
 * 
 */
public class AdInfo implements Serializable {

    private static final long serialVersionUID   = 5834477907177090729L;

    private static final String TAG = AdInfo.class.getSimpleName();

    // 默认权重
    private static final int DEFAULT_WEIGHT = 1;
    // 默认优先级
    private static final int DEFAULT_PRIORITY = 1;

    private static final String KEY_ID = "id";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_PROMOTE_PACKAGENAME = "pn";
    private static final String KEY_TARGET_URL = "target_url";
    private static final String KEY_IMPRESSION_URL = "impr_url";
    private static final String KEY_CLICK_URL = "click_url";

    // 默认推广应用包名
    private static final String DEFAULT_PROMOTION_PACKAGE_NAME = "";
    private static final String DEFAULT_ID = "-1";

    /**
     * Keys are the decimal string of the ad type. create returns null for any type whose generator
     * has not been registered yet.
     */
    private static HashMap<String, IAdInfoGenerator> generators = new HashMap<String, IAdInfoGenerator>();

    protected static void registerGenerator(int adType, IAdInfoGenerator generator) {
	// Registering again for the same type replaces the earlier generator.
	AdInfo.generators.put(String.valueOf(adType), generator);
    }

    static AdInfo create(int adtype, JSONObject json) {
	LogHelper.d(TAG, "[create] adtype : " + adtype);
	AdInfo info = null;
	String key = String.valueOf(adtype);

	// An unregistered type yields null rather than an exception.
	if (generators.containsKey(key)) {
	    IAdInfoGenerator generator = generators.get(key);
	    info = generator.create(json);
	    LogHelper.d(TAG, "[create] adinfo is null : " + (info == null));
	}
	return info;
    }

    static AdInfo create(int adtype, String adinfo) {
	AdInfo info = null;
	String key = String.valueOf(adtype);
	if (generators.containsKey(key)) {
	    IAdInfoGenerator generator = generators.get(key);
	    info = generator.create(adinfo);
	}
	return info;
    }

    static ArrayList<AdInfo> createArray(int type, String adInfo) {
	ArrayList<AdInfo> result = new ArrayList<AdInfo>();

	// An empty string or type 0 gives an empty list. 0 is also the value the base getAdType
	// returns.
	if (!TextUtils.isEmpty(adInfo) && type != 0) {

	    try {

		JSONArray jArray = new JSONArray(adInfo);

		int N = jArray.length();

		for (int i = 0; i < N; i++) {

		    try {
			// jArray.get only throws JSONException for an index out of range, which this loop does
			// not produce.
			JSONObject json = (JSONObject) jArray.get(i);
			LogHelper.d(TAG, "[createArray] temp is null : " + (json == null));
			if (json != null) {
			    LogHelper.d(TAG, "[createArray] temp  : " + json.toString());
			}

			AdInfo info = create(type, json);
			LogHelper.d(TAG, "[createArray] info is null : " + (info == null));
			// Null results are added too, so the list can hold nulls. AdInfoSelector skips nulls
			// when choosing by priority and gives them weight 0.
			result.add(info);

		    } catch (JSONException e1) {
			e1.printStackTrace();
			// A parse error stops the loop but keeps the entries already added.
			break;
		    }
		}
	    } catch (JSONException e) {
		// Text that is not a JSON array yields the empty list.
		e.printStackTrace();
	    }
	}
	return result;
    }

    /**
     * 广告id
     */
    private String id;
    /**
     * 权重
     */
    private int weight;
    /**
     * 优先级
     */
    private int priority;
    /**
     * 推广的应用包名
     */
    private String promotePackageName;
    /**
     * 跳转地址
     */
    private String targetUrl;
    /************** 广告记录 ***********/
    private String impresseionUrl;
    private String clickUrl;

    /**
     * JSONObject解析为AdInfo默认使用的解析字段。子类需要直接调用该方法，来实现解析并赋值，再对子类特有的字段单独的处理。
     * 
     * @param info
     */
    protected void parse(JSONObject info) {

	if (info != null) {

	    try {
		// optInt gives 0 when the key is missing or not numeric, so id becomes "0" rather than
		// DEFAULT_ID. A numeric string such as "12" becomes "12".
		int _id = info.optInt(KEY_ID);
		id = String.valueOf(_id);
	    } catch (Exception e) {
		LogHelper.e("AdInfo", "read adid error .");
	    }
	    weight = info.optInt(KEY_WEIGHT, DEFAULT_WEIGHT);
	    priority = info.optInt(KEY_PRIORITY, DEFAULT_PRIORITY);
	    // A missing package name becomes an empty string, so promotePackageName is not null after
	    // a successful parse.
	    promotePackageName = info.optString(KEY_PROMOTE_PACKAGENAME, DEFAULT_PROMOTION_PACKAGE_NAME).trim();

	    // Missing URLs stay null. Present ones are trimmed, and an empty string is kept as is.
	    targetUrl = info.optString(KEY_TARGET_URL, null);
	    if (!TextUtils.isEmpty(targetUrl)) {
		targetUrl = targetUrl.trim();
	    }
	    impresseionUrl = info.optString(KEY_IMPRESSION_URL, null);
	    if (!TextUtils.isEmpty(impresseionUrl)) {
		impresseionUrl = impresseionUrl.trim();
	    }
	    clickUrl = info.optString(KEY_CLICK_URL, null);
	    if (!TextUtils.isEmpty(clickUrl)) {
		clickUrl = clickUrl.trim();
	    }
	}
    }

    /**
     * Text that is not valid JSON leaves every field unset, and the exception is printed instead
     * of thrown.
     */
    protected void parse(String adInfo) {

	try {
	    JSONObject jObject = new JSONObject(adInfo);
	    parse(jObject);

	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    /**
     * get the install state of the promote package.
     * 
     * @param context
     * @return -1 without a context, 0 if installed, 2 otherwise.
     */
    int getAvailableState(Context context) {
	// -1 is the only result that does not come from the installed check.
	if (null == context) {
	    return -1; // error
	}

	if (ApkUtil.isInstalled(context, promotePackageName)) {
	    return 0;
	} else {
	    return 2;
	}
    }

    /**
     * 获得跳转地址
     * 
     * @return
     */
    public String getTargetUrl() {
	return targetUrl;
    }

    /**
     * 获得广告ID
     * 
     * @return
     */
    public String getId() {
	return id;
    }

    /**
     * 获得广告权重
     * 
     * @return
     */
    int getWeight() {
	return weight;
    }

    /**
     * 获得广告优先级
     * 
     * @return
     */
    int getPriority() {
	return priority;
    }

    /**
     * 获取推广的应用包名。
     * 
     * @return
     */
    public String getPromotePackageName() {
	return promotePackageName;
    }

    /**
     * The base returns 0, the same type createArray refuses.
     */
    public int getAdType() {
	return 0;
    }

    public String getImpresseionUrl() {
	return impresseionUrl;
    }

    public String getClickUrl() {
	return clickUrl;
    }

    public interface IAdInfoGenerator {

	public AdInfo create(JSONObject info);

	public AdInfo create(String info);

    }

}
