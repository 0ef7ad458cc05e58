/*
 * Measures how long the quit dialog's ad image took to download. When a download completes
 * successfully, it reports the gap between the task's loadStartTime and now to the analytics
 * helper. Failed downloads, begin events and change events are ignored.
 */
package com.dalvevan.beluga.service;

import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadListener;
import com.dalvevan.beluga.util.downloadhelper.DownloadTask;

final class QuitDialogDownloadListener implements DownloadListener {
    private ShowQuitDialogTask quitDialogTask;

    QuitDialogDownloadListener(ShowQuitDialogTask showQuitDialogTask) {
        this.quitDialogTask = showQuitDialogTask;
    }

    @Override
    public final void onDownloadTaskChange(DownloadTask task) {
    }


    @Override
    public final void onDownloadComplete(DownloadTask task, boolean success) {
        if (!success) {
            return;
        }
        LogHelper.d(ShowQuitDialogTask.logTag, "download image complete ...");
        //计算片源请求到返回的时间,上报
        long loadEndTime = System.currentTimeMillis();
        try {
            // For example, a start at 10000 ms and an end at 10750 ms report 750. Any exception
            // from reporting is caught, so this callback never throws.
            int costTime = (int) (loadEndTime - quitDialogTask.loadStartTime);
            GATrackerHelper.trackGetAdImageCostTimeEvent(
                    GATrackerHelper.getLabel(quitDialogTask.context, "1"), costTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDownloadBegin(DownloadTask task) {
    }

}
