/*
 * Keeps one shared queue of DownloadTask objects and drains it on a single background AsyncTask.
 * For each task it downloads the URL into a temporary file and, on success, renames that file to
 * the task's file. Callers get the instance with getInstance, add tasks with appendDownloadTask
 * and then call start, because appending alone never launches a worker. Each enqueue re-sorts the
 * queue so that higher priority values come out first. The worker polls one task at a time and
 * records it as the current task, so a duplicate of it is refused. It reports the start and the
 * completion of each task through the task's listener.
 */
package com.lorviren.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * <p>
 * 使用DownloadService 异步下载任务。
 * </p>
 * 
 * <p>
 * 在使用前先初始化并设置UserAgent。
 * </p>
 * 
 * <pre>
 * DownloadService.getInstance(userAgent);
 * </pre>
 * 
 * @see {@link DownloadTask}
 * @see {@link DownloadListener}
 * 
 * 
 */
public class DownloadService {

  private static final String TAG = DownloadService.class.getSimpleName();

  /**
   * Each read from the response stream fills at most 102400 bytes (1024 * 100) before those bytes
   * are written to the temp file.
   */
  private static final int BUFFER_SIZE = 1024 * 100;

  protected static final String COMPRESS_FORMAT_GZIP = "gzip";

  protected static final String COMPRESS_FORMAT_DEFLATE = "deflate";

  /**
   * Holds the pending tasks, kept in descending priority order by sortDownloadTaskByPriority after
   * every insertion; the worker removes them from the head.
   */
  private final Queue<DownloadTask> mTaskQueue = new LinkedList<DownloadTask>();

  /**
   * Task the worker is downloading right now, or null between runs; enqueueDownloadTask compares
   * each new task against it by URL.
   */
  private DownloadTask mCurrentTask = null;

  private String mUserAgent = "";

  /**
   * The single worker. An AsyncTask instance can be executed only once, so start replaces it when
   * it is null or FINISHED, and hasNextTask sets it to null once the queue runs dry.
   */
  private static DownloadAsyncTask mDownloadAsyncTask;

  private static DownloadService sInstance;

  private DownloadService(String userAgent) {

    mUserAgent = userAgent;
  }

  /**
   * Creates the instance on the first call only. A user agent passed in a later call is ignored,
   * and the existing instance keeps the first one for every HTTP client it builds.
   */
  public static DownloadService getInstance(String userAgent) {

    if (sInstance == null) {

      sInstance = new DownloadService(userAgent);
    }

    return sInstance;
  }

  /**
   * If a worker is pending or running, this returns and that worker picks up newly queued tasks at
   * its next loop check. hasNextTask takes the same lock and sets the field to null when it finds
   * the queue empty. So a start that follows an exhausted loop creates a fresh worker instead of
   * seeing a still-RUNNING one and returning.
   */
  public synchronized void start() {

    LogHelper.d(TAG, "[start] ... ");

    if (mDownloadAsyncTask == null) {
      LogHelper.d(TAG, "[start] task is null , start a new one . ");
      mDownloadAsyncTask = new DownloadAsyncTask();
    } else {
      AsyncTask.Status status = mDownloadAsyncTask.getStatus();
      LogHelper.d(TAG, "[start] task's status : " + status.name());
      if (status == AsyncTask.Status.FINISHED) {
        LogHelper.d(TAG, "[start] task is finished start a new one .");
        mDownloadAsyncTask = new DownloadAsyncTask();
      } else {
        LogHelper.d(TAG, "[start] task is pending or running .");
        return;
      }
    }

    if (mDownloadAsyncTask != null) {
      LogHelper.d(TAG, "[start] new task start .");
      AsyncTaskExecutorHelper.execute(mDownloadAsyncTask, (Void[]) null);
    }
  }

  /**
   * 增加下载任务
   * 
   * @param downloadTask
   */
  public void appendDownloadTask(DownloadTask downloadTask) {

    // Does not launch the worker; call start afterwards to process the queue.
    enqueueDownloadTask(downloadTask);
  }

  /**
   * 将下载任务加入队列
   * 
   * @param downloadTask
   */
  private synchronized boolean enqueueDownloadTask(DownloadTask downloadTask) {

    boolean isSuccessed = false;
    LogHelper.d(TAG, "[enqueueDownloadTask] ....");

    // Returns false for a null task, for a task whose URL matches the one being downloaded, and
    // for a task already in the queue unless it is flagged for forced download.
    if (downloadTask == null) {

      LogHelper.d(TAG, "[enqueueDownloadTask] downloadTask is null . ");

    } else if (downloadTask.equals(mCurrentTask)) {

      LogHelper.d(TAG, "[enqueueDownloadTask] downloadTask is downloading . ");

    } else {

      // 判断是否已经存在
      if (isTaskInTaskQueue(downloadTask)) {

        boolean isForce = downloadTask.isForceDownload();
        LogHelper.d(TAG, "[enqueueDownloadTask] downloadTask is in queue . ");
        LogHelper.d(TAG, "[enqueueDownloadTask] force : " + isForce);

        // A forced duplicate is removed and added again. After the stable sort it therefore lands
        // behind the other queued tasks that have equal priority.
        if (isForce) {
          // 强制将该文件放入队尾重新下载
          mTaskQueue.remove(downloadTask);

        } else {
          // 不强制下载
          LogHelper.d(TAG, "[enqueueDownloadTask] not force download return . ");
          return false;
        }
      }

      LogHelper.d(TAG, "[enqueueDownloadTask] enqueue task . ");
      mTaskQueue.add(downloadTask);
      // The queue is re-sorted after every insertion. For queued priorities 3 and 7 plus a new 3,
      // the order becomes 7, 3, 3, with the earlier 3 ahead of the new one.
      sortDownloadTaskByPriority();
      isSuccessed = true;
    }

    return isSuccessed;
  }

  private synchronized DownloadTask dequeueDownloadTask() {

    // Returns null when the queue is empty.
    return mTaskQueue.poll();
  }

  /**
   * With the queue empty, forgets the running task, so that a later {@link #start()} runs a new one.
   */
  private synchronized boolean hasNextTask() {

    if (mTaskQueue.isEmpty()) {
      mDownloadAsyncTask = null;
    }
    return !mTaskQueue.isEmpty();
  }

  private boolean isTaskInTaskQueue(DownloadTask downloadTask) {

    return mTaskQueue.contains(downloadTask);
  }

  /**
   * 根据优先级将 {@code mTaskQueue} 从大到小排序
   */
  private void sortDownloadTaskByPriority() {

    LogHelper.d(TAG, "[sortDownloadTaskByPriority] ... start .");
    LogHelper.d(TAG, "[sortDownloadTaskByPriority] task size : " + mTaskQueue.size());
    if (!mTaskQueue.isEmpty()) {
      // Copies the queue into a list, sorts the list and refills the queue in the new order.
      // Collections.sort is stable, so tasks with equal priority keep their insertion order.
      synchronized (mTaskQueue) {
        try {

          List<DownloadTask> taskList = new ArrayList<DownloadTask>();
          taskList.addAll(mTaskQueue);
          Collections.sort(taskList, new DownloadTaskComparator());
          mTaskQueue.clear();
          mTaskQueue.addAll(taskList);

        } catch (Exception e) {

          e.printStackTrace();
        }
      }
    }
  }

  class DownloadTaskComparator implements Comparator<DownloadTask> {

    @Override
    public int compare(DownloadTask task, DownloadTask other) {

      if (task != null && other != null) {

        // Subtracting task from other puts larger priorities first. For example, task 3 against
        // other 7 gives 4, so task sorts after other. A null on either side compares as equal and
        // keeps its place.
        return other.getPriority() - task.getPriority();

      } else {

        return 0;
      }
    }
  }

  /**
   * Runs the download loop off the main thread. No progress or post-execute callbacks are
   * overridden, so listeners are called from this background thread.
   */
  public class DownloadAsyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {

      // The check runs before each task, so a task enqueued while another is downloading is still
      // picked up by this same worker.
      while (hasNextTask()) {

        LogHelper.d(TAG, "[doInBackground] task size : " + mTaskQueue.size());

        // Publishing the task as current lets enqueueDownloadTask refuse a second copy of it while
        // it downloads.
        DownloadTask currentTask = mCurrentTask = dequeueDownloadTask();
        if (currentTask != null) {

          boolean isSuccessed = downloadFile(currentTask);
          DownloadListener downloadListener = currentTask.getListener();
          if (downloadListener != null) {
            // Called for every dequeued task, including those that stopped early because the file
            // already existed; those report false.
            downloadListener.onDownloadComplete(currentTask, isSuccessed);
          }

        }
      }

      LogHelper.d(TAG, "[doInBackground] task is empty : " + mTaskQueue.isEmpty());
      LogHelper.d(TAG, "[doInBackground] stop download task ");
      // Cleared only after the loop, so the last task stays current until the worker exits.
      mCurrentTask = null;
      LogHelper.d(TAG, "[doInBackground] reset current task . ");
      return null;
    }

    /**
     * Returns true only when the body was fully written to the temp file and renamed to the task's
     * file; every other path returns false.
     */
    private boolean downloadFile(DownloadTask currentTask) {

      LogHelper.d(TAG, "[downloadFile] ... start .");

      boolean result = false;

      if (currentTask == null) {
        LogHelper.d(TAG, "[downloadFile] currentTask is null -- return .");
        return false;
      }

      if (currentTask.getListener() != null) {
        // The listener hears about the start before any file check, so a task that returns early
        // still receives onDownloadStart.
        currentTask.getListener().onDownloadStart(currentTask);
      }
      HttpResponse httpResponse = null;
      InputStream inputStream = null;
      FileOutputStream fos = null;

      // create dir
      CacheFileHelper.confirmCacheFileDir();
      // 将下载任务状态设为进行中
      currentTask.setState(DownloadTask.STATE_ON_GOING);
      LogHelper.d(TAG, "[downloadFile] Url = " + currentTask.getUrl());
      LogHelper.d(TAG, "[downloadFile] saveFile= " + currentTask.getFile());

      // check is file exists
      if (CacheFileHelper.isFileExist(currentTask.getFile())) {
        LogHelper.d(TAG, "[downloadFile] file is exists .");
        boolean isForceDownload = currentTask.isForceDownload();
        LogHelper.d(TAG, "[downloadFile] file is force download : " + isForceDownload);

        // An existing target file is deleted only for forced downloads. Otherwise the task ends
        // here with false and no HTTP request is made.
        if (isForceDownload) {
          boolean isDeleteSuccess = CacheFileHelper.deleteFile(currentTask.getFile());
          LogHelper.d(TAG, "[downloadFile] delete file : successed : " + isDeleteSuccess);
        } else {
          return false;
        }
      }

      // 查看临时文件是否存在
      if (CacheFileHelper.isFileExist(currentTask.getTempFile())) {
        LogHelper.d(TAG, "[downloadFile] temp file is exists .");
        // A temp file left by an earlier attempt is removed before the request is made.
        boolean isDeleteSuccess = CacheFileHelper.deleteFile(currentTask.getTempFile());
        LogHelper.d(TAG, "[downloadFile] delete temp file : successed : " + isDeleteSuccess);
      }

      // get
      HttpClientLite httpClient = HttpClientLite.createHttpClient(mUserAgent);
      // A failed request is only logged. httpResponse then stays null and the check below marks
      // the task failed.
      try {
        httpResponse = httpClient.get(currentTask.getUrl());
      } catch (Exception e) {
        e.printStackTrace();
      }
      LogHelper.d(TAG, "[downloadFile] http httpResponse is null:" + (httpResponse == null));

      // get inputstream
      if (httpResponse == null || httpResponse.getEntity() == null
          || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

        // Reached when there is no response, no entity, or any status other than 200; result stays
        // false.
        LogHelper.d(TAG, "[downloadFile] http httpResponse or entity is null:");
        // 下载失败
        currentTask.setState(DownloadTask.STATE_FAIL);

      } else {
        // 初始化流
        try {
          HttpEntity httpEntity = httpResponse.getEntity();
          // getContentLength returns a negative value when the server sends no length, and that
          // turns off the size check below.
          long contentLength = httpEntity.getContentLength();
          currentTask.setTotalBytes(contentLength);
          LogHelper.d(TAG, "[downloadFile] total bytes : " + currentTask.getTotalBytes());
          inputStream = HttpClientLite.decodeEntityAsStream(httpEntity);
          File tempfile = currentTask.getTempFile();
          LogHelper.d(TAG, "[downloadFile] open file : " + tempfile.getAbsolutePath());
          fos = new FileOutputStream(currentTask.getTempFile());

          byte[] buffer = new byte[BUFFER_SIZE];
          int bytesRead;

          while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            fos.write(buffer, 0, bytesRead);
            // Progress accumulates on top of the task's existing byte count. Two full reads of
            // 102400 bytes starting from zero leave 204800.
            currentTask.setCurrentBytes(bytesRead + currentTask.getCurrentBytes());
            LogHelper.d(TAG, "[downloadFile] current byte : " + currentTask.getCurrentBytes());
          }

          fos.close();
          inputStream.close();

          LogHelper.d(TAG, "[downloadFile] total bytes : " + currentTask.getTotalBytes());
          // The length check applies only when the length is known and the entity declares no
          // content encoding; with an encoding, the bytes counted here need not match the declared
          // length. For example, a declared length of 2048 with 2000 bytes read fails, and the
          // temp file is deleted.
          if (contentLength >= 0 && httpEntity.getContentEncoding() == null
              && currentTask.getCurrentBytes() != currentTask.getTotalBytes()) {
            // 文件大小不符合
            currentTask.setState(DownloadTask.STATE_FAIL);
            CacheFileHelper.deleteFile(currentTask.getTempFile());
            result = false;

          } else {

            // The rename passes the cache directory constant and only the two file names, not the
            // full paths.
            boolean isSuccessed = CacheFileHelper.reNameFile(CacheFileHelper.CACHE_FILE_DIR,
                currentTask.getTempFile().getName(), currentTask.getFile().getName());
            LogHelper.d(TAG, "[downloadFile] rename successed : " + isSuccessed);

            if (isSuccessed) {
              currentTask.setState(DownloadTask.STATE_SUCCESS);
              result = true;
            } else {
              currentTask.setState(DownloadTask.STATE_FAIL);
              CacheFileHelper.deleteFile(currentTask.getTempFile());
              result = false;
            }

          }

        } catch (Exception e) {
          // Any read, write or rename exception lands here. The temp file is deleted and the HTTP
          // status is recorded on the task; this is the only place the result code is set.
          e.printStackTrace();
          LogHelper.d(TAG, "download error : " + e.getMessage());
          currentTask.setState(DownloadTask.STATE_FAIL);
          CacheFileHelper.deleteFile(currentTask.getTempFile());
          result = false;

          if (httpResponse.getStatusLine() != null) {
            currentTask.setReuqestResultCode(httpResponse.getStatusLine().getStatusCode());
          }
        }
      }

      return result;
    }

  }

}
