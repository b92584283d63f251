/*
 * Started service that only does cleanup. When the app's task is removed from recents, it stops
 * itself, releases the download manager and cancels every notification of the app 200 ms later.
 * onDestroy also cancels them all.
 */
package com.dordevex.videostatus.videosongstatus.support;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ClearFromRecentService", "Service Destroyed");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ClearFromRecentService", "Service Started");
        // The system does not restart it if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        // If no download has run yet, getInstance creates and starts a manager here just so that
        // release can shut it down.
        DownloadHelper.getInstance().release();

        // The Handler binds to the looper of the calling thread, which is the main thread for
        // service callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("ClearFromRecentService", "END");
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        }, 200);
    }
}
