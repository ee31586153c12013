/*
 * Holds the web addresses for videos and the episode catalogue, and the local file name of the
 * downloaded catalogue.
 */
package com.galrenix.childsong;

public class GalreNixSongUtil {

    public static final String ONLINE_MP4_URL = "http://songs-video.example";

    public static final String ONLINE_JSON_FILE =  "http://songs-data.example/song_episodes.json";

    public static final String JSON_FILE_NAME = ".song_category.json";

}
