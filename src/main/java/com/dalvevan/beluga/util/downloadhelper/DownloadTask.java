/*
 * Holds the state of one download: its URL, target and temporary files, byte progress, priority
 * and status flags. A CachedImageView creates one per cache miss, sets its file and hands it to a
 * DownloadService. Progress is kept as raw byte counts; getCurrentPercent and getPercentText turn
 * them into a 0 to 100 value against the fixed getMax of 100.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.text.TextUtils;

import java.io.File;

public class DownloadTask {

    public static final int UNKNWON_REQUEST_RESULT_CODE = -1;

    public final static int PRIORITY_SUPER = 7;
    public final static int PRIORITY_HEIGHTEST = 6;
    public final static int PRIORITY_HEIGHT = 4;
    public final static int PRIORITY_NORMAL = 3;
    public final static int PRIORITY_LOW = 2;
    public final static int PRIORITY_LOWEST = 0;

    /**
     * A task that has not been queued uses STATE_NOT_IN_DOWNLOADLIST, but both constructors
     * replace it with STATE_WAITING, so only the field default carries it.
     */
    public static final int STATE_NOT_IN_DOWNLOADLIST = -1;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_ON_GOING = 4;

    /**
     * Stays -1 when the URL is null or empty; otherwise it is the URL's hashCode, so two tasks for
     * the same URL share an id.
     */
    private int notifyId = -1;
    private String url = "";
    private int state = STATE_NOT_IN_DOWNLOADLIST;
    private File file = null;
    private File tempFile = null;

    private long currentBytes = 0;
    private long totalBytes = 0;
    private boolean apkFile = false;
    private boolean showNotify = false;
    private DownloadListener listener = null;
    private int priority = PRIORITY_NORMAL;
    private int reuqestResultCode = UNKNWON_REQUEST_RESULT_CODE;

    public DownloadTask(String url) {
        this(url, null);
    }

    public DownloadTask(String url, DownloadListener listener) {
        super();
        // A new task starts as waiting rather than as not in the list.
        this.state = STATE_WAITING;
        this.url = url;
        this.listener = listener;
        if (!TextUtils.isEmpty(url)) {
            this.notifyId = url.hashCode();
        }
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        // The file must not be null, since getAbsolutePath would throw NullPointerException. The
        // temp path is the target path plus ".tmp", for example /sdcard/a.png gives
        // /sdcard/a.png.tmp. Calling setFile again replaces both paths.
        this.tempFile = new File(this.file.getAbsolutePath() + ".tmp");
    }

    public File getTempFile() {
        return tempFile;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public boolean isApkFile() {
        return apkFile;
    }

    public void setApkFile(boolean apkFile) {
        this.apkFile = apkFile;
    }

    public boolean isShowNotify() {
        return showNotify;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getReuqestResultCode() {
        return reuqestResultCode;
    }

    public void setReuqestResultCode(int reuqestResultCode) {
        this.reuqestResultCode = reuqestResultCode;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getMax() {
        return 100;
    }

    public int getCurrentPercent() {
        // A negative current count or a zero or unknown total gives 0 rather than a division by
        // zero.
        if (currentBytes < 0 || totalBytes <= 0) {
            return 0;
        } else {
            // Integer division truncates, for example 512 of 2048 bytes gives 51200 / 2048 = 25.
            // The product is taken in long before dividing.
            return (int) (currentBytes * 100 / totalBytes);
        }
    }

    /**
     * Two tasks match only when both URLs are non-empty and equal as strings; a null task or an
     * empty URL on either side gives false. This takes a DownloadTask parameter, so it is a
     * separate overload from equals(Object).
     */
    public boolean equals(DownloadTask task) {
        if (task != null && !TextUtils.isEmpty(task.getUrl()) && !TextUtils.isEmpty(url)) {
            return task.getUrl().equals(url);
        } else {
            return false;
        }
    }

    public String getPercentText() {
        return getCurrentPercent() + "%";
    }

}
