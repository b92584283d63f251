package com.dordevex.videostatus.videosongstatus.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Maps video ids to download request ids in the "SAMPLEVIDEOSTATUS" preferences file, using the
 * key "DOWN" + id.
 */
public class DownloadPreferences {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SAMPLEVIDEOSTATUS", Context.MODE_PRIVATE);

    }

    public static void saveDownloadCount(Context cntx, String downloadId, int downloadCount) {
        SharedPreferences preferences = getPreferences(cntx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("DOWN" + downloadId, downloadCount);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static int getDownloadCount(Context cntx, String downloadId) {
        int downId=0;
        SharedPreferences preferences = getPreferences(cntx);
        // Returns 0 when nothing was stored for this id.
        downId=preferences.getInt("DOWN" + downloadId, 0);
        return downId;
    }


}
