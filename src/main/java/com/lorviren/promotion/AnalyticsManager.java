/*
 * Saves an install referrer, together with the package name and a hashed device id, as a query
 * string in a preferences file, then posts it to a stats server on a background task. onInstalled
 * stores the string and calls checkToPostReferrer, which reads back the stored string and a
 * persisted data-error counter, and either gives up, clearing the string, or hands it to
 * postReferrer. postReferrer starts a PostReferrerAsyncTask unless the last one started has not
 * yet finished. The task makes up to three attempts a minute apart and clears the stored string
 * after a successful post. The preferences file and the static task reference are the state shared
 * between these calls, so checkToPostReferrer can be called again later to resume a pending post.
 */
package com.lorviren.promotion;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorviren.LorviRen;
import com.lorviren.util.AsyncTaskExecutorHelper;
import com.lorviren.util.DroidHelper;
import com.lorviren.util.HttpClientLite;
import com.dalvevan.beluga.net.HttpParameter;
import com.lorviren.util.LogHelper;
import com.lorviren.util.PreferencesHelper;
import com.lorviren.util.SecurityUtil;
import com.lorviren.util.URLBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Stores the install referrer locally and posts it to the analytics server,
 * retrying a limited number of times.
 */
public class AnalyticsManager {

    /**
     * When true, the task posts to ANALYTICS_URL_LOCAL instead of ANALYTICS_URL; it is
     * package-private so other classes in this package can switch it.
     */
    static boolean sTestLocal = false;
    private static final String ANALYTICS_URL = "http://track.example/stats/promotion_install";
    private static final String ANALYTICS_URL_LOCAL = "http://172.16.201.92/stats/promotion_install";
    private static final String TAG = AnalyticsManager.class.getSimpleName();
    private static final String PREF_FILE = "beluga_analitics";
    /**
     * Preference key for the stored string; KEY_REFERRER below has the same text but names the
     * query parameter inside that string.
     */
    private static final String KEY_INSTALL_REFERRER = "referrer";
    /**
     * Preference key for the count of 200 responses whose body status was DATA_ERROR; it survives
     * across task runs and calls.
     */
    private static final String KEY_POST_REFERRER_DATA_ERROR_TIMES = "error_times";
    private static final String KEY_ANDROID_ID = "isu";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_REFERRER = "referrer";
    /**
     * Maximum number of requests made by one task run.
     */
    private static final int POST_TRY_TIMES = 3;
    /**
     * Limit for the data-error counter; both checks use ">", so posting stops only once the
     * counter reaches 4.
     */
    private static final int POST_ERROR_DATA_RETRY_TIMES = 3;
    /**
     * Delay between attempts in milliseconds, one minute.
     */
    private static final long POST_INTERVAL = 60000L;
    /**
     * Last task started; postReferrer checks its status so that a second task is not started while
     * this one is pending or running.
     */
    private static PostReferrerAsyncTask sPostReferrerAsyncTask;

    /**
     * Notify called  when this app has been installed
     * @param context a valid {@link android.content.Context}
     * @param referrer referrer string, can be acquired from intent extra.
     */
    public static void onInstalled(Context context, String referrer) {
        LogHelper.d(TAG, "[onInstalled] ... ");
        // Only the value returned by SecurityUtil.md5String goes into the stored string, not the
        // raw id.
        String deviceId = DroidHelper.getAndroidId(context);
        deviceId = SecurityUtil.md5String(deviceId);
        LogHelper.d(TAG, "[onInstalled] referrer : " + referrer);
        LogHelper.d(TAG, "[onInstalled] androidId : " + deviceId);
        String fullReferrer = getFullReferrer(context, referrer, deviceId);
        LogHelper.d(TAG, "[onInstalled] fullReferrer : " + fullReferrer);
        // The string is read back from preferences rather than passed on, so what gets posted is
        // only what was saved here.
        boolean success = PreferencesHelper.savePreferences(context, PREF_FILE, KEY_INSTALL_REFERRER, fullReferrer);
        LogHelper.d(TAG, "[onInstalled] save referrer successed : " + success);

        checkToPostReferrer(context);
    }

    /**
     * Builds the post body from three parameters: referrer, package name and hashed device id,
     * passed to URLBuilder with an empty base URL and taken back as its query part. If anything
     * throws, it returns "", which checkToPostReferrer treats as nothing to post.
     */
    private static String getFullReferrer(Context context, String referrer, String androidId) {
        String queryParams = "";

        try {
            List<HttpParameter> params = new ArrayList<HttpParameter>();
            params.add(new HttpParameter(KEY_REFERRER, referrer));
            params.add(new HttpParameter(KEY_PACKAGE, context.getPackageName()));
            params.add(new HttpParameter(KEY_ANDROID_ID, androidId));

            String url = "";
            URLBuilder urlBuilder = new URLBuilder(url, params);
            queryParams = urlBuilder.getQueryParams();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return queryParams;
    }

    /**
     * Returns without posting when context is null, when no string is stored, or when the error
     * limit has been passed.
     */
    public static void checkToPostReferrer(Context context) {
        LogHelper.d(TAG, "[checkToPostReferrer] ... ");
        if (context == null) {
            LogHelper.d(TAG, "[checkToPostReferrer] context is null -- stop ");
            return;
        }
        String referrer = PreferencesHelper.getPreferences(context, PREF_FILE, KEY_INSTALL_REFERRER);
        LogHelper.d(TAG, "[checkToPostReferrer] referrer : " + referrer);
        if(TextUtils.isEmpty(referrer)) {
            LogHelper.d(TAG, "[checkToPostReferrer] referrer is null -- stop ");
            return;
        }

        String errorTimesStr = PreferencesHelper.getPreferences(context, PREF_FILE, KEY_POST_REFERRER_DATA_ERROR_TIMES);
        int errorTimes = PreferencesHelper.safeParseInt(errorTimesStr);
        LogHelper.d(TAG, "[checkToPostReferrer] had post " + errorTimes + " times , and server response data error .");
        // Example: a counter of 3 still posts; a counter of 4 clears the stored string and stops.
        // The counter itself is not reset here.
        if (errorTimes > POST_ERROR_DATA_RETRY_TIMES) {
            LogHelper.d(TAG, "[checkToPostReferrer] postErrorTimes reach max retry times : " + POST_ERROR_DATA_RETRY_TIMES + " -- stop");
            clearLocalReferrer(context);
            return;
        }
        postReferrer(context, referrer);
    }

    private static void postReferrer(Context context, String referrer) {
        LogHelper.d(TAG, "[postReferrer] ... ");
        LogHelper.d(TAG, "[postReferrer] referrer : " + referrer);
        if (context == null || TextUtils.isEmpty(referrer)) {
            LogHelper.d(TAG, "context or referrer is null .");
            return;
        }

        // A task that is PENDING or RUNNING is left alone and is not given the new referrer; it
        // keeps posting the content it was created with.
        if (sPostReferrerAsyncTask == null) {
            LogHelper.d(TAG, "[postReferrer] post task is null , start a new one .");
            startNewPostTask(context, referrer);
        } else {
            if (sPostReferrerAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                LogHelper.d(TAG, "[postReferrer] post task is finished , start a new one .");
                startNewPostTask(context, referrer);
            }
        }
        // Logged on every path, including right after a new task was started.
        LogHelper.d(TAG, "[postReferrer] post task is running .");


    }

    private static void startNewPostTask(Context context, String referrer) {
        LogHelper.d(TAG, "[startNewPostTask] ... ");
        // The static reference is replaced before execute so that the next postReferrer call sees
        // this task's status.
        sPostReferrerAsyncTask = new PostReferrerAsyncTask(context, referrer);
        AsyncTaskExecutorHelper.execute(sPostReferrerAsyncTask, null);
    }

    /**
     * Removes only the stored referrer string; the data-error counter stays as it is.
     */
    private static boolean clearLocalReferrer(Context context) {
        LogHelper.d(TAG, "[clearLocalReferrer] ... ");
        boolean success = PreferencesHelper.clearPreferences(context, PREF_FILE, KEY_INSTALL_REFERRER);
        LogHelper.d(TAG, "[clearLocalReferrer] successed : " + success);
        return success;
    }

    /**
     * Holds the context and post content for its whole run and uses the context for all preference
     * reads and writes.
     */
    static class PostReferrerAsyncTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private String mPostContent;

        public PostReferrerAsyncTask(Context context, String postContent) {
            mContext = context;
            mPostContent = postContent;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogHelper.d(TAG, "[PostReferrerAsyncTask] start post referrer ");
            String uri = ANALYTICS_URL;
            LogHelper.d(TAG, "[PostReferrerAsyncTask] referrer : " + mPostContent);
            boolean isSuccessful = false;

            if (sTestLocal) {
                uri = ANALYTICS_URL_LOCAL;
            }

            LogHelper.d(TAG, "[PostReferrerAsyncTask] url : " + uri);
            int tryTimes = 0;
            // Example with every request failing: attempt 1 sets tryTimes to 1, then sleeps;
            // attempt 2 sets it to 2, then sleeps; attempt 3 sets it to 3 and breaks. That is
            // three requests and two waits, and the stored string is kept for a later
            // checkToPostReferrer.
            while (isSuccessful != true) {
                isSuccessful = request(uri, mPostContent);
                LogHelper.d(TAG, "[PostReferrerAsyncTask] post referrer successed : " + isSuccessful);
                if (isSuccessful == true) {
                    // Clearing after success means later checkToPostReferrer calls find nothing to
                    // send.
                    boolean success = clearLocalReferrer(mContext);
                    LogHelper.d(TAG, "[PostReferrerAsyncTask] clear local referrer successed : " + success);
                    break;
                }
                tryTimes++;

                LogHelper.d(TAG, "[PostReferrerAsyncTask] had try times : " + tryTimes);
                if (tryTimes >= POST_TRY_TIMES) {
                    LogHelper.d(TAG, "[PostReferrerAsyncTask] try times reach max post times " + POST_TRY_TIMES + " --stop .");
                    break;
                }
                // if post data error times reach max
                String errorTimesStr = PreferencesHelper.getPreferences(mContext, PREF_FILE, KEY_POST_REFERRER_DATA_ERROR_TIMES);
                int errorTimes = PreferencesHelper.safeParseInt(errorTimesStr);
                if (errorTimes > POST_ERROR_DATA_RETRY_TIMES) {
                    LogHelper.d(TAG, "[PostReferrerAsyncTask] try times reach max post error times " + POST_ERROR_DATA_RETRY_TIMES + " --stop .");
                    clearLocalReferrer(mContext);
                    break;
                }

                try {
                    LogHelper.d(TAG, "[PostReferrerAsyncTask] post referrer again in : " + POST_INTERVAL);
                    // Runs on the background thread; if the sleep is interrupted, the exception is
                    // caught and the next attempt starts at once.
                    Thread.sleep(POST_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogHelper.d(TAG, "[PostReferrerAsyncTask] stop post referrer ");
            return null;
        }

        /**
         * Returns true only for HTTP 200 with a body status of OK. A null response, status line or
         * entity, any other HTTP code, or any exception gives false without touching the counter.
         * Example: 200 with body status 2 (PARAMETER_ERROR) returns false and leaves the counter
         * unchanged, while 200 with status 1 (DATA_ERROR) adds one to it.
         */
        private boolean request(String url, String postContent) {
            LogHelper.d(TAG, "[request] ... ");
            HttpResponse response = null;
            try {
                response = postToUri(url, postContent);
                if (response == null) {
                    return false;
                }
                StatusLine status = response.getStatusLine();
                if (status == null) {
                    return false;
                }

                int responseCode = status.getStatusCode();
                LogHelper.d(TAG, "[request]responseCode : " + responseCode);

                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return false;
                }
                String responseContent = HttpClientLite.decodeEntityAsString(entity);
                // parse never returns null (empty or invalid JSON gives an UNKNOWN_ERROR result),
                // so the getters below can be called directly.
                AnalyticsResult result = AnalyticsResult.parse(responseContent);

                LogHelper.d(TAG, "[request]result status : " + result.getStatus());
                LogHelper.d(TAG, "[request]result data : " + result.getData());

                boolean isPostSuccess = responseCode == HttpStatus.SC_OK;
                if (isPostSuccess == true) {

                    boolean parseSuccess = result.getStatus() == AnalyticsResult.OK;
                    // if data cannt parse
                    if (result.getStatus() == AnalyticsResult.DATA_ERROR) {
                        String errorTimesStr = PreferencesHelper.getPreferences(mContext, PREF_FILE, KEY_POST_REFERRER_DATA_ERROR_TIMES);
                        int errorTimes = PreferencesHelper.safeParseInt(errorTimesStr);
                        errorTimes++;
                        // The counter is stored as a decimal string and read back with
                        // safeParseInt by both checks.
                        PreferencesHelper.savePreferences(mContext, PREF_FILE, KEY_POST_REFERRER_DATA_ERROR_TIMES, String.valueOf(errorTimes));
                    }

                    if (isPostSuccess == false || parseSuccess == false) {
                        return false;
                    }
                }
                return isPostSuccess;

            } catch (Exception e) {
                LogHelper.e(TAG, e.getMessage());
                e.printStackTrace();

                return false;
            }

        }

        /**
         * The body is the stored query string encoded as UTF-8 bytes. Exceptions from the post are
         * caught and yield null, which request counts as a failure; an exception from getBytes
         * propagates to request's catch.
         */
        private HttpResponse postToUri(String url, String postContent)
                throws IOException {

            LogHelper.d(TAG, "[postToUri] post to url " + url);
            HttpResponse result = null;
            HttpEntity postEntity = new ByteArrayEntity(postContent.getBytes("UTF-8"));
            HttpClientLite httpClient = HttpClientLite.createHttpClient(LorviRen.getUserAgent());

            try {
                result = httpClient.post(url, postEntity, null);
            } catch (Exception e) {

                e.printStackTrace();
            }

            return result;
        }
    }

}
