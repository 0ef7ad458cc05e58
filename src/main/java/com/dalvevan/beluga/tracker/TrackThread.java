/*
 * Sends one ad tracking event to its URL by HTTP GET on its own thread and reports the outcome to
 * an optional TrackStateListener. run() treats an empty URL, a null response, an exception or any
 * status other than 200 or 301 as failure, and a 200 or 301 as success, passing along the
 * response's Location header. Afterwards, whatever the outcome, it measures the elapsed time and
 * hands it to GATrackerHelper under the event's action. The retry setters and the listener must be
 * set before start() to affect the request.
 */
package com.dalvevan.beluga.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.dalvevan.beluga.net.PSHttpClient;
import com.dalvevan.beluga.net.Response;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;

import java.net.HttpURLConnection;

/**
 * 
 * 广告相关事件上报线程.
 * 
 */
public class TrackThread extends Thread {

    /**
     * Callbacks are invoked from run(), so they execute on this worker thread rather than on the
     * thread that called start().
     */
    public interface TrackStateListener {
        
        public void onTrackSuccessed(String trackUrl, String redirectUrl, Event event);
        public void onTrackFailed(String trackUrl, Event event);
    }
    private static final String logTag = TrackThread.class.getSimpleName();
    /**
     * Passed to PSHttpClient.setRetryCount; it stays 1 unless changed, and dispatchEvent raises it
     * to TRACK_INSTALLED_RETRY_TIMES for install events.
     */
    private int retryTimes = 1;
    /**
     * Pause passed to PSHttpClient between attempts; 60 * 1000 = 60000 unless changed.
     */
    private long retryInterval = 60 *1000;
    private String url;
    private Context context;
    private TrackStateListener trackStateListener;
    private Event event;
    
    public TrackThread(Context context, String url, Event event) {
        
        this.context = context;
        this.url = url;
        this.event = event;
    }
    
    public synchronized void setRetryTimes(int times) {
        
        this.retryTimes = times;
    }
    
    public synchronized void setRetryInterval(long interval) {
        
        this.retryInterval =interval ;
    }
    
    public synchronized void setTrackStateListener(TrackStateListener l) {
        
        this.trackStateListener = l;
    }
    
    @Override
    public void run() {
        
        // The start time is taken before the URL check so the reported cost covers every branch,
        // including the immediate failure on an empty URL.
        long stime = System.currentTimeMillis();
        LogHelper.d(logTag, "sendTrackInfo..");
        if(TextUtils.isEmpty(this.url)) {
            
            if(trackStateListener != null) {
                
                trackStateListener.onTrackFailed(url, event);
            }
        } else {
            try {

                LogHelper.d(logTag, "track time : " + System.currentTimeMillis());
                LogHelper.d(logTag, "track url: " + url);

                PSHttpClient httpClient = new PSHttpClient();
                httpClient.setRetryCount(retryTimes);
                httpClient.setRetryInterval(retryInterval);
                
                // The retry count and interval set above go to the client for this call; a null
                // result is reported to the listener as a failure.
                Response response = httpClient.get(this.url);
                if (response == null) {

                    LogHelper.d(logTag, "response is null");
                    if(trackStateListener != null) {
                        
                        trackStateListener.onTrackFailed(url, event);
                    }
                } else {

                    LogHelper.d(logTag, "response StatusCode :" + response.getStatusCode());
                    // Both 200 and 301 count as success; the Location header is read in either
                    // case and forwarded as redirectUrl.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK || response.getStatusCode() == HttpURLConnection.HTTP_MOVED_PERM) {

                        String redirectUrl = response.getResponseHeader("Location");
                        LogHelper.d(logTag, "redirectUrl : " + redirectUrl);

                        LogHelper.d(logTag, "send track successed .");
                        if(trackStateListener != null) {
                            
                            trackStateListener.onTrackSuccessed(url, redirectUrl, event);
                        }
                    } else if(trackStateListener != null) {

                        trackStateListener.onTrackFailed(url, event);
                    }
                }
            } catch (Exception e) {

                // Any exception from the request or from a success callback lands here and is
                // reported as a failure.
                if(trackStateListener != null) {
                    
                    trackStateListener.onTrackFailed(url, event);
                }
                e.printStackTrace();
            }
        }
        
        // calculate process time .
        long etime = System.currentTimeMillis();
        
        // Elapsed milliseconds are narrowed to int; for example, a start of 1000 and an end of
        // 3500 give 2500.
        int costTime = (int)(etime - stime);
        // Wrapped in try so that an exception from GATrackerHelper, or a null event, cannot escape
        // run(); action values other than the three constants report nothing.
        try {
            
            switch(event.action) {
            
            case TrackerHelper.ACTION_IMPRESSTION: {
                
                GATrackerHelper.trackImpressionCostTimeEvent(GATrackerHelper.getLabel(context, event.action+""), costTime);
                break;
            }
            case TrackerHelper.ACTION_CLICK: {
                
                GATrackerHelper.trackClickCostTimeEvent(GATrackerHelper.getLabel(context, event.action+""), costTime);
                break;
            }
            case TrackerHelper.ACTION_INSTALLED: {
                
                GATrackerHelper.trackInstallCostTimeEvent(GATrackerHelper.getLabel(context, event.action+""), costTime);
                break;
            }
            }
        } catch(Exception e) {
        
            e.printStackTrace();
        }
        
    }
}
