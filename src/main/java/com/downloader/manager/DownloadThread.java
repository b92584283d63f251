/*
 * Loops forever, blocking on the shared priority queue and fetching each request that is not yet
 * cancelled through that request's own fetcher. Progress, success or failure go to the delivery
 * object. The request's manager is told the request finished whether it was skipped, completed or
 * threw. quit sets a volatile flag and interrupts the thread; the loop returns only when that
 * interrupt reaches it while it waits on the queue.
 */
package com.downloader.manager;

import com.downloader.manager.log.DownloadLog;

import java.io.IOException;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A dispatcher that takes requests from the queue, fetches them and delivers the outcome.
 */
public class DownloadThread extends Thread {

    /**
     * Error code delivered when the transfer fails with an I/O error.
     */
    public static final int ERROR_IO = 1001;

    private final PriorityBlockingQueue<DownloadRequest> queue;
    private final DownloadManager.ResponseDelivery delivery;
    private volatile boolean quit;

    DownloadThread(PriorityBlockingQueue<DownloadRequest> queue, DownloadManager.ResponseDelivery delivery) {
        this.queue = queue;
        this.delivery = delivery;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            final DownloadRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit having been set is ignored, and the wait starts again.
                if (quit)
                    return;
                continue;
            }
            try {
                if (!request.isCancelled())
                    download(request);
            } finally {
                // This is in finally, so the manager hears of skipped, failed and throwing
                // requests too.
                request.getDownloadManager().finish(request);
            }
        }
    }

    private void download(final DownloadRequest request) {
        DownloadLog.debug("Download " + request.getName() + " started");
        try {
            int status = request.getDownloadFetcher().fetch(request, new DownloadFetcher.ProgressCallback() {
                // Progress is delivered only when the whole percent changes, so the main looper is not flooded.
                private int lastPercent = -1;

                public void onProgress(long downloadedBytes, long totalBytes) {
                    // The percent is whole and truncated: 5000 of 20000 bytes gives 25, and an
                    // unknown total (-1) gives -1.
                    int percent = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : -1;
                    if (percent != lastPercent && !request.isCancelled()) {
                        lastPercent = percent;
                        delivery.deliverProgress(request, downloadedBytes, totalBytes, percent);
                    }
                }
            });
            // Cancellation is checked before the status, so a request cancelled during the
            // transfer gets no callback even when the status was an error.
            if (request.isCancelled()) {
                DownloadLog.debug("Download " + request.getName() + " cancelled");
            } else if (status >= 400) {
                DownloadLog.debug("Download " + request.getName() + " failed with HTTP " + status);
                delivery.deliverFailure(request, status, "HTTP error " + status);
            } else {
                DownloadLog.debug("Download " + request.getName() + " complete");
                delivery.deliverSuccess(request);
            }
        } catch (IOException e) {
            DownloadLog.debug("Download " + request.getName() + " failed: " + e);
            // An I/O error is reported with ERROR_IO only if the request was not cancelled in the
            // meantime.
            if (!request.isCancelled())
                delivery.deliverFailure(request, ERROR_IO, e.toString());
        }
    }
}
