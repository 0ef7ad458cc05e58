/*
 * Starts an AsyncTask only if it has not been started yet, choosing how to run it by platform
 * version. On API 11 and above, the nested helper runs it on the shared thread pool so several
 * tasks can run at once. Below that, the task's own execute is used.
 */
package com.lorviren.util;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskExecutorHelper {
    private static final String TAG = AsyncTaskExecutorHelper.class.getSimpleName();

    @SuppressWarnings("unchecked")
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        LogHelper.d(TAG, "[execute] ...");
        if(task!=null && task.getStatus()== AsyncTask.Status.PENDING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                HoneycombExecutorHelper.execute(task, true, params);
            } else {
                task.execute(params);
            }
        }else {
            LogHelper.d(TAG, "[execute] task is null or not in pending status .");
        }
    }


    /**
     * Runs the task on an explicit executor (API 11 and above).
     */
    static class HoneycombExecutorHelper {
        /**
         * allowParallelExecution picks THREAD_POOL_EXECUTOR to run tasks at the same time or
         * SERIAL_EXECUTOR to queue this task behind others; the outer execute always passes true.
         */
        static public <P> void execute(AsyncTask<P, ?, ?> task,
                                       boolean allowParallelExecution, P... params) {
            LogHelper.d(TAG, "[HoneycombExecutorHelper/execute] ...");
            task.executeOnExecutor(allowParallelExecution
                    ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR, params);
        }
    }


}
