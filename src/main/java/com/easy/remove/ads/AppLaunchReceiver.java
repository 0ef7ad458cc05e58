/*
 * Decides, each time the app sends its own launch broadcast, whether to start a background sync of
 * the remove-ads spec. A sync starts only when external storage is available, more than
 * SYNC_INTERVAL_TIME has passed since the last stored sync time, and the network is up. It also
 * requires that no RemoveAdsAsyncTask is marked as running. The last sync time is read from
 * SdcardRemoveAdStore, and RemoveAdsAsyncTask writes it back after a successful request.
 */
package com.easy.remove.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.StorageUtil;

public class AppLaunchReceiver extends BroadcastReceiver {

    private static final String TAG = AppLaunchReceiver.class.getSimpleName();

    /**
     * Private action that RemoveAdsUtil.ShowRemoveAdsDialog broadcasts, limited to this app's own
     * package; any other action is only logged.
     */
    public static final String ACTION_LAUNCH_APP = "com.easy.remove.ads.action.USER_LAUNCH_APP";

    //同步紧急刷新配置的间隔时间 86400000 = 1day
    public static final long SYNC_INTERVAL_TIME = 86400000;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        LogHelper.d(TAG, "[onReceive]action = " + action);

        if (ACTION_LAUNCH_APP.equals(action)) {
            // check whether it's time to get sync removable ads
            startRemoveAdsAsyncTask(context);
        }
    }

    /**
     * Returns true only when a new task was actually executed; onReceive ignores the result.
     */
    private boolean startRemoveAdsAsyncTask(Context context) {
        boolean hasStart = false;

        // check if it's time to get sync spec with server
        boolean isTimeToSync = isTimeToSyncSpec(context);
        if (isTimeToSync) {
            LogHelper.d("TagForNotify", "[isTimeToSyncSpec]It's time to sync spec with server...START");
            // The static flag keeps tasks from overlapping. execute() runs onPreExecute on the
            // calling thread before it returns, so the flag is already set when the next broadcast
            // reaches this check.
            if (!RemoveAdsAsyncTask.isTopAppAsyncTaskRunning()) {
                // isTimeToSync is always true at this point, so the task's doInBackground will
                // really perform the request loop.
                RemoveAdsAsyncTask bootTask = new RemoveAdsAsyncTask(context, isTimeToSync);
                bootTask.execute();
                LogHelper.v("TagForNotify", "Top App Async Task...START");
                hasStart = true;
            } else {
                LogHelper.w(TAG, "[startTopAppAsyncTask][TopAppAsyncTask]kernel Async Task is running, just return back.");
                hasStart = false;
            }
        } else {
            LogHelper.v("TagForNotify", "[isTimeToSyncSpec]NOT time to sync spec with server...SKIP SYNC");
        }
        return hasStart;
    }

    /**
     * 检查是否需要同步SPA紧急刷新配置.
     * 满足以下条件，则需要从服务端同步Spa配置：<br>
     * 1.SD卡已就绪.<br>
     * 2.用户网络连通.<br>
     * 3.距离上次同步规则已经有SYNC_INTERVAL_TIME时间.<br>
     * @return 满足上述条件返回true,否则返回false.
     */
    private boolean isTimeToSyncSpec(Context context) {
        boolean isTimeToSync = false;

        // The checks run cheapest first: storage, then the stored time against the interval, then
        // network, so the network is queried only when a sync is due.
        if (StorageUtil.isExternalStorageAvailable()) {

            long lastestSyncTopAppSpecTime = SdcardRemoveAdStore.getLongForSyncRemoveAdsSpecTime();

            //下次同步间距1天
            long intervalTime = SYNC_INTERVAL_TIME;

            if (isTimeForNextSyncTopAppWithServer(lastestSyncTopAppSpecTime, intervalTime)) {
                //Check whether the network is available
                if (DroidHelper.isNetworkAvailable(context)) {
                    isTimeToSync = true;
                } else {
                    LogHelper.e(TAG, "[isTimeToSyncSpec]Net work is BAD...STOP");
                }
            }
        }
        return isTimeToSync;
    }

    /**
     * 检查是否已经过了interval毫秒没有联系Server更新同步数据.
     * @param last 上次同步时间
     * @param interval 间隔时间
     */
    private boolean isTimeForNextSyncTopAppWithServer(long last, long interval) {
        boolean isNextTime = false;
        long now = System.currentTimeMillis();
        LogHelper.d("TagForNotify", "Last sync time = " + DateUtil.getDateAsString(last));
        LogHelper.d("TagForNotify", "Interval time = " + DateUtil.getMillisecondAsString(interval));
        // Math.abs means a stored time in the future also triggers a sync. For example, now - last
        // = 90,000,000 ms exceeds 86,400,000 and gives true, while a difference of exactly
        // 86,400,000 gives false.
        if (Math.abs(now - last) > interval) {
            isNextTime = true;
            LogHelper.v("TagForNotify", "[isTimeForNextSyncTopAppWithServer]It time to sync spec with server");
        } else {
            isNextTime = false;
            LogHelper.v("TagForNotify", "[isTimeForNextSyncTopAppWithServer]NOT time to sync spec with server...STOP");
        }
        return isNextTime;
    }
}
