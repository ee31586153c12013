/*
 * A data holder for an episode. The factory fills only the id and download URL; cached, useasset
 * and episodeVideoPath keep their defaults until updateCacheState checks ZZManager's lists.
 * isDownloading is a flag that other code sets and clears.
 */
package com.galrenix.common.model;

import android.content.Context;

import com.galrenix.common.ZZManager;
import com.galrenix.common.download.ZZRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One episode of the catalogue, from its entry in the "info" object of category.json.
 */
public class CREpisodeObject {

    public String episodeId;

    public String episodeVideoBackupURL;

    public String episodeVideoPath;

    public boolean useasset;

    public boolean cached;

    public boolean isDownloading;

    public static CREpisodeObject episodeFromBevaInfoAndId(JSONObject info, String id) throws JSONException {
        CREpisodeObject episode = new CREpisodeObject();
        episode.episodeId = id;
        // getString throws JSONException if "video" is absent, so the episode is not built at all.
        episode.episodeVideoBackupURL = info.getString("video");
        return episode;
    }

    /**
     * The thumbnail's file name under assets/thumbs/.
     */
    public String episodeThumbPath() {
        return episodeId + ".png";
    }

    /**
     * Sets cached, useasset and episodeVideoPath from ZZManager's lists: a download in the source
     * base path, else (when checkAssets) a video bundled in assets under the file path prefix.
     */
    public void updateCacheState(Context context, boolean checkAssets) {
        ZZManager manager = ZZManager.sharedManager();
        // For example, id "1001" is looked up as "1001.mp4" in both lists.
        String name = episodeId + ".mp4";
        // A download is checked first, so it wins over a bundled asset when both exist.
        if (manager.getLocalCachedList().contains(name)) {
            cached = true;
            useasset = false;
            episodeVideoPath = ZZRequestManager.sharedManager().pathForVideo(episodeId);
        } else if (checkAssets && manager.getAssetCachedList().contains(name)) {
            cached = true;
            useasset = true;
            episodeVideoPath = manager.getFilePathPrefix() + name;
        } else {
            // Only cached is cleared here; useasset and episodeVideoPath keep whatever values they
            // last had.
            cached = false;
        }
    }
}
