/*
 * Holds the per-episode download record shared between a download task and the list UI: the source
 * URL, the episode, the current state, the bytes received, the total size, and the views that show
 * progress. A task updates the state and progress from its background and UI threads, and the
 * adapter reads them to draw rows.
 */
package com.galrenix.common.download;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrenix.common.model.CREpisodeObject;

public class ZZDownloadInfo {

    public enum DownloadState {
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE, FAILED
    }

    private final String mEpisodeUrl;

    /**
     * The fields marked volatile are written by the download task and read on the UI thread, so
     * each read sees the latest write.
     */
    private volatile DownloadState mDownloadState;
    private volatile TextView mTextView;
    private volatile Integer mProgress;
    private volatile ProgressBar mProgressBar;
    private Integer mFileSize;
    private CREpisodeObject mEpisode;

    /**
     * A new record starts NOT_STARTED with progress 0, file size 0 and no progress bar attached.
     */
    public ZZDownloadInfo(String episodeUrl, CREpisodeObject episode) {
        mDownloadState = DownloadState.NOT_STARTED;
        mEpisodeUrl = episodeUrl;
        mProgress = 0;
        setmEpisode(episode);
        mFileSize = 0;
        mProgressBar = null;
    }

    public String getmEpisodeUrl() {
        return mEpisodeUrl;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public void setDownloadState(DownloadState downloadState) {
        mDownloadState = downloadState;
    }

    public DownloadState getDownloadState() {
        return mDownloadState;
    }

    public Integer getProgress() {
        return mProgress;
    }

    public void setProgress(Integer progress) {
        mProgress = progress;
    }

    public Integer getFileSize() {
        return mFileSize;
    }

    public void setFileSize(Integer fileSize) {
        mFileSize = fileSize;
    }

    /**
     * Returns the episode URL itself, the same value as getmEpisodeUrl.
     */
    public String getFilename() {
        return mEpisodeUrl;
    }

    public CREpisodeObject getmEpisode() {
        return mEpisode;
    }

    public void setmEpisode(CREpisodeObject mEpisode) {
        this.mEpisode = mEpisode;
    }

}
