/*
 * Runs the remove-ads sync off the main thread, requesting the fixed REQUEST_URL and retrying up
 * to SYNC_CONFIG_MAX_TIMES while the network stays available. An HTTP 200 body is handed to
 * handleResponse. That method either clears the stored record (for "[]") or stores the first array
 * element as the promoted package name. A handled 200 or a 304 writes the current time to
 * SdcardRemoveAdStore, which AppLaunchReceiver uses to space syncs a day apart. A static flag, set
 * in onPreExecute and cleared on completion or cancellation, lets callers avoid starting a second
 * task.
 */
package com.easy.remove.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvevan.beluga.net.PSHttpClient;
import com.dalvevan.beluga.net.Response;
import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @ClassName: RemoveAdsAsyncTask
 */
public class RemoveAdsAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Copied from the constructor; when false, doInBackground returns false without contacting the
     * server.
     */
    boolean isTimeToSync = false;

    private static final String TAG = RemoveAdsAsyncTask.class.getSimpleName();

    // request new config failed, delay some num, retry.
    /** Sync Spec From URL **/
    private static final long SYNC_CONFIG_DELAY_TIME = 0;
    /**
     * Upper bound on requests per task run; the loop condition stops after the fifth failed
     * attempt.
     */
    private static final long SYNC_CONFIG_MAX_TIMES = 5;
    /**
     * Used directly as the request URL and passed along as the "sig" argument.
     */
    private static final String REQUEST_URL = "https://ads-plugin.example/api/noads/";

    // Flag indicate whether the async task is running or not.
    private static boolean sTopAppAsyncTaskRunning = false;

    /**
     * Server body that means "no promoted package", which triggers clearing the local record.
     */
    private final String EMPTY_JSON = "[]";

    /**
     * @param context The context.
     * @param syncFlag Whether to sync the spec with server.
     */
    public RemoveAdsAsyncTask(Context context, boolean syncFlag) {
        mContext = context;
        isTimeToSync = syncFlag;
    }

    @Override
    protected void onPreExecute() {
        LogHelper.i(TAG, "[onPreExecute]...START");

        // enable this flag at first.
        sTopAppAsyncTaskRunning = true;

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... p) {
        LogHelper.i(TAG, "[doInBackground]...START");
        boolean isAsyncSuccess = false;

        // Result travels to onPostExecute, which ignores it apart from clearing the running flag.
        if (isTimeToSync) {
            LogHelper.i("TagForNotify", "Sync Spec with server...START");
            isAsyncSuccess = loopSyncTopAppSpec(mContext);
            LogHelper.i("TagForNotify", "Sync Spec with server...FINISH");
        } else {
            LogHelper.i("TagForNotify", "Sync Spec with server...SKIP");
        }
        return isAsyncSuccess;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing the flag on cancel as well as on completion keeps a cancelled task from
        // blocking every later sync.
        resetTopAppAsyncTaskRunningFlag();
    }

    @Override
    protected void onPostExecute(Boolean isAsyncSuccess) {
        super.onPostExecute(isAsyncSuccess);
        resetTopAppAsyncTaskRunningFlag();
    }

    public static void resetTopAppAsyncTaskRunningFlag() {
        sTopAppAsyncTaskRunning = false;
    }

    public static boolean isTopAppAsyncTaskRunning() {
        return sTopAppAsyncTaskRunning;
    }

    /**
     * Lets outside code force the flag, for example to clear it if a task never reaches
     * onPostExecute.
     */
    public static void setTopAppAsyncTaskRunningFlag(boolean isRunning) {
        sTopAppAsyncTaskRunning = isRunning;
    }

    /**
     * 循环同步Server上的Spa配置,直到更新成功或者请求次数超过一定次数. <br>
     * 1.在失败的情况下，继续联系Server同步配置.<br>
     * 2.最多请求SYNC_CONFIG_MAX_TIMES的尝试次数.<br>
     * @return 更新成功返回true，否则返回false.
     */
    private boolean loopSyncTopAppSpec(Context context) {
        boolean isSyncSpecSuccess = false;

        long now = System.currentTimeMillis();
        LogHelper.i(TAG, "Now:" + now);
        int syncRetryTimes = 0; // 请求次数

        String sig = REQUEST_URL;
        // REQUEST_URL is a non-empty constant, so the retry loop below is the path that runs.
        if (!TextUtils.isEmpty(sig)) {
            LogHelper.d("TagForNotify", "[loopSyncTopAppSpec]It's time to SYNC Ads from Server...START");
            // Trace with every request failing: syncRetryTimes goes 1, 2, 3, 4, 5. At 5 the check
            // "5 > 5" is false and "5 < 5" ends the loop, so five requests are made in total.
            do {
                // Rechecked before every attempt, so losing connectivity ends the loop early and
                // returns false.
                if (!DroidHelper.isNetworkAvailable(context)) {
                    LogHelper.i(TAG, "[loopSyncTopAppSpec]network is unavailible...STOP LOOP");
                    isSyncSpecSuccess = false;
                    break;
                }
                syncRetryTimes++;
                LogHelper.i("TagForNotify", "[loopSyncTopAppSpec]current request times : " + syncRetryTimes);

                LogHelper.i(TAG, "[loopSyncTopAppSpec]Refresh last sync splash window time...DONE");

                // Success means the response was handled and the sync time was stored, so no
                // further attempt is needed.
                isSyncSpecSuccess = syncTopAppSpec(sig);
                if (isSyncSpecSuccess) {
                    LogHelper.i(TAG, "[loopSyncTopAppSpec]SYNC Ads from Server...SUCCESS");
                    break;
                }

                LogHelper.w(TAG, "[loopSyncTopAppSpec]SYNC Ads from Server...FAILED");

                LogHelper.d(TAG, "[loopSyncTopAppSpec]It's time to SYNC Ads from Server...FINISH");

                // 大于最大的重试次数，退出循环
                if (syncRetryTimes > SYNC_CONFIG_MAX_TIMES) {
                    LogHelper.d(TAG, "[loopSyncTopAppSpec]requestDelay::has over MAX sync config times: " + syncRetryTimes);
                    break;
                }

                LogHelper.i(TAG, "[loopSyncTopAppSpec]will request after " + SYNC_CONFIG_DELAY_TIME + " ms");

                // 休眠,等待下次请求.
                try {
                    // The delay is 0 ms, so retries follow each other immediately; an interrupt is
                    // only printed and the loop carries on.
                    Thread.sleep(SYNC_CONFIG_DELAY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (syncRetryTimes < SYNC_CONFIG_MAX_TIMES);
        } else {
            isSyncSpecSuccess = true;
            LogHelper.d(TAG, "[loopSyncTopAppSpec]No reach time to do next Sync Ads!");
            LogHelper.d(TAG, "[loopSyncTopAppSpec]Just apply local exist old spec.");
        }
        return isSyncSpecSuccess;
    }

    /**
     * Any exception from the request or the parsing is caught here and reported as false, which
     * makes the loop retry.
     */
    private boolean syncTopAppSpec(String sig) {
        boolean success = false;
        try {
            LogHelper.e("TagForNotify", "[syncTopAppSpec]Sig param is " + sig);
            if (TextUtils.isEmpty(sig)) {
                LogHelper.e("TagForNotify", "[syncTopAppSpec]get encrypt url should not be null");
            } else {
                LogHelper.i("TagForNotify", "[syncTopAppSpec]Sig after encrypt is:" + sig);
                success = requestAdsFromServer(mContext, sig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private boolean requestAdsFromServer(Context context, String sig) throws Exception, JSONException, UnsupportedEncodingException {
        boolean isSyncSpecSuccess = false;
        PSHttpClient client = new PSHttpClient();
        // A plain GET with no extra parameters; the status code alone picks the branch below.
        Response response = client.get(sig);
        int responseCode = response.getStatusCode();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                String ecrjson = response.asString();
                LogHelper.i("TagForNotify", "[requestAdsFromServer]Server response: (200 OK)Server response: request ok.");
               
                // The sync time is refreshed only if handleResponse succeeds, so a body that fails
                // to parse leaves the old time and the next launch will try again.
                isSyncSpecSuccess = handleResponse(context, ecrjson);

                // 如果请求成功，更新同步时间
                if (isSyncSpecSuccess) {
                    LogHelper.d("TagForNotify", "[requestAdsFromServer]" + " Sync TopApp spec...SUCCESS, update sync server time...FINISH");
                    long newTime = System.currentTimeMillis();

                    LogHelper.d("TagForNotify", "[requestAdsFromServer]Update sync top app time = " + DateUtil.getDateAsString(newTime));
                    SdcardRemoveAdStore.setSyncRemoveAdsSpecTime(newTime);
                }
                break;
            // Not Modified counts as success and refreshes the sync time without touching the
            // stored record.
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                LogHelper.d("TagForNotify", "[requestAdsFromServer]Server response: (304 NOT MODIFIED)" + "has be last spec version");

                // 如果请求成功，更新同步时间
                LogHelper.d("TagForNotify", "[requestAdsFromServer]" + " Sync TopApp spec...SUCCESS, update sync server time...FINISH");
                long newTime = System.currentTimeMillis();
                LogHelper.d("TagForNotify", "[requestAdsFromServer]Update sync top app time = " + DateUtil.getDateAsString(newTime));
                SdcardRemoveAdStore.setSyncRemoveAdsSpecTime(newTime);

                isSyncSpecSuccess = true;
                break;
            // 400, 500 and any other status leave the result false, so the caller retries up to
            // its limit.
            case HttpURLConnection.HTTP_BAD_REQUEST:
                LogHelper.e("TagForNotify", "[requestAdsFromServer]Server response: (400 BAD REQUEST)" + "has be error request param, please check it.");
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                LogHelper.e("TagForNotify", "[requestAdsFromServer]Server response: (500 HTTP_INTERNAL_ERROR)" + "please check it");
                break;
            default:
                LogHelper.e("TagForNotify", "[requestAdsFromServer]" + "Server response: (" + responseCode + " unexpectable)");
                break;
        }
        return isSyncSpecSuccess;
    }

    /**
     * Returns false for an empty body or invalid JSON. Returns true for "[]" after clearing the
     * stored record. Otherwise the result comes from saving the first array element.
     */
    private boolean handleResponse(Context context, String jsonArrayStr) throws Exception, JSONException, UnsupportedEncodingException {
        boolean parseSuccess = false;
        LogHelper.i("TagForNotify", "[handleResponse]required result :" + jsonArrayStr);
        if (TextUtils.isEmpty(jsonArrayStr)) {
            LogHelper.d(TAG, "[handleResponse]required result is null");
            parseSuccess = false;
        } else {

            parseSuccess = true;
            String mainJsonString = jsonArrayStr;
            if (!TextUtils.isEmpty(mainJsonString)) {
                if (!EMPTY_JSON.equals(mainJsonString)) {
                    try {
                        // Only element 0 is used; a body that is not a JSON array throws
                        // JSONException and yields false.
                        String pkgName = new JSONArray(mainJsonString).getString(0);
                        // The old record is cleared before the save, so a failed save leaves no
                        // package stored.
                        SdcardRemoveAdStore.cleanOldRecord();
                        parseSuccess = SdcardRemoveAdStore.saveCachedRemoveAdsSpec(pkgName);
                    } catch (JSONException e) {
                        LogHelper.e(TAG, "parseAdInfoList...JSONException");
                        parseSuccess = false;
                    }

                    LogHelper.v("TagForNotify", "[handleResponse]parse config successed : " + parseSuccess);

                } else {
                    // 服务器返回: []表示不需要处理任何配置,同时清除本地配置,不需要再次尝试同步.
                    SdcardRemoveAdStore.cleanOldRecord();
                    // Return true because no need to reapply.
                    parseSuccess = true;
                    LogHelper.v("TagForNotify", "[handleResponse]Receive new spec json is '[]', NOT" + " need to try again.");
                }
            } else {
                LogHelper.e(TAG, "[handleResponse]Receive new spec json is null...ERROR");
                parseSuccess = false;
            }
        }

        return parseSuccess;
    }
}
