/*
 * Background task that picks a splash-window ad, makes sure its images are cached and shows the
 * splash window. doInBackground needs an ad spec from AdManager. When needShowSplashWindowAd is
 * false and local data exists, it re-checks the stored ad info with the server; otherwise it
 * fetches ad info through a blocking AsyncAdInfoTask. AdStore then chooses the ad.
 * displaySplashWindow queues image downloads through DownloadService, or signals the handler at
 * once when the content image is already cached. The static showSplashWindow builds the window on
 * the task's context, and handleContentClick tracks a click and passes the result to
 * ClickTrackStateListener.
 */
package com.dalvevan.beluga.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdInfo;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.model.info.SplashWindowAdInfo;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.downloadhelper.DownloadListener;
import com.dalvevan.beluga.util.downloadhelper.DownloadService;
import com.dalvevan.beluga.util.downloadhelper.DownloadTask;
import com.dalvevan.beluga.view.splashwindow.Content;
import com.dalvevan.beluga.view.splashwindow.ContentListener;
import com.dalvevan.beluga.view.splashwindow.SplashWindow;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowSplashWindowTask extends AsyncTask<Void, Void, Void> {
    final static String TAG = ShowSplashWindowTask.class.getSimpleName();

    Context context = null;
    /**
     * False sends doInBackground to stored ad info first. showSplashWindow shows nothing while
     * this flag is false.
     */
    boolean needShowSplashWindowAd = true;

    AdInfo adInfo;
    /**
     * Static, so it is shared by every task; ClickTrackStateListener subtracts it from the click
     * time and getImpresstionTime returns it.
     */
    static long impressionTime = 0;

    /**
     * Built per task with a reference to this task; displaySplashWindow sends it an empty message
     * with code 0 when the content image is already cached.
     */
    Handler handler = new SplashWindowHandler(this);

    private DownloadListener downloadListener = new SplashImageDownloadListener(this);

    /**
     * Set only just before the content image download is queued, so it stays 0 when the image was
     * cached.
     */
    long imageDownloadStartTime;

    /**
     * Created once by showSplashWindow; a non-null value makes later calls skip creation, so one
     * task shows at most one window.
     */
    SplashWindow splashWindow = null;
    ContentListener contentListener = new SplashContentListener(this);
    /**
     * Kept so parseCheckResult can ask the same store to select again after saving a new check
     * response.
     */
    private AdStore adStore;

    public ShowSplashWindowTask(Context context) {
        this.context = context;
    }

    public synchronized void setNeedShowSplashWindowAd(boolean needShowSplashWindowAd) {
        this.needShowSplashWindowAd = needShowSplashWindowAd;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogHelper.d(TAG, "[doInBackground]");
        LogHelper.d(TAG, "[doInBackground] isNeedShowSplashWindowAd : " + needShowSplashWindowAd);
        //检查是否需要去请求广告
        SplashWindowSpec spec = (SplashWindowSpec) AdManager.getSpec(Model.AdType.SPLASHWINDOW);
        // Without a spec, nothing is requested and a failure message is dispatched.
        if (spec == null) {
            String message = Model.AdType.getTag(Model.AdType.SPLASHWINDOW) + " no ad spec , please call requestAds first .";
            LogHelper.d(TAG, message);
            AdManager.dispatchShowAdsFailedMessage(Model.AdType.SPLASHWINDOW, message);
            return null;
        }

        boolean needToShow = AdManager.isNeedToShowSplashWindow(spec);
        LogHelper.d(TAG, "is need to show ads :" + needToShow);
        // When the spec says not to show now, the task returns without dispatching any failure.
        if (!needToShow) {
            //广告当前时间不需要显示
            return null;
        }
        if (!needShowSplashWindowAd) {
            //获取本地资源
            String result = AdManager.getLocalAdInfo(context, Model.AdType.SPLASHWINDOW);
            // A stored "[]" is an empty list: it is deleted and treated like no local data, so the
            // code falls through to the network fetch.
            if ("[]".equalsIgnoreCase(result)) {
                AdManager.deleteLocalAdInfo(context, Model.AdType.SPLASHWINDOW);
                result = "";
            }
            LogHelper.d(TAG, "[doInBackground] local adinfo string : " + result);
            // This branch always returns, so a failed check shows nothing and does not fall back
            // to fetching.
            if (!TextUtils.isEmpty(result) && !"[]".equalsIgnoreCase(result)) {
                //只检查ad info
                LogHelper.d(TAG, "[doInBackground] need to check local adinfo . ");
                adStore = new AdStore(context, result, spec);
                adInfo = adStore.selectAd();
                if (checkAdInfo(adInfo)) {
                    displaySplashWindow();
                }
                return null;
            }
        }
        // Reached when the flag is true or no usable local data exists. It blocks this background
        // thread until the fetch ends, yields an empty string if interrupted, and, unlike the
        // local path, runs no checkAdInfo.
        String result = syncAdInfo();
        adStore = new AdStore(context, result, spec);
        adInfo = adStore.selectAd();

        displaySplashWindow();

        return null;
    }

    /**
     * Does nothing unless adInfo is a SplashWindowAdInfo, which also covers null.
     */
    private void displaySplashWindow() {
        LogHelper.d(TAG, "displaySplashWindow ...");
        if (adInfo instanceof SplashWindowAdInfo) {
            SplashWindowAdInfo splashAdInfo = (SplashWindowAdInfo) adInfo;
            //检查广告的推广包名是否已经被安装
            boolean installed = ApkUtil.isInstalled(context, splashAdInfo.getPromotePackageName());
            // An ad whose promoted package is already installed is dropped entirely: no downloads
            // and no show.
            if (!installed) {
                DownloadService downloadService = DownloadService.getInstance(context);
                downloadService.start();

                String skipImageUrl = splashAdInfo.getSkipImageUrl();
                // The skip image is optional. It is queued without a listener only when its URL is
                // non-empty and not yet cached, so it never holds up the show.
                if (!TextUtils.isEmpty(skipImageUrl) && !CacheFileHelper.isCacheFileExist(skipImageUrl)) {
                    File file = CacheFileHelper.getCacheFile(skipImageUrl);
                    DownloadTask task = new DownloadTask(skipImageUrl);
                    task.setFile(file);
                    downloadService.appendDownloadTask(task);
                }
                // The content image decides timing. If it is not cached, it is downloaded with the
                // listener and its start time is recorded; if it is cached, the handler is
                // signalled right away.
                String imageUrl = splashAdInfo.getImageUrl();

                //判断content图片本地缓存是否存在
                if (!CacheFileHelper.isCacheFileExist(imageUrl)) {
                    File file = CacheFileHelper.getCacheFile(imageUrl);
                    imageDownloadStartTime = System.currentTimeMillis();
                    DownloadTask task = new DownloadTask(imageUrl, downloadListener);
                    task.setFile(file);
                    downloadService.appendDownloadTask(task);
                    downloadService.start();
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                LogHelper.d(TAG, "the promote package is installed .");
            }
        }
    }

    /**
     * Shows only when the flag is true, the context is an Activity, the ad is a
     * SplashWindowAdInfo, the content image is cached and the content is available. Every failed
     * check except the uncached image dispatches a show-failed message; the uncached image is only
     * logged.
     */
    static void showSplashWindow(ShowSplashWindowTask task) {
        LogHelper.d(TAG, "show splash window");
        if (task.needShowSplashWindowAd) {
            if (!(task.context instanceof Activity)) {
                String message = "show " + Model.AdType.getTag(Model.AdType.SPLASHWINDOW) + " failed ,context is not an activity.";
                LogHelper.d(TAG, message);
                AdManager.dispatchShowAdsFailedMessage(Model.AdType.SPLASHWINDOW, message);
            } else if (!(task.adInfo instanceof SplashWindowAdInfo)) {
                String message = "show " + Model.AdType.getTag(Model.AdType.SPLASHWINDOW) + " failed ,adinfo is not an SplashWindowAdInfo.";
                LogHelper.d(TAG, message);
                AdManager.dispatchShowAdsFailedMessage(Model.AdType.SPLASHWINDOW, message);
            } else {
                SplashWindowAdInfo splashAdInfo = (SplashWindowAdInfo) task.adInfo;
                if (!CacheFileHelper.isCacheFileExist(splashAdInfo.getImageUrl())) {
                    LogHelper.d(TAG, "ad image no ready .");
                } else {
                    Content content = splashAdInfo.asContent();
                    if (content != null) {
                        LogHelper.d(TAG, "content : " + content.toString());
                    }
                    if (content != null && content.available()) {
                        try {
                            // The null guard stops a repeated call from creating a second window.
                            // Any exception while building or showing is reported as a failed
                            // show.
                            if (task.splashWindow == null) {
                                task.splashWindow = new SplashWindow(task.context, content);
                                task.splashWindow.setContentListener(task.contentListener);
                                task.splashWindow.show();
                            }
                        } catch (Exception e) {
                            String message = Model.AdType.getTag(Model.AdType.SPLASHWINDOW) + " show failed .";
                            LogHelper.d(TAG, message);
                            AdManager.dispatchShowAdsFailedMessage(Model.AdType.SPLASHWINDOW, message);
                            e.printStackTrace();
                        }
                    } else {
                        String message = Model.AdType.getTag(Model.AdType.SPLASHWINDOW) + " is null .";
                        LogHelper.d(TAG, message);
                        AdManager.dispatchShowAdsFailedMessage(Model.AdType.SPLASHWINDOW, message);
                    }
                }
            }
        }
    }

    public static long getImpresstionTime() {
        return impressionTime;
    }

    public static long getClickTime() {
        return 0;
    }

    boolean startClickWebView() {
        return handleContentClick(this);
    }

    // 上报点击，跟踪成功后打开目标链接
    static boolean handleContentClick(ShowSplashWindowTask task) {
        // Returns false only when there is no ad info; otherwise it returns true at once, before
        // click tracking finishes.
        boolean handled = true;
        if (task.adInfo == null) {
            LogHelper.d(TAG, "ad info is null.");
            handled = false;
        } else {
            task.adInfo.getTargetUrl();
            // Test mode skips the local click-event bookkeeping, but the click URL is still
            // dispatched below.
            if (!AdManager.isTestMode()) {
                String clickUrl = task.adInfo.getClickUrl();
                Event event = new Event(task.context.getPackageName(), Model.AdType.SPLASHWINDOW);
                event.action = TrackerHelper.ACTION_CLICK;
                TrackerHelper.appendLocalParams(task.context, clickUrl, event);
                TrackerHelper.addClickEvent(task.context, task.adInfo.getPromotePackageName(), Model.AdType.SPLASHWINDOW);
            }
            TrackerHelper.dispatchEvent(task.context, task.adInfo.getClickUrl(), task.adInfo.getPromotePackageName(),
                    Model.AdType.SPLASHWINDOW, TrackerHelper.ACTION_CLICK, new ClickTrackStateListener(task));
        }
        return handled;
    }

    /**
     * Asks the server whether the given ad is still valid and returns parseCheckResult's verdict.
     * It returns false when the ad is null or the background check is interrupted or fails.
     */
    private boolean checkAdInfo(AdInfo result) {
        boolean call = false;
        LogHelper.d(TAG, "[checkAdInfo]...start");
        LogHelper.d(TAG, "[checkAdInfo] adinfo is null : " + (result == null));
        if (result != null) {
            try {
                AsyncAdInfoTask task = new AsyncAdInfoTask(context, Model.AdType.SPLASHWINDOW, AsyncAdInfoTask.Action.GET_ADINFO);
                // The action passed to the constructor is replaced here, so the request runs as
                // CHECK_ADINFO with this ad's id and pay type.
                task.setAction(AsyncAdInfoTask.Action.CHECK_ADINFO);
                task.setAdId(result.getId());
                task.setPayType(result.getPayType());
                // Runs on the thread pool because this task itself was started with execute() on
                // AsyncTask's serial executor. A nested execute() would queue behind it, and the
                // blocking get() below would never return.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                String checkResultStr = task.get();
                LogHelper.d(TAG, "[checkAdInfo] check result : " + checkResultStr);

                call = parseCheckResult(checkResultStr);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return call;
    }

    private boolean parseCheckResult(String checkResultStr) {
        LogHelper.d(TAG, "[parseCheckResult]...start");
        LogHelper.d(TAG, "[parseCheckResult]result : " + checkResultStr);
        boolean call = false;
        if (TextUtils.isEmpty(checkResultStr)) {
            LogHelper.d(TAG, "[parseCheckResult]result is null");
        } else {
            JSONArray reultsArray;
            try {
                reultsArray = new JSONArray(checkResultStr);
                try {
                    // A first element of 0 means the current ad stays valid. Any other number, or
                    // a first element that is not an int, including an empty array, falls through
                    // to save and reselect.
                    int state = reultsArray.getInt(0);
                    if (state == 0) {
                        LogHelper.d(TAG, "[parseCheckResult] adInfoState : " + state);
                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The whole response is stored as the new local ad info, and the store selects
                // again. The result is true only if that selection is non-null, and invalid JSON
                // yields false.
                AdManager.saveLocalAdInfo(context, Model.AdType.SPLASHWINDOW, checkResultStr);
                AdInfo newAdInfo = adStore.selectAd();
                LogHelper.d(TAG, "[parseCheckResult]result adInfo is null : " + (newAdInfo == null));
                if (newAdInfo != null) {
                    adInfo = newAdInfo;
                    call = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return call;
    }

    /**
     * 阻塞式同步获取ad info
     * @return ad info string
     */
    private String syncAdInfo() {
        // 获取AdInfo
        AsyncAdInfoTask asyncAdInfoTask = new AsyncAdInfoTask(context, Model.AdType.SPLASHWINDOW, AsyncAdInfoTask.Action.GET_ADINFO);
        // Thread pool for the same reason as in checkAdInfo: a serial execute() from inside this
        // task would deadlock on get().
        asyncAdInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        LogHelper.i(TAG, "[syncAdInfo] adtype : " + 1);
        String result = "";
        try {
            result = asyncAdInfoTask.get();
            LogHelper.i(TAG, "[syncAdInfo] adinfo : " + result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        LogHelper.d(TAG, "sync adinfo result : " + result);
        return result;
    }
}
