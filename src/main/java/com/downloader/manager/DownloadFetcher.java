package com.downloader.manager;

import java.io.IOException;

/**
 * Fetches a request's source into its destination file.
 */
public interface DownloadFetcher {

    /**
     * @return the HTTP status; on an error status (>= 400) nothing is written.
     * @throws IOException when the transfer fails.
     */
    int fetch(DownloadRequest request, ProgressCallback callback) throws IOException;

    interface ProgressCallback {
        /**
         * @param totalBytes - The file size, or -1 when unknown.
         */
        void onProgress(long downloadedBytes, long totalBytes);
    }
}
