/*
 * Provides a process-wide helper that maps episode IDs to cached video paths under the base path
 * from ZZFileUtil. It reports whether an episode's file already exists and guards the episode's
 * downloading flag.
 */
package com.galrenix.common.download;

import android.content.Context;

import com.galrenix.common.model.CREpisodeObject;
import com.galrenix.common.util.ZZFileUtil;

import java.io.File;

public class ZZRequestManager {

    /**
     * The holder class is loaded on the first call to sharedManager, which gives lazy, thread-safe
     * creation of the single instance.
     */
    private static class SingletonHolder {
        private static final ZZRequestManager instance = new ZZRequestManager();
    }

    private ZZRequestManager() {

    }

    public static final ZZRequestManager sharedManager() {
        return SingletonHolder.instance;
    }

    public String dirForVideo() {
        return ZZFileUtil.getSourceBasePath();
    }

    /**
     * For example, aid "42" maps to the base path plus "/42.mp4".
     */
    public String pathForVideo(String aid) {
        return ZZFileUtil.getSourceBasePath() + "/" + aid + ".mp4";
    }

    /**
     * Returns the cached path only if the file exists, otherwise an empty string.
     */
    public String pathForEpisode(CREpisodeObject crObject) {
        String cachePath = pathForVideo(crObject.episodeId);
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            cachePath = "";
        }
        return cachePath;
    }

    /**
     * Returns without change if the episode is already downloading or cached. Otherwise it only
     * sets isDownloading.
     */
    public void startDownload(Context mContext, CREpisodeObject crObject) {
        if (crObject.isDownloading || crObject.cached) {
            return;
        }
        crObject.isDownloading = true;
    }
}
