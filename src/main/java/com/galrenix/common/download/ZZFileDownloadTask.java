/*
 * Downloads one episode over HTTP on a background thread, writing to a ".tmp" file next to its
 * cache path and renaming it to that path once every byte is written. Each chunk read publishes
 * the running byte count. On the UI thread that count moves the progress bar, whose max is set to
 * the content length, and reaching the max registers the episode as cached and refreshes the
 * adapter. downloadStoped records the final state and clears the episode's downloading flag.
 * onPostExecute then sets COMPLETE if the episode was marked cached.
 */
package com.galrenix.common.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.galrenix.common.ZZManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZZFileDownloadTask extends AsyncTask<Void, Integer, Void> {
    final ZZDownloadInfo mInfo;
    final BaseAdapter mAdapter;
    final Context mContext;

    public ZZFileDownloadTask(ZZDownloadInfo info, BaseAdapter adapter, Context context) {
        mInfo = info;
        mAdapter = adapter;
        mContext = context;
    }

    /**
     * Runs on the UI thread. progress[0] is the total number of bytes written so far.
     */
    protected void onProgressUpdate(Integer... progress) {
        mInfo.setProgress(progress[0]);
        ProgressBar pb = mInfo.getProgressBar();
        if (pb != null) {
            pb.setProgress(mInfo.getProgress());
            pb.invalidate();
            // The Integer is unboxed before the comparison with the int max, so the values are
            // compared, not the references.
            if (mInfo.getProgress() == pb.getMax()) {
                ZZManager.sharedManager().addCacheId(mInfo.getmEpisode().episodeId);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    protected Void doInBackground(Void... params) {
        mInfo.setDownloadState(ZZDownloadInfo.DownloadState.DOWNLOADING);

        try {
            URL url = new URL(mInfo.getmEpisodeUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            int totalSize = conn.getContentLength();
            mInfo.setFileSize(totalSize);
            mInfo.getProgressBar().setMax(totalSize);

            // An unknown length (-1) or an empty body ends the download as failed, so the episode
            // is not flagged cached and can be tried again.
            if (totalSize <= 0) {
                conn.disconnect();
                downloadStoped(ZZDownloadInfo.DownloadState.FAILED);
                return null;
            }

            int progress = 0;

            InputStream is = conn.getInputStream();
            String cacheFilename = ZZRequestManager.sharedManager().pathForVideo(mInfo.getmEpisode().episodeId);
            // Writing under a temporary name keeps a partial file off the .mp4 path, which
            // pathForEpisode treats as cached when it exists.
            String filename = cacheFilename + ".tmp";
            File f = new File(filename);
            FileOutputStream fos;

            // openFileOutput takes only a bare file name inside the app's private files directory,
            // so only f.getName() is passed. MODE_PRIVATE replaces an earlier try's .tmp file.
            if (filename.startsWith("/data")) {
                fos = mContext.openFileOutput(f.getName(),
                        Context.MODE_PRIVATE);
            } else {
                fos = new FileOutputStream(f);
            }

            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[2048];
            int len;

            // progress accumulates bytes. For example, a 5000-byte body read as 2048, 2048 and 904
            // publishes 2048, 4096 and 5000. The last value equals the bar's max and so triggers
            // the cache bookkeeping.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                progress += len;
                publishProgress(progress);
            }
            fos.flush();
            fos.close();
            bis.close();
            is.close();
            conn.disconnect();
            // The rename happens only after the output stream is flushed and closed.
            f.renameTo(new File(cacheFilename));
        }
        catch (Exception e) {
            e.printStackTrace();
            downloadStoped(ZZDownloadInfo.DownloadState.FAILED);
            return null;
        }

        // This is reached only when the try block finished without an exception. cached is set
        // after the state so that onPostExecute can see it.
        downloadStoped(ZZDownloadInfo.DownloadState.COMPLETE);
        mInfo.getmEpisode().cached = true;
        return null;
    }

    /**
     * Shared end step for both success and failure. Clearing isDownloading lets the episode be
     * started again.
     */
    void downloadStoped(ZZDownloadInfo.DownloadState completeState) {
        mInfo.setDownloadState(completeState);
        mInfo.getmEpisode().isDownloading = false;
    }

    /**
     * COMPLETE only once the episode is cached, so a FAILED from downloadStoped stays.
     */
    protected void onPostExecute(Void result) {
        if (mInfo.getmEpisode().cached) {
            mInfo.setDownloadState(ZZDownloadInfo.DownloadState.COMPLETE);
        }
    }

    protected void onPreExecute() {
        mInfo.setDownloadState(ZZDownloadInfo.DownloadState.DOWNLOADING);
    }
}
