/*
 * Reads the launcher component from the package manager, resolves its class by name and builds it
 * through the full Robolectric lifecycle. Whichever activity the manifest marks as the launcher is
 * the one exercised. Only rows already attached as children get printed, so the run first waits
 * for the latest-videos list to hold at least one.
 */
package com.dordevex.videostatus.videosongstatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import statusapi.StatusApiServer;

/**
 * The README's start command: starts the stand-in API server on the data folder given as
 * -Dapp.data, launches the app from its launcher intent as Android would, and prints what the
 * screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StatusApiServer server = StatusApiServer.start(new File(System.getProperty("app.data")));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws at once if the launcher component is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_latest);
        StatusApi.idleUntil(() -> list.getChildCount() > 0);
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.video_txtVideoName);
            // Rows without a video-name view are skipped.
            if (name != null) {
                System.out.println("  " + name.getText());
            }
        }
        server.stop();
    }
}
