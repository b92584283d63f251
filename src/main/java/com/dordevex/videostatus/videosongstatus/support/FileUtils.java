package com.dordevex.videostatus.videosongstatus.support;

import android.os.Environment;

import java.io.File;

/**
 * The download folder, <external storage>/Video/VideoStatus, and the files in it.
 */
public class FileUtils {

    static File getFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus");
    }

    public static void init() {
        getFolder().mkdirs();
    }

    public static File getFile(String fileName) {
        return new File(getFolder(), fileName);
    }

    public static boolean fileExists(String fileName) {
        return getFile(fileName).isFile();
    }

    // A video's name as the screens show it.
    public static String toDisplayName(String name) {
        return name.replace("_", " ");
    }
}
