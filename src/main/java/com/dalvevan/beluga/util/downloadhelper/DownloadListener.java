package com.dalvevan.beluga.util.downloadhelper;

/**
 * Callbacks of {@link DownloadService} for one {@link DownloadTask}, called on the download thread.
 */
public interface DownloadListener {

    void onDownloadTaskChange(DownloadTask task);

    void onDownloadBegin(DownloadTask task);

    void onDownloadComplete(DownloadTask task, boolean success);
}
