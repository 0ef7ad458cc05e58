/*
 * Handles the result of tracking a splash-window click. On success it opens the redirect target in
 * a view activity through the task's context. It then reports the time between the last recorded
 * impression, read from the static ShowSplashWindowTask.impressionTime, and this click, and stores
 * the click time. On failure it only logs.
 */
package com.dalvevan.beluga.service;

import android.content.Intent;
import android.net.Uri;

import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;

final class ClickTrackStateListener implements TrackThread.TrackStateListener {
    private ShowSplashWindowTask task;

    ClickTrackStateListener(ShowSplashWindowTask task) {
        this.task = task;
    }

    @Override
    public final void onTrackSuccessed(String trackUrl, String targetUrl, Event event) {
        LogHelper.d(ShowSplashWindowTask.TAG, "onTrackSuccessed , url : " + trackUrl);
        // Any failure to parse the URL or launch the activity is caught here, so the timing report
        // in the second try block still runs.
        try {
            LogHelper.d(ShowSplashWindowTask.TAG, "target url :" + targetUrl);
            Uri uri = Uri.parse(targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            task.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //计算点击耗时
        try {
            long receiveClickTime = System.currentTimeMillis();
            // Elapsed milliseconds since the impression, narrowed to int; for example, an
            // impression at 1000 ms and a click at 3500 ms give 2500.
            int costTime = (int) (receiveClickTime - ShowSplashWindowTask.impressionTime);
            GATrackerHelper.trackFromImpr2ClickTimeEvent(
                    GATrackerHelper.getLabel(this.task.context, "1"), costTime);
            GATrackerHelper.saveClickTime(1, receiveClickTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTrackFailed(String trackUrl, Event event) {
        LogHelper.d(ShowSplashWindowTask.TAG, "onTrackFailed , url : " + trackUrl);
    }
}
