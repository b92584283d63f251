/*
 * Stores the download manager's id for each video in a private SharedPreferences file, so the id
 * can be looked up later by video id.
 */
package com.dordevex.videostatus.videosongstatus.support;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadPreferences {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SAMPLEVIDEOSTATUS", Context.MODE_PRIVATE);

    }

    public static void saveDownloadId(Context context, String videoId, int downloadId) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is DOWN followed by the video id, so video 57 uses DOWN57; commit writes
        // synchronously.
        editor.putInt("DOWN" + videoId, downloadId);
        editor.commit();
    }

    public static int getDownloadId(Context context, String videoId) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when nothing was stored for the video.
        return preferences.getInt("DOWN" + videoId, 0);
    }


}
