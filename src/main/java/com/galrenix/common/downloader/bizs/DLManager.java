/*
 * Each dlStart call spawns its own thread; there is no queue or limit on parallel downloads.
 * download opens the connection, rejects status 400 and above, and streams the body into a ".tmp"
 * sibling, reporting whole percentages only when they change. It then renames the file to its
 * final name and reports 100 and onFinish. Any IOException deletes the partial ".tmp" and reports
 * onError, and every listener call comes from the worker thread.
 */
package com.galrenix.common.downloader.bizs;

import android.content.Context;

import com.galrenix.common.downloader.interfaces.DLTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files over HTTP, each on its own background thread, into a folder under the last
 * segment of the URL's path. The file is written under a ".tmp" name until it is complete.
 */
public class DLManager {

    /**
     * Created on the first getInstance call; the synchronized method keeps two callers from
     * creating two instances.
     */
    private static DLManager sManager;

    private DLManager() {

    }

    public static synchronized DLManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new DLManager();
        }
        return sManager;
    }

    public void dlStart(final String url, final String dir, final DLTaskListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, dir, listener);
            }
        }).start();
    }

    private void download(String url, String dir, DLTaskListener listener) {
        File tmpFile = null;
        try {
            URL address = new URL(url);
            String path = address.getPath();
            // The file name is the text after the last '/' of the URL path: ".../1001.mp4" gives
            // "1001.mp4". getPath excludes any query string, so a query never ends up in the name.
            File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            tmpFile = new File(file.getPath() + ".tmp");
            HttpURLConnection conn = (HttpURLConnection) address.openConnection();
            int code = conn.getResponseCode();
            // An error status goes straight to onError. The ".tmp" file has been named but not
            // created yet.
            if (code >= 400) {
                conn.disconnect();
                listener.onError("HTTP " + code + " for " + url);
                return;
            }
            // This is -1 when the server sends no length, for example a chunked body; progress
            // then stays at 0 until completion.
            long length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmpFile);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Starts at -1 so the first computed value, even 0, is reported.
                int reported = -1;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    done += len;
                    // 100 is kept for the moment the file stands complete at its final name.
                    int progress = length > 0 ? (int) Math.min(99, done * 100 / length) : 0;
                    // Only changes are reported. With length 20000 and full 8192-byte reads, the
                    // calls are 40 (819200/20000), 81 (1638400/20000), then 99, because 100 is
                    // capped.
                    if (progress != reported) {
                        reported = progress;
                        listener.onProgress(progress);
                    }
                }
            } finally {
                // Closed in finally, so a failed read still releases the stream and connection
                // before the catch deletes the file.
                os.close();
                is.close();
                conn.disconnect();
            }
            // renameTo reports failure by returning false, so it is turned into an IOException to
            // reach the same cleanup and onError path.
            if (!tmpFile.renameTo(file)) {
                throw new IOException("Cannot rename " + tmpFile + " to " + file);
            }
            listener.onProgress(100);
            listener.onFinish(file);
        } catch (IOException e) {
            if (tmpFile != null) {
                // Removes the partial ".tmp" so a failed transfer leaves no half-written bytes
                // behind.
                tmpFile.delete();
            }
            listener.onError(e.toString());
        }
    }
}
