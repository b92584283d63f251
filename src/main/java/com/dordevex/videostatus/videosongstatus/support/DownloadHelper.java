/*
 * Starts video downloads through a shared download manager and reports their progress in a
 * notification and to an optional static listener. On success it posts a notification that opens
 * VideoPlayActivity with the VideoItem. getInstance creates the manager and the HTTP fetcher once.
 * startDownload builds a request with the inner DownloadRequestBuilder, queues it, and records the
 * manager's id under the video id in DownloadPreferences. The integer parsed from the item's id
 * serves as the notification id for progress, cancellation and completion.
 */
package com.dordevex.videostatus.videosongstatus.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.activity.VideoPlayActivity;
import com.dordevex.videostatus.videosongstatus.model.VideoItem;

import java.io.File;

public class DownloadHelper {
    private static volatile DownloadHelper instance;
    /**
     * Static and set only inside the first getInstance call, so they are null until some caller
     * has obtained the instance.
     */
    public static com.downloader.manager.DownloadManager downloadManager;
    public static com.downloader.manager.DownloadFetcher downloadFetcher;
    public static DownloadListener listener;

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                    // The manager is started before any request is added, and startDownload relies
                    // on it being non-null.
                    downloadManager = new com.downloader.manager.DownloadManager(100);
                    downloadManager.start();
                    downloadFetcher = new com.downloader.manager.HttpDownloadFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * One listener is shared by all downloads; setting a new one replaces the previous one, and
     * null turns reporting off.
     */
    public static void setListener(DownloadListener l) {
        listener = l;
    }

    /**
     * Takes the manager's download id, as stored by startDownload in DownloadPreferences, not the
     * video id.
     */
    public void cancelDownload(int id) {
        if (downloadManager != null) {
            downloadManager.cancel(id);
        }
    }


    /**
     * An inner, non-static class, so it is created from a DownloadHelper instance, as
     * startDownload does.
     */
    public class DownloadRequestBuilder {

        public com.downloader.manager.DownloadRequest buildRequest(final Context context, final String id,
                                      final String url, final String fileName, final VideoItem item) {

            final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(fileName)
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.image_roteate);


            // Files are written to Video/VideoStatus under external storage with the name
            // fileName, and onSuccess rebuilds the same path to find the file.
            File downloadFolder = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/Video/VideoStatus/");

            Uri downloadUri = Uri.parse(url);
            return new com.downloader.manager.DownloadRequest(downloadUri)
                    .setDestinationURI(Uri.parse(downloadFolder + "/" + fileName))
                    .setPriority(com.downloader.manager.DownloadRequest.Priority.HIGH)
                    .setDownloadFetcher(downloadFetcher)
                    .setName("Download1" + id)
                    .setDownloadListener(new com.downloader.manager.DownloadListener() {
                        // Download finished
                        @Override
                        public void onSuccess(int requestId) {


                            File dest = new File(Environment.getExternalStorageDirectory().getPath()
                                    + "/Video/VideoStatus/" + fileName);
                            new FileSaver(context, dest);

                            String[] paths = {dest.toString()};
                            // Scanning the finished file lets the media index pick it up.
                            MediaScannerConnection.scanFile(context, paths, null,

                                    null);
                            if (listener != null) {
                                // Both arguments are the video id.
                                listener.onDownloadComplete(id, id);
                            }
                            long now = System.currentTimeMillis();
                            Intent intent = new Intent(context, VideoPlayActivity.class);
                            // The action, data and request code all include the current time, so
                            // each completion gets its own PendingIntent instead of updating the
                            // extras of an earlier one.
                            intent.setAction("myString" + now);
                            intent.setData(Uri.parse("mystring" + now));
                            intent.putExtra("array", item);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Removes the progress notification first. The completion notice is
                            // then posted under the same id from a fresh builder, so it carries no
                            // progress bar. The item's id must parse as an int here.
                            mNotifyManager.cancel(Integer.parseInt(item.getId()));
                            PendingIntent mPendingIntent = PendingIntent.getActivity(context, (int) now, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                            mBuilder.setContentTitle("" + fileName)
                                    .setContentText("Download complete")
                                    .setSmallIcon(R.drawable.ic_notication)
                                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                    .setContentIntent(mPendingIntent)
                                    .setProgress(0, 0, false)
                                    .setAutoCancel(true);
                            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotifyManager.notify(Integer.parseInt(item.getId()), mBuilder.build());

                        }

                        // Download failed
                        @Override
                        public void onFailure(int requestId, int errorCode, String errorMessage) {
                            // A failed download only removes its notification, and the listener is
                            // not told.
                            mNotifyManager.cancel(Integer.parseInt(item.getId()));
                        }

                        // Download progress
                        @Override
                        public void onProgress(int requestId, long totalBytes, long downloadedBytes, int progress) {
                            if (listener != null) {
                                listener.onDownloadProgress(id, id, progress);
                            }

                            // Reuses the builder created with the request, so each update replaces
                            // the same notification; progress is a percentage from 0 to 100.
                            mBuilder.setProgress(100, progress, false);
                            mBuilder.setContentText("Downloading " + progress + "%");
                            mNotifyManager.notify(Integer.parseInt(item.getId()), mBuilder.build());
                        }
                    });
        }
    }

    public interface DownloadListener {
        public void onDownloadComplete(String id, String filePath);

        public void onDownloadProgress(String id, String filePath, int progress);

    }

    /**
     * Relies on the downloadManager that getInstance sets; FileUtils.init runs before the request
     * is built.
     */
    public void startDownload(final Context context, final String id, final String url, final String fileName, final VideoItem item) {
        FileUtils.init();
        int downloadId = downloadManager.add(new DownloadRequestBuilder().buildRequest(context, id, url, fileName, item));
        // Only the latest download id per video is kept, and a second download of the same video
        // overwrites it.
        DownloadPreferences.saveDownloadId(context, id, downloadId);
    }

    /**
     * Package-private; OnClearFromRecentService calls it when the app's task is removed.
     */
    void release() {
        if (downloadManager != null) {
            downloadManager.release();
        }
    }

}
