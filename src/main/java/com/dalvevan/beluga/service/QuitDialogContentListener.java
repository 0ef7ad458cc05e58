/*
 * Receives the display lifecycle callbacks of the quit dialog's content view and turns them into
 * ad bookkeeping on the owning ShowQuitDialogTask. Most callbacks only log. When content is shown,
 * it deletes the stored splash-window ad info, notifies the global ad listener, raises the stored
 * show count and sends the impression. When content is hidden, it dismisses the dialog. Content
 * that is not ready is reported as a failed show, and a click is delegated to
 * ShowQuitDialogTask.handleContentClick. Every report here uses the SPLASHWINDOW ad type.
 */
package com.dalvevan.beluga.service;

import android.view.View;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.tracker.ga.GATrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.PreferencesHelper;
import com.dalvevan.beluga.view.splashwindow.Content;
import com.dalvevan.beluga.view.splashwindow.ContentListener;

final class QuitDialogContentListener implements ContentListener {
    private ShowQuitDialogTask quitDialogTask;

    QuitDialogContentListener(ShowQuitDialogTask showQuitDialogTask) {
        this.quitDialogTask = showQuitDialogTask;
    }

    @Override
    public final void skipImageReady(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "skipImageReady path : " + content.skipImagePath);
    }

    @Override
    public final void skipImageNotReady(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "skipImageNotReady path : " + content.skipImagePath);
    }

    @Override
    public final void onShowContent(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "onShowContent path : " + content.imagePath);
        // The delete result is only logged; a failed delete does not stop the notification,
        // counting or impression steps below.
        boolean deleteSplashWindowAdInfoSuccessed = AdManager.deleteLocalAdInfo(quitDialogTask.context, Model.AdType.SPLASHWINDOW);
        LogHelper.d(ShowQuitDialogTask.logTag, "[onShowedContent] deleteSplashWindowAdInfoSuccessed : "
                + deleteSplashWindowAdInfoSuccessed);
        if (AdManager.getAdListener() != null) {
            AdManager.getAdListener().showAdsSuccessed(Model.AdType.SPLASHWINDOW, "show splash window ads successed.");
        }

        //累加展示次数
        int showTimes = PreferencesHelper.getShowTimes(quitDialogTask.context, Model.AdType.SPLASHWINDOW);
        // Read-then-write increment of the stored count: a stored 2 becomes 3. Two overlapping
        // calls could both read the same value.
        PreferencesHelper.saveShowTimes(quitDialogTask.context, Model.AdType.SPLASHWINDOW, showTimes + 1);

        //发送impression
        if (quitDialogTask.adInfo != null) {
            // The impression is dispatched only when the task holds ad info; without it, nothing
            // is tracked and no impression time is recorded.
            TrackerHelper.dispatchEvent(quitDialogTask.context, quitDialogTask.adInfo.getImpresseionUrl(),
                    quitDialogTask.adInfo.getPromotePackageName(), Model.AdType.SPLASHWINDOW, TrackerHelper.ACTION_IMPRESSTION,
                    new TrackThread.TrackStateListener() {

                        @Override
                        public void onTrackSuccessed(String trackUrl, String redirectUrl, Event event) {
                            LogHelper.d(ShowQuitDialogTask.logTag, "onTrackSuccessed , url : " + trackUrl);
                            // Written only after a successful impression, so a failed track leaves
                            // the static value from the previous success. The same slot 1 is used
                            // when the click time is saved.
                            ShowQuitDialogTask.impressionTime = System.currentTimeMillis();
                            GATrackerHelper.saveImpressionTime(1, ShowQuitDialogTask.impressionTime);
                        }

                        @Override
                        public void onTrackFailed(String trackUrl, Event event) {
                            LogHelper.d(ShowQuitDialogTask.logTag, "onTrackFailed , url : " + trackUrl);
                        }
                    });
        }
    }

    @Override
    public final void onShowedContent(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "onShowedContent path : " + content.imagePath);
    }

    @Override
    public final void onHidedContent(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "onHidedContent path : " + content.imagePath);
        // Nulling the field after dismissing makes a repeated hide callback a no-op instead of
        // dismissing twice.
        if (quitDialogTask.quitAdDialog != null) {
            quitDialogTask.quitAdDialog.dismiss();
            quitDialogTask.quitAdDialog = null;
        }
    }

    @Override
    public final void onHideContent(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "onHideContent path : " + content.skipImagePath);
    }

    @Override
    public final void destoryContent(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "destoryContent path : " + content.imagePath);
    }

    @Override
    public final void contentReady(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "contentReady path : " + content.imagePath);
    }

    @Override
    public final void contentNotReady(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "contentNotReady path : " + content.imagePath);
        LogHelper.d(ShowQuitDialogTask.logTag, "splashwindow show ads faile .");
        // Content that is not ready counts as a failed show for AdManager's listeners.
        AdManager.dispatchShowAdsFailedMessage(Model.AdType.SPLASHWINDOW, "splashwindow show ads faile .");
    }

    @Override
    public final void clickSkipBtn(View view, Content content) {
        LogHelper.d(ShowQuitDialogTask.logTag, "clickSkipBtn path : " + content.skipImagePath);
    }

    @Override
    public final boolean clickContent(View view, Content content) {
        LogHelper.w(ShowQuitDialogTask.logTag, "clickContent path : " + content.imagePath);

        // The boolean goes back to the content view to say whether the click was handled;
        // handleContentClick decides it.
        return ShowQuitDialogTask.handleContentClick(quitDialogTask);
    }
}
