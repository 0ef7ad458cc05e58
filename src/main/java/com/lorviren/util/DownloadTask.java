/*
 * Describes one download for DownloadService: the source URL, the target file with a sibling temp
 * file, a priority, a force flag and an optional listener. It also holds the state, byte counts
 * and HTTP result code that the service writes while downloading. Package-private setters limit
 * writes to those fields to the same package. getCurrentPercent turns the byte counts into a
 * percentage to show against getMax.
 */
package com.lorviren.util;

import android.text.TextUtils;

import java.io.File;

public class DownloadTask {

  /**
   * Higher values are dequeued first by the service's comparator; setPriority accepts any int, not
   * only these constants.
   */
  public static final int PRIORITY_LOWEST = 0;

  public static final int PRIORITY_LOW = 2;

  public static final int PRIORITY_NORMAL = 3;

  public static final int PRIORITY_HEIGHT = 4;

  public static final int PRIORITY_HEIGHTEST = 6;

  public static final int PRIORITY_SUPER = 7;

  static final int UNKNWON_REQUEST_RESULT_CODE = -1;

  /**
   * Progress maximum returned by getMax, on the same 0 to 100 scale that getCurrentPercent uses.
   */
  private static final int MAX = 100;

  /**
   * Hash of the constructor's URL, or -1 when that URL is empty; setUrl does not update it.
   */
  private int mNotifyId = -1;

  private String mUrl = "";

  private int mState = STATE_NOT_IN_DOWNLOADLIST;

  private File mFile = null;

  private File mTempFile = null;

  private long mCurrentBytes = 0;

  private long mTotalBytes = 0;

  private boolean isApkFile = false;

  private boolean isShowNotify = false;

  private DownloadListener mListener = null;

  private int mPriority = PRIORITY_NORMAL;

  private boolean isForceDownload = false;

  // 返回http 请求的结果
  private int mReuqestResultCode = UNKNWON_REQUEST_RESULT_CODE;

  static final int STATE_NOT_IN_DOWNLOADLIST = -1;

  static final int STATE_SUCCESS = 1;

  static final int STATE_FAIL = 2;

  static final int STATE_WAITING = 3;

  static final int STATE_ON_GOING = 4;

  private static final String TEMPFILE_SUFFIX = ".tmp";

  public DownloadTask(String downloadLink) {

    this(downloadLink, null);
  }

  public DownloadTask(String downloadUrl, DownloadListener listener) {

    // Starts as STATE_WAITING, replacing the field's initial STATE_NOT_IN_DOWNLOADLIST.
    mState = STATE_WAITING;
    mUrl = downloadUrl;
    mListener = listener;
    if (!TextUtils.isEmpty(downloadUrl)) {
      mNotifyId = downloadUrl.hashCode();
    }
  }

  /**
   * @return the mListener
   */
  DownloadListener getListener() {

    return mListener;
  }

  /**
   * @return the mUrl
   */
  public String getUrl() {

    return mUrl;
  }

  /**
   * @param url
   *          the url to set
   */
  public void setUrl(String url) {

    mUrl = url;
  }

  /**
   * @return the mState
   */
  public int getState() {

    return mState;
  }

  /**
   * @param state
   *          the state to set
   */
  void setState(int state) {

    mState = state;
  }

  /**
   * 获得文件句柄
   * 
   * @return the mFile
   */
  public File getFile() {

    return mFile;
  }

  /**
   * @param file
   *          the file to set
   */
  public void setFile(File file) {

    this.mFile = file;
    // The temp path appends .tmp to the absolute path, so /cache/a.apk becomes /cache/a.apk.tmp.
    // The file must be non-null, and setFile must run before the task is downloaded, because
    // getTempFile stays null until then.
    mTempFile = new File(mFile.getAbsolutePath() + TEMPFILE_SUFFIX);
  }

  File getTempFile() {

    return mTempFile;
  }

  int getNotifyId() {

    return mNotifyId;
  }

  /**
   * @return the priority
   */
  public int getPriority() {

    return mPriority;
  }

  /**
   * @param priority
   *          the priority to set
   */
  public void setPriority(int priority) {

    this.mPriority = priority;
  }

  /**
   * @return 获得http请求结果返回码
   */
  public int getReuqestResultCode() {

    return mReuqestResultCode;
  }

  /**
   * @param reuqestResultCode
   *          the reuqestResultCode to set
   */
  void setReuqestResultCode(int reuqestResultCode) {

    this.mReuqestResultCode = reuqestResultCode;
  }

  public String getPercentText() {

    int percent = getCurrentPercent();
    return percent + "%";

  }

  public long getCurrentBytes() {

    return mCurrentBytes;
  }

  void setCurrentBytes(long currentBytes) {

    mCurrentBytes = currentBytes;
  }

  public long getTotalBytes() {

    return mTotalBytes;
  }

  void setTotalBytes(long totalBytes) {

    mTotalBytes = totalBytes;
  }

  public int getMax() {

    return MAX;
  }

  public int getCurrentPercent() {

    if (mCurrentBytes >= 0 && mTotalBytes > 0) {
      // Multiplies before dividing to keep integer precision: 512 of 2048 bytes gives 51200 / 2048
      // = 25. An unknown or unset total (negative or 0) yields 0.
      return (int) (mCurrentBytes * 100 / mTotalBytes);
    } else {
      return 0;
    }

  }

  /**
   * @return the isForceDownload
   */
  public boolean isForceDownload() {

    return isForceDownload;
  }

  /**
   * @param isForceDownload
   *          the isForceDownload to set
   */
  public void setForceDownload(boolean isForceDownload) {

    this.isForceDownload = isForceDownload;
  }

  public boolean equals(DownloadTask other) {

    // Two tasks match when their URLs are equal strings; a task with a null or empty URL matches
    // nothing.
    if (other == null || TextUtils.isEmpty(mUrl)) {
      return false;
    } else {
      return mUrl.equals(other.getUrl());
    }

  }

}
