/*
 * Holds one download's source, destination, priority, fetcher, name and listener, set by chained
 * setters that each return the request itself. The id and the owning manager have package-private
 * setters, so only classes in this package assign them, and the dispatcher reads them back. The
 * cancelled flag is volatile, so a cancel from any thread is seen by the dispatcher and fetcher
 * that poll it. compareTo lets a priority queue hand out the most urgent, earliest request first.
 */
package com.downloader.manager;

import android.net.Uri;

/**
 * A download of one source into one destination, queued by {@link DownloadManager#add(DownloadRequest)}.
 */
public class DownloadRequest implements Comparable<DownloadRequest> {

    public enum Priority { LOW, NORMAL, HIGH }

    private final Uri uri;
    private Uri destinationURI;
    /**
     * Requests given no priority sort as NORMAL.
     */
    private Priority priority = Priority.NORMAL;
    private DownloadFetcher downloadFetcher;
    private String name;
    private DownloadListener downloadListener;
    private DownloadStatusListener statusListener;
    private DownloadManager downloadManager;
    private int downloadId;
    private volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadFetcher(DownloadFetcher downloadFetcher) {
        this.downloadFetcher = downloadFetcher;
        return this;
    }

    public DownloadRequest setName(String name) {
        this.name = name;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationURI;
    }

    public Priority getPriority() {
        return priority;
    }

    public DownloadFetcher getDownloadFetcher() {
        return downloadFetcher;
    }

    public String getName() {
        return name;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public DownloadStatusListener getStatusListener() {
        return statusListener;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public int getDownloadId() {
        return downloadId;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Higher priority first, then lower id first.
     */
    public int compareTo(DownloadRequest other) {
        // Ordinals run LOW 0, NORMAL 1, HIGH 2, so other minus this puts HIGH first: a HIGH
        // request against a LOW one gives 0 - 2 = -2 and sorts ahead.
        if (priority != other.priority)
            return other.priority.ordinal() - priority.ordinal();
        // Within one priority, the request with the lower id comes out first.
        return Integer.compare(downloadId, other.downloadId);
    }
}
