/*
 * Base class for ad strategies: it parses the common day, times, ad_type and mode fields from JSON
 * and hands creation to per-type generators. Subclasses call registerGenerator with their ad type,
 * and the static create overloads look the type up in the shared generators map and delegate to
 * that generator. They return null when no generator is registered, so registration must happen
 * before any create call for that type. The stored strategy text is read, written and cleared
 * through Preferences by the getSpec, saveSpec and clearSpecs helpers.
 */
package com.lorviren.ad;

import android.content.Context;
import android.text.TextUtils;

import com.lorviren.util.LogHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 广告策略，包括：
 *     ad_type:广告类型;
 *     mode:选择模式
 *     day:天数
 *     times:次数
 * 具体的广告类型通过 {@link #registerGenerator(int, ISpecGenerator)} 注册生成器
 * </pre>
 */
@SuppressWarnings("unused")
public abstract class Spec {
    /**
     * 天数
     */
    protected static final String KEY_DAY = "day";
    /**
     * 轮询次数
     */
    protected static final String KEY_TIMES = "times";

    /**
     * 天
     */
    protected static final int DEFAULT_DAY = 1;
    /**
     * 次数
     */
    protected static final int DEFAULT_TIMES = 1;
    /**
     * link Model.SelectionMode
     */
    protected static final String KEY_SELECTION_MODE = "mode";
    /**
     * 广告类型
     */
    public static final String KEY_ADTYPE="ad_type";

    protected static final int DEFAULT_ADTYPE = 0;

    private static final String TAG = Spec.class.getSimpleName();
    /**
     * Keyed by the ad type as a decimal string, so type 8 is stored under "8"; registering the
     * same type again replaces the earlier generator.
     */
    private static HashMap<String, ISpecGenerator> generators = new HashMap<String, ISpecGenerator>();

    private int days = DEFAULT_DAY;
    private int times = DEFAULT_TIMES;
    private int adType;

    private int selectionMode = Model.SelectionMode.UNKNOWN;

    /**
     * @return day
     */
    public int getDays() {
        return days;

    }

    /**
     * @return times
     */
    public int getTimes() {
        return times;

    }

    /**
     * @return ad type
     */
    public int getAdType() {
        return adType;
    }

    /**
     * @return selection mode
     */
    public int getSelectionMode() {
        return selectionMode;
    }


    static {
        LogHelper.d(TAG,"[static] init ...");
    }

    protected static void registerGenerator(int adType, ISpecGenerator generator) {
        LogHelper.d(TAG,"[registerGenerator] adType : " + adType);
        generators.put(String.valueOf(adType), generator);
    }

    /**
     * Returns null when no generator is registered for adType; the type comes from the caller, not
     * from the JSON content.
     */
    public static Spec create(int adType, JSONObject spec) {
        String key = String.valueOf(adType);
        return generators.containsKey(key) ? generators.get(key).create(spec) : null;
    }

    public static Spec create(JSONObject spec) throws JSONException {
        // getInt throws JSONException when ad_type is missing or not numeric, and this overload
        // passes that exception on to the caller.
        int adType = spec.getInt(KEY_ADTYPE);
        String key = String.valueOf(adType);
        LogHelper.d(TAG,"[create] adType : "+adType);
        LogHelper.d(TAG,"[create] generators size : "+generators.size());
        if (generators.containsKey(key)) {
            return generators.get(key).create(spec);
        }
        LogHelper.d(TAG,"[create] generator not set .");
        return null;
    }

    public static Spec create(int adType, String spec) {
        String key = String.valueOf(adType);
        return generators.containsKey(key) ? generators.get(key).create(spec) : null;
    }

    /**
     * Invalid JSON, a missing ad_type or an unregistered type all end as a null return here
     * instead of an exception.
     */
    public static Spec create(String spec) {
        Spec adSpec = null;
        try {
            JSONObject json = new JSONObject(spec);
            adSpec = Spec.create(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adSpec;
    }

    /**
     * 解析策略
     *
     * @param spec 策略json
     * @return 是否解析成功
     */
    public boolean parse(String spec) {
        LogHelper.d(TAG,"[parse] spec : "+spec);
        boolean ok = false;
        // Null or empty text, and text that is not valid JSON, return false without changing the
        // current fields.
        if (!TextUtils.isEmpty(spec)) {
            try {
                JSONObject json = new JSONObject(spec);
                ok = parse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * 解析通用字段
     *
     * @param spec json
     * @return 是否成功
     */
    public boolean parse(JSONObject spec) {
        boolean ok = false;
        if (spec == null) {
            LogHelper.d(TAG,"[parse] spec is null .");
        } else {
            // Any non-null object counts as success, and each missing key falls back to its
            // default, so {"ad_type":2} yields days 1, times 1, adType 2 and mode UNKNOWN (1).
            ok = true;
            days = spec.optInt(KEY_DAY, DEFAULT_DAY);
            times = spec.optInt(KEY_TIMES, DEFAULT_TIMES);
            adType = spec.optInt(KEY_ADTYPE, DEFAULT_ADTYPE);
            selectionMode = spec.optInt(KEY_SELECTION_MODE, Model.SelectionMode.UNKNOWN);
        }
        return ok;
    }

    protected final void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * These storage helpers pass the tag straight to Preferences and return its result unchanged.
     */
    protected static String getSpec(Context context, String tag) {
        return Preferences.getSpec(context, tag);
    }

    protected static boolean saveSpec(Context context, String tag, String spec) {
        return Preferences.saveSpec(context, tag, spec);
    }


    protected static boolean clearSpecs(Context context) {
        return Preferences.clearSpecs(context);
    }

    @Override
    public String toString() {
        // Produces key=value pairs joined by semicolons, for example
        // ad_type=1;mode=3;day=1;times=1.
        StringBuffer spec=new StringBuffer();
        spec.append(KEY_ADTYPE).append("=").append(adType);
        spec.append(";");
        spec.append(KEY_SELECTION_MODE).append("=").append(selectionMode);
        spec.append(";");
        spec.append(KEY_DAY).append("=").append(days);
        spec.append(";");
        spec.append(KEY_TIMES).append("=").append(times);
        return spec.toString();
    }

    /**
     * Each registered type supplies both a JSON factory and a string factory; the create overloads
     * pick one by argument type.
     */
    public interface ISpecGenerator {
        Spec create(JSONObject spec);

        Spec create(String spec);
    }
}
