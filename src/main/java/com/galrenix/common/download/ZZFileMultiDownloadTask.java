/*
 * Starts an episode download through DLManager instead of fetching it directly. Listener callbacks
 * carry progress into the same progress-bar and cache bookkeeping, and record the final state. On
 * finish, the file DLManager produced is renamed to the episode's .mp4 path. doInBackground
 * returns right after handing the work off, so the state is finalised by the listener callbacks
 * rather than by the task's own return.
 */
package com.galrenix.common.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.galrenix.common.ZZManager;
import com.galrenix.common.ads.util.Log;
import com.galrenix.common.downloader.bizs.DLManager;
import com.galrenix.common.downloader.interfaces.DLTaskListener;

import java.io.File;

public class ZZFileMultiDownloadTask extends AsyncTask<Void, Integer, Void> {
    final ZZDownloadInfo mInfo;
    final BaseAdapter mAdapter;
    final Context mContext;

    public ZZFileMultiDownloadTask(ZZDownloadInfo info, BaseAdapter adapter, Context context) {
        mInfo = info;
        mAdapter = adapter;
        mContext = context;
    }

    protected void onProgressUpdate(Integer... progress) {
        mInfo.setProgress(progress[0]);
        ProgressBar pb = mInfo.getProgressBar();
        if (pb != null) {
            pb.setProgress(mInfo.getProgress());
            pb.invalidate();
            if (mInfo.getProgress() == pb.getMax()) {
                ZZManager.sharedManager().addCacheId(mInfo.getmEpisode().episodeId);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    protected Void doInBackground(Void... params) {
        mInfo.setDownloadState(ZZDownloadInfo.DownloadState.DOWNLOADING);

        try {
            final String url = mInfo.getmEpisodeUrl();
            // dirname is where DLManager writes. filename is the final cached path that onFinish
            // renames the result to.
            final String dirname = ZZRequestManager.sharedManager().dirForVideo();
            final String filename = ZZRequestManager.sharedManager().pathForVideo(mInfo.getmEpisode().episodeId);


            // dlStart hands the work to DLManager, and the listener is called later.
            // doInBackground can therefore return, and onPostExecute run, before the file
            // has finished.
            DLManager.getInstance(mContext).dlStart(url, dirname, new DLTaskListener() {
                @Override
                public void onProgress(int value) {
                    // Progress values from DLManager go through publishProgress, so
                    // onProgressUpdate applies them on the UI thread.
                    publishProgress(value);
                }

                @Override
                public void onFinish(File file) {
                    // The state and cached flag are set before the rename.
                    downloadStoped(ZZDownloadInfo.DownloadState.COMPLETE);
                    mInfo.getmEpisode().cached = true;
                    file.renameTo(new File(filename));
                }

                @Override
                public void onError(String msg) {
                    Log.e(msg);
                    downloadStoped(ZZDownloadInfo.DownloadState.FAILED);
                }

            });

        }
        catch (Exception e) {
            // Only exceptions thrown while building the paths or calling dlStart land here. Later
            // download errors arrive through onError.
            e.printStackTrace();
            downloadStoped(ZZDownloadInfo.DownloadState.FAILED);
        }

        return null;
    }

    void downloadStoped(ZZDownloadInfo.DownloadState completeState) {
        mInfo.setDownloadState(completeState);
        mInfo.getmEpisode().isDownloading = false;
    }

    protected void onPostExecute(Void result) {
        // cached is true here only if onFinish already ran. Otherwise the listener sets the state
        // when the download ends.
        if (mInfo.getmEpisode().cached) {
            mInfo.setDownloadState(ZZDownloadInfo.DownloadState.COMPLETE);
        }
    }

    protected void onPreExecute() {
        mInfo.setDownloadState(ZZDownloadInfo.DownloadState.DOWNLOADING);
    }
}
