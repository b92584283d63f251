package com.downloader.manager;

/**
 * The download listener interface which used to notify the 3 call backs.
 */

@Deprecated
public interface DownloadListener {

    /**
     * Called when the task is complete.
     * @param id - The download request id.
     */
    void onSuccess(int id);

    /**
     * Called when the task has been failed
     * @param errorCode - The error code.
     * @param errorMessage - The error message.
     */
    void onFailure(int id, int errorCode, String errorMessage);

    /**
     * Called in order to update the download progress.
     * @param downloadedBytes - The total number of downloaded bytes.
     * @param totalBytes - The file size of the downloaded resource.
     * @param progress - The progress precentage, updated continuously through the download process.
     */
    void onProgress(int id, long downloadedBytes, long totalBytes, int progress);

}
