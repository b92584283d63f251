package com.downloader.manager.log;

import android.util.Log;

/**
 * A Log helper for {@link com.downloader.manager.log.DownloadLog} to enable or disable logs.
 */
public final class DownloadLog {

    /**
     * Defaults to false, so nothing reaches LogCat until setEnabled(true) is called.
     */
    private static boolean enabled;
    private static String TAG = "ThinDownloadManager";

    /**
     * Send a {@link android.util.Log#VERBOSE} logMessage.
     */
    public static int verbose(String logMessage) {
        if (enabled)
            return Log.v(TAG, logMessage);

        // Returns 0 when disabled. When enabled, the value comes from android.util.Log.
        return 0;
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} logMessage.
     */
    public static int verbose(String tag, String logMessage) {
        // The caller's tag replaces the default TAG for this message only.
        if (enabled)
            return Log.v(tag, logMessage);

        return 0;
    }

    /**
     * Set where the logs from {@link com.downloader.manager.log.DownloadLog} are sent to LogCat to be visible or not.
     * Call this setter with a false parameter to disable logs. By default the visibility is set to false
     */
    public static void setEnabled(boolean logEnabled) {
        enabled = logEnabled;
    }

    /**
     * Send a {@link android.util.Log#DEBUG} logMessage.
     */
    public static int debug(String logMessage) {
        if (enabled)
            return Log.d(TAG, logMessage);

        return 0;
    }

    /**
     * Send a {@link android.util.Log#DEBUG} logMessage.
     */
    public static int debug(String tag, String logMessage) {
        if (enabled)
            return Log.d(tag, logMessage);

        return 0;
    }
}
