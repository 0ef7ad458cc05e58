/*
 * Sends one tracking request as an HTTP GET on its own thread and reports the outcome through an
 * optional listener. The caller sets the retry count, retry interval and listener before start();
 * run calls request, which builds an HttpClientLite with the SDK user agent, hands it the retry
 * settings and then inspects the response. Listener callbacks run on this worker thread, not on
 * the thread that started it.
 */
package com.lorviren.ad;

import android.text.TextUtils;

import com.lorviren.LorviRen;
import com.lorviren.util.HttpClientLite;
import com.lorviren.util.LogHelper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

/**
 * 客户端向服务端发送监测事件
 * <p></p>
 *
 */

public class TrackThread extends Thread {
    private static final String TAG = TrackThread.class.getSimpleName();

    private String mUrl;
    private TrackEvent mEvent = null;
    /**
     * Both retry settings go to HttpClientLite unchanged; the interval defaults to 60,000 ms (1 ×
     * 60 × 1000).
     */
    private int mRetryTimes = 1;
    private TrackStateListener mTrackStateListener;
    private long mRetryInterval = 1 * 60 * 1000;

    TrackThread(String url, TrackEvent event) {
        mUrl = url;
        mEvent = event;
    }

    void setRetryTimes(int times) {
        mRetryTimes = times;
    }

    void setRetryInterval(long interval) {
        mRetryInterval = interval;
    }


    private void request() {
        LogHelper.d(TAG, "sendTrackInfo..");
        // An empty or null URL fails at once without any network call, and onTrackFailed receives
        // that URL as given.
        if (TextUtils.isEmpty(mUrl)) {
            if (mTrackStateListener != null) {
                mTrackStateListener.onTrackFailed(mUrl, mEvent);
            }
        } else {
            try {
                LogHelper.d(TAG, "track time : " + System.currentTimeMillis());
                LogHelper.d(TAG, "track url: " + mUrl);
                HttpClientLite httpClient = HttpClientLite.createHttpClient(LorviRen.getUserAgent());
                httpClient.setRetryCount(mRetryTimes);
                httpClient.setRetryInterval(mRetryInterval);
                HttpResponse response = httpClient.get(mUrl);
                if (response == null) {
                    LogHelper.d(TAG, "response is null");
                    if (mTrackStateListener != null) {
                        mTrackStateListener.onTrackFailed(mUrl, mEvent);
                    }
                } else {
                    StatusLine statusLine = response.getStatusLine();
                    // A missing status line is only logged, and neither callback fires.
                    if (statusLine == null) {
                        LogHelper.d(TAG, "response StatusLine is null . ");
                    } else {
                        int code = statusLine.getStatusCode();
                        LogHelper.d(TAG, "response StatusCode :" + response.getStatusLine().getStatusCode());
                        // Only 200 and 301 count as success; any other status code fires neither
                        // callback. The Location header is read for both codes, so a 200 without
                        // one passes a null redirect URL to onTrackSuccessed.
                        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_MOVED_PERMANENTLY) {
                            Header locationHeader = response.getFirstHeader("Location");
                            String location = null;
                            if (locationHeader != null) {
                                location = locationHeader.getValue();
                            }
                            LogHelper.d(TAG, "redirectUrl : " + location);
                            LogHelper.d(TAG, "send track successed .");
                            if (mTrackStateListener != null) {
                                mTrackStateListener.onTrackSuccessed(mUrl, location, mEvent);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception from client creation, the request or the response handling is
                // reported as a failure before its stack trace is printed.
                if (mTrackStateListener != null) {
                    mTrackStateListener.onTrackFailed(mUrl, mEvent);
                }
                e.printStackTrace();
            }
        }
    }


    /**
     * Set this before start(); with a null listener the outcome is only logged.
     */
    void setTrackStateListener(TrackStateListener listener) {
        mTrackStateListener = listener;
    }


    @Override
    public void run() {
        request();
    }

    /**
     * track state listener
     */
    public interface TrackStateListener {
        /**
         * 事件上传失败时的回调
         *
         * @param url   事件上传的url
         * @param event 上传失败的事件
         */
        void onTrackFailed(final String url, final TrackEvent event);

        /**
         * 事件上传成功时的回调
         *
         * @param url         事件上传的url
         * @param redirectUrl 跳转URL
         * @param event       上传成功的事件
         */
        void onTrackSuccessed(final String url, final String redirectUrl, final TrackEvent event);
    }
}
