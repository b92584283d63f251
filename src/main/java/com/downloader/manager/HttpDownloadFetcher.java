/*
 * Opens a connection to the request's URI and returns any error status before touching the disk.
 * Otherwise it copies the body in 8 KiB chunks to the destination path and reports the running
 * byte count after each chunk. The connection is disconnected on every exit.
 */
package com.downloader.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The default fetcher: an HttpURLConnection GET streamed to the destination file.
 */
public class HttpDownloadFetcher implements DownloadFetcher {

    public int fetch(DownloadRequest request, ProgressCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try {
            int status = connection.getResponseCode();
            // Returning here means no destination file is created for a 4xx or 5xx answer.
            if (status >= 400)
                return status;

            File file = new File(request.getDestinationURI().getPath());
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();

            // This is -1 when the server sends no length, which matches the callback's value for
            // an unknown size.
            long total = connection.getContentLengthLong();
            long downloaded = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                // Cancellation is checked before every read, so the copy stops at the next chunk
                // after a cancel.
                while (!request.isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    callback.onProgress(downloaded, total);
                }
            }
            // A cancelled download leaves no partial file behind.
            if (request.isCancelled())
                file.delete();
            return status;
        } finally {
            connection.disconnect();
        }
    }
}
