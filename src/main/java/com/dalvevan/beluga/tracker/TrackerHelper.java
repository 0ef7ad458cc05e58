/*
 * Keeps a persisted list of ad click events and reports impression, click and install events to
 * tracking servers. addClickEvent appends a click record to a JSON array stored under key
 * "track_list" in the "track" preferences. When an app is installed, dispatchInstalled finds the
 * records for that package, turns each one into an install event with its own report URL and sends
 * it through dispatchEvent. dispatchEvent starts a TrackThread per event, with extra retries for
 * installs. Its wrapping listener removes the stored records once an install report succeeds,
 * forwards the result to the caller's listener and counts success or failure with GATrackerHelper.
 */
package com.dalvevan.beluga.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dalvevan.beluga.model.RequestParams;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.net.URLBuilder;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class holds no mutable fields, so the only shared state is the
 * "track_list" entry in preferences.
 */
public class TrackerHelper {
    
    private static final String logTag = TrackerHelper.class.getSimpleName();
    
    /**
     * Action codes stored in Event.action and switched on here and in TrackThread; only
     * ACTION_INSTALLED (3) gets the retry settings below.
     */
    public static final int ACTION_IMPRESSTION = 0x01;
    
    public static final int ACTION_CLICK = 0x02;
    
    public static final int ACTION_INSTALLED = 0x03;
    
    /**
     * Install reports use a retry count of 5 and an interval of 1 * 60 * 1000 = 60000, set on the
     * TrackThread before it starts.
     */
    public static final long TRACK_INSTALLED_RETRY_INTERVAL = 1 * 60 * 1000;
    public static final int TRACK_INSTALLED_RETRY_TIMES = 5;
    
    /**
     * add ad click event .
     * used when ad clicked before installed .
     * @param context
     * @param packageName
     * @param adType
     * @return
     */
    public static boolean addClickEvent(Context context, String packageName, int adType) {
        
        // This stays false unless the preferences write commits, so any early exit or exception
        // returns false.
        boolean isAdded = false;
        
        LogHelper.d(logTag, "[addClickEvent] ... start .");
        LogHelper.d(logTag, "[addClickEvent] package name : " + packageName);
        LogHelper.d(logTag, "[addClickEvent] adtype : " + adType);
        
        if(context != null && !TextUtils.isEmpty(packageName)) {
            
            SharedPreferences sp = PreferencesHelper.getPreferences(context, "track");
            if(sp != null) {
                
                // The stored list defaults to an empty JSON array, so the first click starts a new
                // list; a stored value that is not a valid JSON array throws below and nothing is
                // added.
                String strLocalEvent = sp.getString("track_list", "[]");
                LogHelper.d(logTag, "[addClickEvent] local event : " + strLocalEvent);
                try{
                    
                    JSONArray eventLocal = new JSONArray(strLocalEvent);
                    
                    // Repeated clicks for the same package and ad type are appended as separate
                    // entries; removeClickEvent later drops all of them together.
                    Event event = new Event(packageName, adType);
                    event.timeStamp = System.currentTimeMillis();
                    event.action = ACTION_CLICK;
                    
                    // The loop runs once and serves only as a breakable block, so a null toJson()
                    // exits without writing anything.
                    do{
                        
                        JSONObject jsonEvent = event.toJson();
                        if(jsonEvent == null) {
                            
                            break;
                        }
                        
                        eventLocal.put(jsonEvent);
                        LogHelper.d(logTag, "[addClickEvent] add event : " + event.toJson());
                        
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("track_list", eventLocal.toString());
                        // commit() writes synchronously and returns whether the write succeeded,
                        // which becomes the method's result.
                        isAdded = editor.commit();
                        break;
                        
                    } while (true);
                } catch(Exception e ){
                    
                    e.printStackTrace();
                }            
            }
        }
        
        return isAdded;
    }
    
    /*
     * remove local click event with param event.
     * @param context, application context .
     * @param event, event need be removed .
     * @return boolean, if success return true, else return false.
     */
    private static boolean removeClickEvent(Context context, Event event) {
        
        boolean isSuccessed = false;
        
        LogHelper.d(logTag, "[removeClickEvent] ... start .");
        
        if(context != null && event != null) {
            
            LogHelper.d(logTag, "[removeClickEventF] event to remove : " + event.toJson().toString());
            
            SharedPreferences sp = PreferencesHelper.getPreferences(context, "track");
            if(sp != null) {
                
                String strLocalEvent = sp.getString("track_list", "[]");
                try {
                    
                    // Filtering works by copying every kept entry into a new array and writing
                    // that array back in a single commit.
                    JSONArray eventLocal = new JSONArray(strLocalEvent);
                    JSONArray eventResult = new JSONArray();
                    
                    Event eventTmp = null;
                    int size = eventLocal.length();
                    
                    LogHelper.d(logTag, "[removeClickEvent] result : " + eventResult.toString());
                    LogHelper.d(logTag, "[removeClickEventF] local event before remove track successed event : " + eventLocal.toString());
                    
                    for(int i = 0; i< size ;i++) {
                        
                        LogHelper.d(logTag, "[removeClickEvent] array index :" + i);
                        try {
                            
                            // An entry that fails to parse throws into the inner catch and is not
                            // copied, so it disappears from the stored list.
                            eventTmp = Event.fromJson(eventLocal.getJSONObject(i));
                            
                            // if none found, keep .
                            boolean isFound = false;
                            if(eventTmp != null) {
                                
                                // A match needs a non-empty package name on the event being
                                // removed, names equal ignoring case and surrounding spaces, and
                                // the same adType; for example, " Com.Foo " with type 2 matches
                                // "com.foo" with type 2 but not with type 1.
                                isFound =  !TextUtils.isEmpty(event.packageName) && 
                                                event.packageName.trim().equalsIgnoreCase(eventTmp.packageName.trim()) && 
                                                event.adType == eventTmp.adType;
                            }
                            // add to cache when not found
                            if(!isFound) {
                                
                                LogHelper.d(logTag, "[removeClickEvent] event package name : " + eventTmp.packageName);
                                // Non-matching entries whose package name is empty are also
                                // dropped rather than kept.
                                if(!TextUtils.isEmpty(eventTmp.packageName)) {
                                    
                                    eventResult.put(eventTmp.toJson());
                                }
                                LogHelper.d(logTag, "[removeClickEvent] result : " + eventResult.toString());
                            }
                        } catch(Exception e) {
                            
                            e.printStackTrace();
                        }
                    }
                    
                    // updated cache .
                    SharedPreferences.Editor editor = sp.edit();
                    LogHelper.d(logTag, "[removeClickEventF] local event after remove track successed event : " + eventResult.toString());
                    editor.putString("track_list", eventResult.toString());
                    // The result is true only when the rebuilt list commits.
                    isSuccessed = editor.commit();
                } catch(Exception e){
                    
                    e.printStackTrace();
                }
            }
        }
        
        return isSuccessed;
    }
    
    /**
     * Sends one install report for every stored entry naming the installed package, then records
     * the time from the latest impression and from the latest click to now. Entries are not
     * removed here; the listener in dispatchEvent removes them only when an install report
     * succeeds.
     */
    static void dispatchInstalled(final Context context, String packageName) {
        
        LogHelper.i(logTag, "[dispatchInstalled] ....start . ");
        LogHelper.i(logTag, "[dispatchInstalled] package name : " + packageName);
        
        // do { } while (false) lets each precondition leave with a plain break.
        do {
            
            if(context == null || TextUtils.isEmpty(packageName)) {
                
                break;
            }
            
            SharedPreferences sp = PreferencesHelper.getPreferences(context, "track");
            if(sp == null) {
                
                break;
            }
            
            String strLocalEvent = sp.getString("track_list","[]");
            LogHelper.i(logTag, "[dispatchInstalled] local event : " + strLocalEvent);
            
            try {
                
                JSONArray eventInLocal = new JSONArray(strLocalEvent);
                int eventCount = eventInLocal.length();
                Event event = null;
                
                for(int i = 0 ;i< eventCount ;i++) {
                    
                    try {
                        
                        event = Event.fromJson(eventInLocal.getJSONObject(i));
                        // Matching here ignores case but not surrounding spaces, unlike
                        // removeClickEvent, which trims both names; two entries for one package
                        // with different adType each produce their own report.
                        if(packageName.equalsIgnoreCase(event.packageName)) {
                            
                            // mark the installed event as installed action .
                            event.action = ACTION_INSTALLED;
                            String url = null;
                            
                            if( context != null && event != null && !TextUtils.isEmpty(event.packageName)) {
                                
                                SharedPreferences spTrack = PreferencesHelper.getPreferences(context, "track");
                                if(spTrack != null) {
                                    
                                    // The install URL combines the fixed install endpoint with
                                    // track params from RequestParams for this adType and action.
                                    // It does not go through appendLocalParams. If spTrack were
                                    // null, url would stay null and dispatchEvent would send
                                    // nothing.
                                    RequestParams params = new RequestParams(context, event.adType);
                                    ArrayList trackparams = params.getTrackParams(event.action, event.packageName);
                                    URLBuilder builderReport = new URLBuilder("http://track.tracker.example/stats/install", trackparams);
                                    url = builderReport.getRequestUrl();
                                }
                            }
                            
                            // dispatch to backed server .
                            dispatchEvent(context, url, event, null);
                            
                            // track the impression/click -> install time cost .
                            try {
                                
                                long imprTime = GATrackerHelper.getImpressionTime(ACTION_IMPRESSTION);
                                long clickTime = GATrackerHelper.getImpressionTime(ACTION_CLICK);
                                // Takes whichever of the impression-action and click-action times
                                // from GATrackerHelper is later, and the label names that action,
                                // with ties going to click; for example, impression 1000 and click
                                // 1500 give 1500 and label "2".
                                long lastAdImprTime = Math.max(imprTime, clickTime);
                                String strAdType = imprTime > clickTime 
                                        ?  ACTION_IMPRESSTION+"" : ACTION_CLICK+"";
                                        
                                // When both lookups return zero, no cost event is sent.
                                if(lastAdImprTime != 0) {
                                    
                                    // Elapsed milliseconds are narrowed to int, so only spans up
                                    // to 2^31 - 1 ms (about 24.8 days) keep their value.
                                    int costTime = (int)(System.currentTimeMillis() - lastAdImprTime);
                                    
                                    GATrackerHelper.trackFromImpr2InstallEvent(GATrackerHelper.getLabel(context, strAdType), costTime);
                                }
                                
                                // The same selection is repeated with the times from getClickTime
                                // and reported as the click-to-install cost.
                                long imprTimeForClick = GATrackerHelper.getClickTime(ACTION_IMPRESSTION);
                                long clickTimeForClick = GATrackerHelper.getClickTime(ACTION_CLICK);
                                long lastAdClickTime = Math.max(imprTimeForClick, clickTimeForClick);
                                String strAdTypeforClick = imprTimeForClick > clickTimeForClick 
                                        ?  ACTION_IMPRESSTION+"" : ACTION_CLICK+"";
                                        
                                if(lastAdClickTime != 0) {
                                    
                                    int costTime = (int)(System.currentTimeMillis() - lastAdClickTime);
                                    
                                    GATrackerHelper.trackFromClick2InstallTimeEvent(GATrackerHelper.getLabel(context, strAdTypeforClick), costTime);
                                }
                                
                            } catch(Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {

                        // An exception for one entry, including one from parsing, skips only that
                        // entry and the loop continues.
                        e.printStackTrace();
                    }
                }
                
            } catch (Exception e) {
                
                e.printStackTrace();
            }
        } while(false);
    }
    
    /**
     * 上报用户产生的广告相关事件及其参数到服务器.
     * 
     * @param context 应用程序的上下文,用于表明当前用户的应用及其用户所在相位置等依据判断.
     * @param url 事件上报的URL,不能为空.
     * @param packageName 事件相关应用包名,不能为空.
     * @param adType 事件相关的广告类型.
     * @param action 事件类型:展示|点击|安装上报事件.
     */
    public static void dispatchEvent(Context context, String url, String packageName, int adType, int action) {
        
        // Convenience overload that passes no listener.
        dispatchEvent(context, url, packageName, adType, action, null);
    }

    /**
     * 上报用户产生的广告相关事件及其参数到服务器.
     * 
     * @param context 应用程序的上下文,用于表明当前用户的应用及其用户所在相位置等依据判断.
     * @param url 事件上报的URL,不能为空.
     * @param packageName 事件相关应用包名,不能为空.
     * @param adType 事件相关的广告类型.
     * @param action 事件类型:展示|点击|安装上报事件.
     * @param stateListener 事件上报状态监听器.
     */
    public static void dispatchEvent(final Context context, String url, String packageName, int adType, int action,
            TrackThread.TrackStateListener stateListener) {

        // Wraps the arguments in a new Event stamped with the current time before delegating.
        Event event = new Event(packageName, adType);
        event.action = action;
        event.timeStamp = System.currentTimeMillis();

        dispatchEvent(context, url, event, stateListener);
    }

    /**
     * 上报用户产生的广告相关事件及其参数到服务器.
     * 
     * @param context 应用程序的上下文,用于表明当前用户的应用及其用户所在相位置等依据判断.
     * @param url 事件上报的URL.
     * @param event 事件封装实体类,该类封装了事件所需的参数.
     * @param tsListener 事件上报状态监听器.
     */
    public static void dispatchEvent(final Context context, String url, Event event,
            final TrackThread.TrackStateListener tsListener) {

        // Nothing is sent and no listener is called when the URL or the package name is empty or
        // the event is null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url) && event != null
                && !TextUtils.isEmpty(event.packageName)) {
            
            // Test mode returns before any thread starts, so neither listener callback nor GA
            // counting happens.
            if(AdManager.isTestMode()) {
                
                Log.i("Ad SDK", "SDK is in test mode .");
                return;
            }

            // Only impressions and clicks get local params appended; install URLs are sent as
            // given.
            if (event.action == TrackerHelper.ACTION_IMPRESSTION
                    || event.action == TrackerHelper.ACTION_CLICK) {

                url = appendLocalParams(context, url, event);
            }

            LogHelper.i(logTag, "track event : " + event.toJson().toString());
            LogHelper.i(logTag, "track url : " + url);
            TrackThread trackThread = new TrackThread(context, url, event);
            // Install reports get 5 retries one minute apart, and other actions keep TrackThread's
            // defaults; the setters run before start(), so run() sees these values.
            if (event.action == ACTION_INSTALLED) {

                trackThread.setRetryTimes(TrackerHelper.TRACK_INSTALLED_RETRY_TIMES);
                trackThread.setRetryInterval(TrackerHelper.TRACK_INSTALLED_RETRY_INTERVAL);
            }

            // The caller's listener is wrapped rather than passed directly so that cleanup of
            // stored entries and GA counting happen for every report.
            trackThread.setTrackStateListener(new TrackThread.TrackStateListener() {

                @Override
                public void onTrackSuccessed(String trackUrl, String redirectUrl, Event event) {

                    LogHelper.i(logTag, "onTrackSuccessed .");
                    // Only a successful install removes stored click entries, matched by package
                    // and adType; a failed install leaves them stored for the next
                    // dispatchInstalled of that package.
                    if (event.action == ACTION_INSTALLED) {

                        // remove successed installed event from cache
                        TrackerHelper.removeClickEvent(context, event);
                    }

                    if (tsListener != null) {

                        tsListener.onTrackSuccessed(trackUrl, redirectUrl, event);
                    }

                    // report result to GA .
                    try {

                        // Counts one success for the event's action, labelled by
                        // GATrackerHelper.getLabel with an empty string; other action values are
                        // not counted.
                        switch (event.action) {

                        case TrackerHelper.ACTION_IMPRESSTION: {

                            GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.ImprSuccessed,
                                    GATrackerHelper.getLabel(context, ""), 1);
                            break;
                        }
                        case TrackerHelper.ACTION_CLICK: {

                            GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.ClickSuccessed,
                                    GATrackerHelper.getLabel(context, ""), 1);
                            break;
                        }
                        case TrackerHelper.ACTION_INSTALLED: {

                            GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.InstallSuccessed,
                                    GATrackerHelper.getLabel(context, ""), 1);
                            break;
                        }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void onTrackFailed(String trackUrl, Event event) {

                    LogHelper.i(logTag, "onTrackFailed .");
                    if (tsListener != null) {
                        
                        tsListener.onTrackFailed(trackUrl, event);
                    }

                    // report result to GA .
                    try {
                        // Failure counting mirrors the success branch, and a failure never touches
                        // the stored list.
                        switch (event.action) {

                        case TrackerHelper.ACTION_IMPRESSTION: {

                            GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.ImprFailed,
                                    GATrackerHelper.getLabel(context, ""), 1);
                            break;
                        }
                        case TrackerHelper.ACTION_CLICK: {

                            GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.ClickFailed,
                                    GATrackerHelper.getLabel(context, ""), 1);
                            break;
                        }
                        case TrackerHelper.ACTION_INSTALLED: {

                            GATrackerHelper.trackEvent(GATrackerHelper.getCategory(), GATrackerHelper.Action.InstallFailed,
                                    GATrackerHelper.getLabel(context, ""), 1);
                            break;
                        }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            });

            // The callbacks above run on this new thread, not on the caller's.
            trackThread.start();
        }
    }

    /**
     * append local params to request url .
     * 
     * @param context
     * @param url to do track report request
     * @param event
     * @return
     */
    public static String appendLocalParams(Context context, String url, Event event) {

        // This stays null and is returned when context or event is null or url is empty.
        String reqUrl = null;

        do {

            if (context == null || TextUtils.isEmpty(url) || event == null) {

                break;
            }

            LogHelper.i(logTag, "append local params");
            // append local params .
            RequestParams params = new RequestParams(context, event.adType);
            // Track params depend on the event's adType, action and package name, so impressions
            // and clicks for one package can carry different values.
            ArrayList trackparams = params.getTrackParams(event.action, event.packageName);

            URLBuilder urlBuilder = new URLBuilder(null, trackparams);
            // Joins with "&", so the result is a well-formed query only when url already contains
            // one; for example, "a?x=1" with params "y=2" gives "a?x=1&y=2".
            reqUrl = String.format("%s&%s", url, urlBuilder.getQueryParams());

        } while (false);

        return reqUrl;
    }
}
