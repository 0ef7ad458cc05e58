/*
 * Holds the SDK's build-wide settings as static members: server endpoints, each paired with a
 * LOCAL variant, default ad specs and ad lists as JSON text, and tracking URLs. Two flags can
 * change at run time, DEBUG through setDebugMode and sLOCAL through setTestLocal. All other
 * members are fixed constants.
 */
package com.dalvevan.beluga;

import com.dalvevan.beluga.util.LogHelper;

public class SDKPlatform {
    
    /**
     * Log tag shared by the SDK's log output.
     */
    public final static String GLOBAL_TAG = "Beluga Boost";

    /**
     * Being static final booleans, this and the two flags below are compile-time constants, so
     * Java copies their values into each class that reads them; changing one means rebuilding
     * those classes too.
     */
    public static final boolean ENABLE_GA_TRACK = true;

    public static final boolean USE_LOCAL_SPEC = false;
    public static final boolean USE_LOCAL_ADINFO = false;
    /**
     * Each remote endpoint here has a LOCAL twin with the same path on another host; both URLs are
     * kept so the caller can choose between them.
     */
    public static final String SERVERURL_GET_STRATEGY       = "http://ad.sdkvendor.example/api/1/policy/get_policy.json";
    public static final String SERVERURL_GET_STRATEGY_LOCAL = "http://172.16.8.111/api/1/policy/get_policy.json";
    public static final String SERVERURL_GET_ADSINFOS       = "http://ad.sdkvendor.example/api/1/ads/get_ads.json";
    public static final String SERVERURL_GET_ADSINFOS_LOCAL = "http://172.16.8.111/api/1/ads/get_ads.json";
    
    /**
     * A compile-time constant like the flags above, so a new value reaches other classes only when
     * they are rebuilt.
     */
    public static final String VERSION_TAG = "q-rt-nrt1.0.7bugfix";
    
    /**
     * default config flag, 使用debug下的调试功能
     */
    public static boolean DEBUG = false;
    
    /**
     * Not final, so unlike the flags above it can be switched at run time through setTestLocal.
     */
    public static boolean sLOCAL = false;

    public static final String BRAND     = "BELUGA_BOOST";
    
    /**
     * The three default specs share the keys ad_type, enabled, day, times, pid and mode; ad_type
     * is 1 here, 4 for hot apps and 2 for push notifications, the same three codes that LOCAL_SPEC
     * lists.
     */
    public static final String DEFAULT_SPLASHWINDOW_SPEC = 
            "{\"ad_type\":1,\"enabled\":1,\"day\":1,\"times\":2000," +
            "\"pid\":\"publisher id\",\"app_id\":\"appid\",\"mode\":3}";
            
    /**
     * Unlike the other two default specs, this one also carries type, url and api keys, with api
     * set to an empty string.
     */
    public static final String DEFAULT_HOTAPPS_SPEC =
            "{\"ad_type\":4,\"enabled\":1,\"day\":1,\"times\":200,"
                    + "\"pid\":\"publisher id\",\"appid\":\"app_id\",\"mode\":1,"
                    + "\"type\":2,\"url\":\"http://www.google.com.hk\",\"api\":\"\"}";
    public static final String DEFAULT_PUSHNOTIFICATION_SPEC =
            "{\"ad_type\":2,\"enabled\":1,\"day\":1,\"times\":10,"
            + "\"pid\":\"publisher id\",\"app_id\":\"appid\",\"mode\":1}";
    
    /**
     * A JSON array with one object per ad type (1, 2 and 4); times and day are 0 for types 1 and
     * 4, and only the type 2 entry carries an extra push_times key.
     */
    public static final String LOCAL_SPEC = "[{\"ad_type\": 1, \"times\": 0, \"mode\": 1, \"day\": 0}, "
            + "{\"push_times\": 0, \"ad_type\": 2, \"times\": 1, \"mode\": 1, \"day\": 1}, "
            + "{\"ad_type\": 4, \"times\": 0, \"mode\": 1, \"day\": 0}]";
    
    /**
     * Two push notification entries; the first has weight 2 and priority 1, the second weight 1
     * and priority 2, so ordering by either field puts them in opposite order.
     */
    public static final String DEFAULT_PUSHNOTIFICATION_ADINFO =
            "[{\"id\":\"123461\",\"pn\":\"com.promote.packagename\",\"icon_url\":"
                    + "\"https://androidtools.blob.core.windows.net/policyimage/image_62993ace-4f28-4053-ac84-730e34bf09bf.jpg"
                    + "\",\"title\":\"title1\",\"desp\":\"description 1\",\"camp_id\":\"cid1\",\"creativeid\":\"creativeid1\",\"source"
                    + "\":\"cource1\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":2,\"priority\":1},"
                    + "{\"id\":\"123462\",\"pn\":\"com.promote.packagename\",\"title\":\"title2\",\"desp\""
                    + ":\"description 2\",\"camp_id\":\"cid2\",\"creat_id\":\"creativeid2\",\"source"
                    + "\":\"cource2\",\"icon_url\":\"https://androidtools.blob.core.windows.net/policyimage/image_62993ace-4f28-4053-ac84-730e34bf09bf.jpg"
                    + "\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":1,\"priority\":2}]";    

    /**
     * Two splash entries, each with a display time of 10000 and can_skip set to true; they differ
     * in layout_type (0 and 1), weight (2 and 4) and priority (3 and 2).
     */
    public static final String DEFAULT_SPLASHWINDOW_ADINFO = 
            "[{\"id\":\"123451\",\"pn\":\"com.promote.packagename\",\"desp_time\":10000,\"layout_type\":0,"
                    + "\"img_url\":\"http://www.vikymusic.com/pics/vplayer-half-window.png\",\"img_type\":1,\"can_skip\":true,\"skip_img_url"
                    + "\":\"https://androidtools.blob.core.windows.net/policyimage/image_0a56e92d-4eb4-419d-9cc4-a3ea16732abc.jpg"
                    + "\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":2,\"priority\":3},"
                    + "{\"id\":\"123452\",\"pn\":\"com.promote.packagename\",\"desp_time\":10000,\"layout_type\":1,"
                    + "\"img_url\":\"https://androidtools.blob.core.windows.net/policyimage/image_62993ace-4f28-4053-ac84-730e34bf09bf.jpg"
                    + "\",\"img_type\":1,\"can_skip\":true,\"skip_img_url\":\"https://androidtools.blob.core.windows.net/policyimage/image_0a56e92d-4eb4-419d-9cc4-a3ea16732abc.jpg"
                    + "\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":4,\"priority\":2}]";

    /**
     * Six hot-app entries with ids 123471 to 123476; all of them have weight 2 and priority 1 and
     * differ only in id, icon, title, description, campaign, creative and source.
     */
    public static final String DEFAULT_HOTAPPS_ADINFO =    
            "[{\"id\":\"123471\",\"pn\":\"com.promote.packagename\",\"icon_url\":"
                    + "\"http://www.adiumxtras.com/images/thumbs/dango_status_icon_set_7_19047_6248_thumb.png"
                    + "\",\"title\":\"title1\",\"desp\":\"description 1\",\"camp_id\":\"cid1\",\"creat_id\":\"creativeid1\",\"source"
                    + "\":\"cource1\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":2,\"priority\":1},"
                    + "{\"id\":\"123472\",\"pn\":\"com.promote.packagename\",\"icon_url\":"
                    + "\"http://zh.opensuse.org/images/thumb/d/d0/Icon-distribution.png/48px-Icon-distribution.png"
                    + "\",\"title\":\"title2\",\"desp\":\"description 2\",\"camp_id\":\"cid2\",\"creat_id\":\"creativeid2\",\"source"
                    + "\":\"cource2\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":2,\"priority\":1},"
                    + "{\"id\":\"123473\",\"pn\":\"com.promote.packagename\",\"icon_url\":"
                    + "\"http://www.konqueror.org/pics/web_icon.png"
                    + "\",\"title\":\"title3\",\"desp\":\"description 3\",\"camp_id\":\"cid3\",\"creat_id\":\"creativeid3\",\"source"
                    + "\":\"cource3\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":2,\"priority\":1},"
                    + "{\"id\":\"123474\",\"pn\":\"com.promote.packagename\",\"icon_url\":"
                    + "\"http://www.adiumxtras.com/images/thumbs/dango_status_icon_set_7_19047_6248_thumb.png"
                    + "\",\"title\":\"title4\",\"desp\":\"description 4\",\"camp_id\":\"cid4\",\"creat_id\":\"creativeid4\",\"source"
                    + "\":\"cource4\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":2,\"priority\":1},"
                    + "{\"id\":\"123475\",\"pn\":\"com.promote.packagename\",\"icon_url\":"
                    + "\"http://zh.opensuse.org/images/thumb/d/d0/Icon-distribution.png/48px-Icon-distribution.png"
                    + "\",\"title\":\"title5\",\"desp\":\"description 5\",\"camp_id\":\"cid5\",\"creat_id\":\"creativeid5\",\"source"
                    + "\":\"cource5\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":2,\"priority\":1},"
                    + "{\"id\":\"123476\",\"pn\":\"com.promote.packagename\",\"icon_url\":"
                    + "\"http://www.konqueror.org/pics/web_icon.png"
                    + "\",\"title\":\"title6\",\"desp\":\"description 6\",\"camp_id\":\"cid6\",\"creat_id\":\"creativeid6\",\"source"
                    + "\":\"cource6\",\"click_url\":\"market://search?q=pname:com.laws.usweirdlaws\",\"weight\":2,\"priority\":1}]";

    public static final String DEFAULT_HOTAPPS_URL = "http://www.appvendor.example/apps/aphone.htm";
    /**
     * Install tracking endpoint; like the server URLs above, it has a LOCAL twin just below.
     */
    public static final String TRACK_INSTALL_API = "http://track.sdkvendor.example/stats/install";
    public static final String TRACK_INSTALL_API_LOCAL = "http://172.16.8.25/stats/install";
    /**
     * Unlike the other URLs in this class, this value has no scheme.
     */
    public static final String HOTAPPS_URL = "www.google.com";
   
    /**
     * Switches the runtime debug flag; since DEBUG is a plain static field, the new value is seen
     * by every later reader in the process.
     */
    public static void setDebugMode(boolean debug){
        DEBUG = debug;
        // The same message is logged whether debug mode is being switched on or off.
        LogHelper.d("debug mode .");        
    }

    /**
     * Sets sLOCAL, the runtime counterpart to the compile-time local flags above.
     */
    public static void setTestLocal(boolean sLocal) {
        sLOCAL = sLocal;
    }
}
