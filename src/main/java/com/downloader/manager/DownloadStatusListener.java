package com.downloader.manager;

/**
 * Request-level listener told of a request's progress, completion or failure.
 */
public interface DownloadStatusListener {

    void onDownloadComplete(DownloadRequest request);

    void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage);

    void onProgressUpdate(DownloadRequest request, long downloadedBytes, long totalBytes, int progress);
}
