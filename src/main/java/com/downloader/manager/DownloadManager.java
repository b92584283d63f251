package com.downloader.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A downloads manager for enqueuing and managing new downloads.
 * Start a manager using {@link #start()} and add new download requests using {@link #add(DownloadRequest)}.
 */
public class DownloadManager {

    /**
     * Holds the pending download requests.
     */
    private Set<DownloadRequest> activeRequests = new HashSet<DownloadRequest>();

    /**
     * The queue of download requests to be performed.
     */
    private PriorityBlockingQueue<DownloadRequest> requestQueue = new PriorityBlockingQueue<DownloadRequest>();


    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     */
    private AtomicInteger sequence = new AtomicInteger();

    /**
     * The list of dispatchers that will look for download requests and perform them.
     */
    private DownloadThread[] dispatchers;


    /**
     * Delivers download response to the requested destination.
     */
    private ResponseDelivery delivery;

    /**
     * Creates a download manager.
     * The number of cores available to the application is used to determine a szetting for thread pool size.
     */
    public DownloadManager() {
        // Callbacks are posted to the main looper so listeners can touch the UI directly. The
        // dispatcher count defaults to the number of available cores.
        initDispatchers(new Handler(Looper.getMainLooper()));
    }

    /**
     * Creates a download manager.
     * The given count is used as the thread pool size.
     */
    public DownloadManager(int threadCount) {
        // threadCount sets the dispatcher array length. Zero means start() creates no threads, and
        // a negative count throws when the array is created.
        initDispatchers(new Handler(Looper.getMainLooper()), threadCount);
    }


    /**
     * Initialize the dispatchers which will try to find a download request then perform it.
     * The number of cores available to the application is used to determine a szetting for thread pool size.
     */
    private void initDispatchers(Handler handler) {
        // This only sizes the array. No threads exist until start() fills it, so each slot stays
        // null before then.
        dispatchers = new DownloadThread[Runtime.getRuntime().availableProcessors()];
        delivery = new ResponseDelivery(handler);
    }

    /**
     * Initialize the dispatchers which will try to find a download request then perform it.
     */
    private void initDispatchers(Handler handler, int count) {
        dispatchers = new DownloadThread[count];
        delivery = new ResponseDelivery(handler);
    }

    /**
     * Stops the running dispatcher threads.
     */
    private void stopDispatchers() {
        // Slots are null before the first start(), so they are skipped.
        for (int i = 0; i < dispatchers.length; i++)
            if (dispatchers[i] != null)
                dispatchers[i].quit();
    }





    /**
     * Obtain the next sequence ID for an download request.
     */
    private int nextId() {
        // incrementAndGet makes the first id 1 and keeps ids unique across threads.
        return sequence.incrementAndGet();
    }


    /**
     * Cancels the request {@link DownloadRequest} with the given id.
     */
    public int cancel(int id) {
        // activeRequests is shared with add, finish and cancelAll, which may run on other threads,
        // so it is always accessed under its own lock.
        synchronized (activeRequests) {
            for (DownloadRequest request : activeRequests) {
                if (request.getDownloadId() == id) {
                    request.cancel();
                    // Stops at the first match. Returns 0 when no active request has this id, for
                    // example because it already finished or was cleared by cancelAll.
                    return 1;
                }
            }
        }
        return 0;
    }


    /**
     * Add a new download to the queue of current requests
     */
    public int add(DownloadRequest request) {

        // The manager, tracking entry and id are all set before the request is queued. Queueing
        // comes last, so a dispatcher never takes a request that lacks them.
        int id = nextId();

        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.setDownloadManager(this);
        synchronized (activeRequests) {
            activeRequests.add(request);
        }

        // Set the sequence number for this request
        request.setDownloadId(id);

        // Add the request to the queue
        requestQueue.add(request);

        return id;
    }


    /**
     * Starts the downloader manager dispatchers i.e the threads.
     */
    public void start() {
        // Existing threads are stopped before their slots are replaced, so calling start() again
        // does not leave a second set serving the same queue.
        stopDispatchers();

        for (int i = 0; i < dispatchers.length; i++) {
            // All dispatchers share one priority queue and one delivery object.
            DownloadThread thread = new DownloadThread(requestQueue, delivery);
            dispatchers[i] = thread;
            thread.start();
        }
    }


    /**
     * Cancels all the pending download requests and prevents further requests from being processed.
     */
    void cancelAll() {
        // Cancels and forgets every tracked request. Entries already in requestQueue are not
        // removed here.
        synchronized (activeRequests) {
            for (DownloadRequest request : activeRequests) {
                request.cancel();
            }
            activeRequests.clear();
        }
    }


    /**
     * Cancels every request and stops the dispatchers.
     */
    public void release() {
        cancelAll();
        stopDispatchers();
    }


    /**
     * Removes the request from the set of current requests waiting for response.
     */
    void finish(DownloadRequest request) {
        if (activeRequests != null) {
            synchronized (activeRequests) {
                activeRequests.remove(request);
            }
        }
    }


    /**
     * Runs every listener callback through the handler, so callbacks arrive on the handler's
     * thread and never on a dispatcher thread.
     */
    class ResponseDelivery {
        private final Executor executor;

        public ResponseDelivery(final Handler handler) {
            executor = new Executor() {
                public void execute(final Runnable command) {
                    handler.post(command);
                }
            };
        }

        /**
         * Posts the successful status
         */
        public void deliverSuccess(final DownloadRequest request) {

            executor.execute(new Runnable() {
                public void run() {
                    // Both listeners are optional and each is checked separately. The download
                    // listener is always called before the status listener.
                    if(request.getDownloadListener() != null) {
                        request.getDownloadListener().onSuccess(request.getDownloadId());
                    }

                    if(request.getStatusListener() != null) {
                        request.getStatusListener().onDownloadComplete(request);
                    }
                }
            });

        }

        /**
         * Posts the task failure status
         * @param errorCode - The error code.
         * @param message - The error message.
         */
        public void deliverFailure(final DownloadRequest request, final int errorCode, final String message) {
            executor.execute(new Runnable() {
                public void run() {
                    if(request.getDownloadListener() != null) {
                        request.getDownloadListener().onFailure(request.getDownloadId(), errorCode, message);
                    }
                    if(request.getStatusListener() != null) {
                        request.getStatusListener().onDownloadFailed(request, errorCode, message);
                    }
                }
            });

        }

        /**
         * Posts the progress update
         * @param downloadedBytes - The total number of downloaded bytes.
         * @param totalBytes - The file size of the downloaded resource.
         * @param progress - The progress precentage, updated through time.
         */
        public void deliverProgress(final DownloadRequest request,final long downloadedBytes, final long totalBytes, final int progress) {

            executor.execute(new Runnable() {
                public void run() {
                    if(request.getDownloadListener() != null) {
                        request.getDownloadListener().onProgress(request.getDownloadId(), downloadedBytes, totalBytes, progress);
                    }
                    if(request.getStatusListener() != null) {
                        request.getStatusListener().onProgressUpdate(request, downloadedBytes, totalBytes, progress);
                    }
                }
            });

        }
    }
}
