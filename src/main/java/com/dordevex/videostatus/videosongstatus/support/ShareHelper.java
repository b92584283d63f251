package com.dordevex.videostatus.videosongstatus.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dordevex.videostatus.videosongstatus.model.VideoItem;

import java.io.File;

/**
 * Opens the share chooser for a saved video file.
 */
public class ShareHelper {
    private Context context;
    private VideoItem video;

    public ShareHelper(Context context) {
        this.context = context;
    }

    // Remembers the video whose file is shared next; the chooser's text is its display name.
    public void share(VideoItem video) {
        this.video = video;
    }

    public void shareFile(File file) {
        Uri uri = FileProvider.getUriForFile(context, "com.videostatus.ajs.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (video != null) {
            intent.putExtra(Intent.EXTRA_TEXT, FileUtils.toDisplayName(video.getName()));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    // Shares the saved file whose name, less its extension, is the given name.
    public void shareVideo(String name) {
        File[] files = FileUtils.getFolder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            if ((dot < 0 ? fileName : fileName.substring(0, dot)).equals(name)) {
                shareFile(file);
                return;
            }
        }
    }
}
