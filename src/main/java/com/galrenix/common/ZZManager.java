/*
 * A process-wide singleton holding the parsed catalogue and two lists of playable video file
 * names. updateCacheList rebuilds both lists by scanning the storage folder for .mp4 names and
 * listing the asset folder. addCacheId adds one name after a download, without a rescan.
 * CREpisodeObject.updateCacheState reads these lists, so the prefix must be set and
 * updateCacheList run before it.
 */
package com.galrenix.common;

import android.content.Context;

import com.galrenix.common.model.CRCategoryObject;
import com.galrenix.common.model.CREpisodeObject;
import com.galrenix.common.util.ZZFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the catalogue and the names of the videos that can be played: the downloaded ones in the
 * source base path, and the ones bundled in assets under the file path prefix.
 */
public class ZZManager {

    /**
     * Holder idiom: the JVM creates the instance exactly once, when sharedManager first touches
     * this class.
     */
    private static class SingletonHolder {
        private static final ZZManager instance = new ZZManager();
    }

    private HashMap<String, CREpisodeObject> episodeItemMap;

    private ArrayList<CRCategoryObject> playlist;

    /**
     * Also used as a plain string prefix: CREpisodeObject joins it directly to the file name, so
     * it must carry any trailing separator itself.
     */
    private String filePathPrefix = "";

    private ArrayList<String> localCachedList = new ArrayList<String>();

    private List<String> assetCachedList = new ArrayList<String>();

    private ZZManager() {

    }

    public static ZZManager sharedManager() {
        return SingletonHolder.instance;
    }

    public void setEpisodeItemMap(HashMap<String, CREpisodeObject> episodeItemMap) {
        this.episodeItemMap = episodeItemMap;
    }

    public void setPlaylist(ArrayList<CRCategoryObject> playlist) {
        this.playlist = playlist;
    }

    public void setFilePathPrefix(String filePathPrefix) {
        this.filePathPrefix = filePathPrefix;
    }

    public String getFilePathPrefix() {
        return filePathPrefix;
    }

    public void updateCacheList(Context context) {
        ArrayList<String> localList = new ArrayList<String>();
        // File.list returns null when the folder can't be listed, hence the check; an empty folder
        // gives an empty list.
        String[] names = new File(ZZFileUtil.getSourceBasePath()).list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".mp4")) {
                    localList.add(name);
                }
            }
        }
        // The new list replaces the old one whole, so names of deleted files drop out.
        localCachedList = localList;
        try {
            // Arrays.asList gives a fixed-size list, so adding to it would throw.
            assetCachedList = Arrays.asList(context.getAssets().list(filePathPrefix));
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset folder leaves an empty list rather than the previous one.
            assetCachedList = new ArrayList<String>();
        }
    }

    /**
     * Returns the live list: addCacheId changes what callers already hold, but updateCacheList
     * swaps in a new list that earlier holders don't see.
     */
    public ArrayList<String> getLocalCachedList() {
        return localCachedList;
    }

    public List<String> getAssetCachedList() {
        return assetCachedList;
    }

    public void addCacheId(String id) {
        // For example, id "1001" becomes "1001.mp4". The contains check keeps a repeated call from
        // adding a duplicate.
        String name = id + ".mp4";
        if (!localCachedList.contains(name)) {
            localCachedList.add(name);
        }
    }
}
