package com.lorviren.util;

public interface DownloadListener {

    /**
     * callback when download start
     */
    void onDownloadStart(DownloadTask task);


    /**
     * callback when download complete
     */
    void onDownloadComplete(DownloadTask task, boolean success);

}
