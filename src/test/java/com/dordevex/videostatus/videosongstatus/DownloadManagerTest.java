/*
 * Each test queues its requests before start, so the single dispatcher finds them all waiting and
 * the queue alone decides their order. Listener calls are recorded as strings: outcomes in ends,
 * progress in progress. Each test waits until ends reaches the expected size before asserting, and
 * the manager is released after every test.
 */
package com.dordevex.videostatus.videosongstatus;

import static com.dordevex.videostatus.videosongstatus.StatusApi.idleUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Looper;

import com.downloader.manager.DownloadListener;
import com.downloader.manager.DownloadManager;
import com.downloader.manager.DownloadRequest;
import com.downloader.manager.DownloadRequest.Priority;
import com.downloader.manager.HttpDownloadFetcher;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download manager's rules, with one dispatcher and its HTTP fetcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * There is one dispatcher thread, so the order of ends is the order in which requests leave
     * the queue.
     */
    private final DownloadManager manager = new DownloadManager(1);
    private final File folder = RuntimeEnvironment.getApplication().getFilesDir();
    private final List<String> ends = new Vector<>();
    private final List<String> progress = new Vector<>();
    /**
     * This is set if any listener call ran off the main looper; it is volatile because such a call
     * would come from another thread.
     */
    private volatile boolean offMain;

    @Before
    public void startServer() throws Exception {
        StatusApi.start();
    }

    @After
    public void releaseManager() {
        manager.release();
    }

    @Test
    public void takesRequestsByPriorityThenInOrder() throws Exception {
        int low = manager.add(request("clip.mp4").setPriority(Priority.LOW));
        int high = manager.add(request("clip.mp4").setPriority(Priority.HIGH));
        int normal = manager.add(request("clip.mp4"));
        int high2 = manager.add(request("clip.mp4").setPriority(Priority.HIGH));

        manager.start();
        idleUntil(() -> ends.size() == 4);

        // The HIGH requests come first in id order, then NORMAL, then LOW, whatever order they
        // were added in.
        assertEquals(asList("done " + high, "done " + high2, "done " + normal, "done " + low), ends);
    }

    @Test
    public void cancelByIdStopsARequest() throws Exception {
        int cancelled = manager.add(request("clip.mp4"));
        // An id that no request has cancels nothing and returns 0, while the real id returns 1.
        assertEquals(0, manager.cancel(cancelled + 1));
        assertEquals(1, manager.cancel(cancelled));
        int kept = manager.add(request("clip.mp4"));

        manager.start();
        idleUntil(() -> ends.size() == 1);

        // The cancelled request leaves the queue but delivers nothing, so only the kept one
        // appears in ends.
        assertEquals(asList("done " + kept), ends);
    }

    @Test
    public void failedHttpStatusReachesOnFailure() throws Exception {
        int missing = manager.add(request("missing.mp4"));

        manager.start();
        idleUntil(() -> ends.size() == 1);

        // The error code delivered is the HTTP status itself, 404, and no file is created for it.
        assertEquals(asList("failed " + missing + ": 404"), ends);
        assertFalse(new File(folder, "missing.mp4").exists());
    }

    @Test
    public void progressArrivesOnTheMainLooper() throws Exception {
        long size = new File(StatusApi.DATA, "media/clip.mp4").length();
        manager.add(request("clip.mp4"));

        manager.start();
        idleUntil(() -> ends.size() == 1);

        // The last progress call is 100%, with downloaded and total both equal to the server's
        // file size, so the response must carry its length.
        assertEquals("100%: " + size + "/" + size, progress.get(progress.size() - 1));
        assertFalse(offMain);
    }

    // Downloads media/<name> of the server into <folder>/<name>; the listener's calls go to ends and progress.
    private DownloadRequest request(String name) {
        return new DownloadRequest(Uri.parse("http://api.example/media/" + name))
                .setDestinationURI(Uri.fromFile(new File(folder, name)))
                .setDownloadFetcher(new HttpDownloadFetcher())
                .setDownloadListener(new DownloadListener() {
                    public void onSuccess(int id) {
                        call(ends, "done " + id);
                    }

                    public void onFailure(int id, int errorCode, String errorMessage) {
                        call(ends, "failed " + id + ": " + errorCode);
                    }

                    public void onProgress(int id, long downloadedBytes, long totalBytes, int percent) {
                        call(progress, percent + "%: " + downloadedBytes + "/" + totalBytes);
                    }
                });
    }

    private void call(List<String> calls, String call) {
        // |= keeps offMain true once any call has been seen off the main looper.
        offMain |= Looper.myLooper() != Looper.getMainLooper();
        calls.add(call);
    }
}
