/*
 * Robolectric tests of the download path. LoopbackServer serves a 20000-byte video at "/1001.mp4"
 * plus whatever a test adds, so clicks on other episodes get a 404. The landing screen is driven
 * through ZZLandingActivityTest's helpers, and the assertions check files in the storage folder,
 * ZZManager's list, episode flags and the intent sent to ZZMovieActivity. Lower-level tests run
 * ZZFileDownloadTask and ZZFileMultiDownloadTask directly on download infos built by info.
 */
package com.galrenix.childsong;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrenix.LoopbackServer;
import com.galrenix.childsong.android.R;
import com.galrenix.common.ZZManager;
import com.galrenix.common.download.ZZDownloadInfo;
import com.galrenix.common.download.ZZFileDownloadTask;
import com.galrenix.common.download.ZZFileMultiDownloadTask;
import com.galrenix.common.download.ZZRequestManager;
import com.galrenix.common.model.CREpisodeObject;
import com.galrenix.common.util.ZZFileUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static com.galrenix.LoopbackServer.waitFor;
import static com.galrenix.childsong.ZZLandingActivityTest.chooseCategory;
import static com.galrenix.childsong.ZZLandingActivityTest.grid;
import static com.galrenix.childsong.ZZLandingActivityTest.start;
import static com.galrenix.childsong.ZZLandingActivityTest.state;
import static com.galrenix.childsong.ZZLandingActivityTest.tiles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * setUp fills every byte with 7, so the downloaded file can be compared byte for byte.
     */
    private final byte[] video = new byte[20000];

    private LoopbackServer server;

    private BaseAdapter adapter;

    @Before
    public void setUp() throws IOException {
        Arrays.fill(video, (byte) 7);
        // A new server per test; tearDown clears the proxy properties it sets, so later tests
        // aren't routed to a stopped server.
        server = new LoopbackServer();
        server.files.put("/1001.mp4", video);
        // An empty grid adapter, only handed to the download tasks as the adapter they are
        // constructed with.
        adapter = new EpisodeGridViewAdapter(RuntimeEnvironment.getApplication(), new ArrayList<CREpisodeObject>(), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The full path where a download of the episode is stored, as ZZRequestManager computes it.
     */
    static String path(String id) {
        return ZZRequestManager.sharedManager().pathForVideo(id);
    }

    @Test
    public void tappingFreeTileDownloadsThenPlays() throws IOException {
        ZZLandingActivity activity = start().get();
        chooseCategory(activity, 1);
        // The first tile on page 0 of category 1, whose episode is 1001, the one the server
        // serves.
        View tile = tiles(activity, 0).get(0);
        tile.findViewById(R.id.episode_thumb).performClick();
        // Checked right after the click, before any looper pass, so the click itself must set the
        // state label and show the progress bar.
        assertEquals("下载中", state(tile));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.episode_progress).getVisibility());

        // Polls until the finished download is recorded in ZZManager, pumping the main looper
        // between checks.
        waitFor(() -> ZZManager.sharedManager().getLocalCachedList().contains("1001.mp4"));
        assertArrayEquals(video, Files.readAllBytes(new File(path("1001")).toPath()));
        // Tiles are fetched again because the earlier views were built from the pre-download
        // state.
        tile = tiles(activity, 0).get(0);
        assertEquals("已下载", state(tile));
        // A second click on a downloaded tile starts playback instead of a download, with the
        // storage path, useasset false and the episode id as extras.
        tile.findViewById(R.id.episode_thumb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZZMovieActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path("1001"), intent.getStringExtra("filepath"));
        assertFalse(intent.getBooleanExtra("useasset", true));
        assertEquals("1001", intent.getStringExtra("episodeId"));
    }

    @Test
    public void failedDownloadLeavesNoVideo() {
        ZZLandingActivity activity = start().get();
        chooseCategory(activity, 1);
        // Item 1 is episode 1002, which the server doesn't serve, so its download gets a 404.
        CREpisodeObject episode = (CREpisodeObject) grid(activity, 0).getAdapter().getItem(1);
        tiles(activity, 0).get(1).findViewById(R.id.episode_thumb).performClick();
        // The flag is set during the click, before the download thread finishes.
        assertTrue(episode.isDownloading);
        waitFor(() -> !episode.isDownloading);
        // After the failure, no file exists under the final name, and neither the episode nor
        // ZZManager's list marks it as cached.
        assertFalse(new File(path("1002")).exists());
        assertFalse(episode.cached);
        assertFalse(ZZManager.sharedManager().getLocalCachedList().contains("1002.mp4"));
    }

    /**
     * Builds a download info for an episode, as the app would. The URL is on the
     * songs-video.example host, which the proxy routes to the server. A horizontal ProgressBar
     * gives the task something to update, and isDownloading is already true, as after a click.
     */
    static ZZDownloadInfo info(String id) throws JSONException {
        CREpisodeObject episode = CREpisodeObject.episodeFromBevaInfoAndId(
                new JSONObject("{\"video\":\"http://songs-video.example/" + id + ".mp4\"}"), id);
        ZZDownloadInfo info = new ZZDownloadInfo(episode.episodeVideoBackupURL, episode);
        info.setProgressBar(new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal));
        info.getmEpisode().isDownloading = true;
        return info;
    }

    @Test
    public void fileDownloadTaskDownloadsToEpisodePath() throws Exception {
        ZZDownloadInfo info = info("1001");
        // execute runs the download in the background; waitFor pumps the main looper so the task's
        // main-thread callbacks run.
        new ZZFileDownloadTask(info, adapter, RuntimeEnvironment.getApplication()).execute();
        waitFor(() -> info.getmEpisode().cached && ZZManager.sharedManager().getLocalCachedList().contains("1001.mp4"));
        // The bar's maximum is set to the content length in bytes, 20000 here, not to 100.
        assertEquals(video.length, info.getProgressBar().getMax());
        assertArrayEquals(video, Files.readAllBytes(new File(path("1001")).toPath()));
        assertEquals(ZZDownloadInfo.DownloadState.COMPLETE, info.getDownloadState());
    }

    @Test
    public void failedTasksStayFailedAfterPostExecute() throws Exception {
        server.files.put("/1002.mp4", new byte[0]); // sent chunked, with no content length
        ZZDownloadInfo info = info("1002");
        // get blocks until the background work ends, but the main-thread callback is still queued
        // on the paused looper, so the idle call below runs it before the asserts.
        new ZZFileDownloadTask(info, adapter, RuntimeEnvironment.getApplication()).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A body with no length counts as a failure: the flag is cleared, and the state stays
        // FAILED after post-execute.
        assertFalse(info.getmEpisode().isDownloading);
        assertEquals(ZZDownloadInfo.DownloadState.FAILED, info.getDownloadState());

        ZZDownloadInfo missing = info("1003");
        // 1003 isn't in files, so the server answers 404. Work may still finish on other threads
        // after get returns, hence the poll on the flag for up to 500 × 20 ms = 10 s before
        // idling.
        new ZZFileMultiDownloadTask(missing, adapter, RuntimeEnvironment.getApplication()).execute().get();
        for (int i = 0; i < 500 && missing.getmEpisode().isDownloading; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ZZDownloadInfo.DownloadState.FAILED, missing.getDownloadState());
    }

    @Test
    public void onlineCatalogueIsShownAtNextStart() throws IOException {
        // An online catalogue with two categories, the second holding episode 3001, served at the
        // catalogue's path.
        server.files.put("/song_episodes.json", ("{\"info\":{\"3001\":{\"video\":\"http://songs-video.example/3001.mp4\"}},"
                + "\"data\":[{\"name\":\"我的下载\",\"episodes\":[]},{\"name\":\"网上儿歌\",\"episodes\":[\"3001\"]}]}").getBytes("UTF-8"));
        start();
        // The first start fetches the catalogue in the background and writes it to the storage
        // folder; waiting for that file makes sure the second start finds it.
        File catalogue = new File(ZZFileUtil.getSourceBasePath(), GalreNixSongUtil.JSON_FILE_NAME);
        waitFor(catalogue::exists);
        // Removed, so the second start can't fetch it again and must read the saved copy.
        server.files.remove("/song_episodes.json");
        ListView list = start().get().findViewById(R.id.playlistView);
        // Two categories come from the saved catalogue, against the three of the bundled one that
        // ZZLandingActivityTest checks.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("网上儿歌", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
    }

    @Test
    public void startDownloadMarksOnlyFreeEpisodes() throws IOException {
        ZZLandingActivity activity = start().get();
        chooseCategory(activity, 1);
        ZZGridView grid = grid(activity, 0);
        // Items 2 and 3 of page 0; item 3 is marked cached by hand, so only item 2 should start
        // downloading.
        CREpisodeObject free = (CREpisodeObject) grid.getAdapter().getItem(2);
        CREpisodeObject cached = (CREpisodeObject) grid.getAdapter().getItem(3);
        cached.cached = true;
        // A click on grid position 2, with 2 also passed as the id.
        grid.performItemClick(null, 2, 2);
        // Called directly for an episode already marked cached, it must leave isDownloading false.
        ZZRequestManager.sharedManager().startDownload(activity, cached);
        assertTrue(free.isDownloading);
        assertFalse(cached.isDownloading);

        // pathForEpisode depends on the file existing: before createNewFile it gives the value
        // asserted here, and afterwards the storage path.
        assertEquals("", ZZRequestManager.sharedManager().pathForEpisode(free));
        new File(path(free.episodeId)).createNewFile();
        assertEquals(path(free.episodeId), ZZRequestManager.sharedManager().pathForEpisode(free));
    }
}
