/*
 * Robolectric tests of the landing screen, driven through its views; the static helpers are reused
 * by DownloadTest. start sets up the activity and waits until the page label is filled, because
 * the catalogue loads asynchronously. chooseCategory clicks a playlist row, and grid, tiles and
 * state read the pager's pages by building fresh tile views from each grid's adapter. The bundled
 * catalogue gives three categories, and category 1 spreads over two pages of 4 and 2 tiles. Files
 * written to the storage folder act as downloads or a refreshed catalogue.
 */
package com.galrenix.childsong;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galrenix.childsong.android.R;
import com.galrenix.common.ads.util.Log;
import com.galrenix.common.util.ZZFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.galrenix.LoopbackServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZZLandingActivityTest {

    /** Starts the landing screen and waits until its catalogue is shown. */
    static ActivityController<ZZLandingActivity> start() {
        // setup runs create, start, resume and visible, so work started in onResume has already
        // begun.
        ActivityController<ZZLandingActivity> controller = Robolectric.buildActivity(ZZLandingActivity.class).setup();
        final TextView page = controller.get().findViewById(R.id.pageTextView);
        // An empty page label means the catalogue is not shown yet; waitFor pumps the main looper
        // until it is.
        waitFor(() -> page.length() > 0);
        return controller;
    }

    static String text(ZZLandingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void chooseCategory(ZZLandingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.playlistView);
        // Clicks with a null view, passing the position as both position and id.
        list.performItemClick(null, position, position);
        // A condition that always holds makes waitFor do exactly one looper pass, running whatever
        // the click posted.
        waitFor(() -> true);
    }

    /** The tile views of the grid on the given page of the shown category. */
    static ZZGridView grid(ZZLandingActivity activity, int page) {
        ZZViewPager pager = activity.findViewById(R.id.episode_Viewpager);
        // Indexes the pager's attached children, which these tests take to be the pages in order.
        return (ZZGridView) pager.getChildAt(page);
    }

    static List<View> tiles(ZZLandingActivity activity, int page) {
        ZZGridView grid = grid(activity, page);
        List<View> tiles = new ArrayList<View>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing null for the recycled view builds a new tile on each call, so its state
            // reflects the episode at that moment.
            tiles.add(grid.getAdapter().getView(i, null, grid));
        }
        return tiles;
    }

    static String state(View tile) {
        return ((TextView) tile.findViewById(R.id.episode_state)).getText().toString();
    }

    static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void startShowsCatalogue() {
        ZZLandingActivity activity = start().get();
        // The latest dialog is the loading dialog, which must be dismissed once the catalogue is
        // shown.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        ListView list = activity.findViewById(R.id.playlistView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("经典儿歌", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // Before a category is chosen, the pager has no pages, so the label reads page 1 of 0.
        assertEquals(0, ((ZZViewPager) activity.findViewById(R.id.episode_Viewpager)).getAdapter().getCount());
        assertEquals("第1/0页", text(activity, R.id.pageTextView));
        // The regex checks only that text exists on both sides of the slash after the label's
        // prefix.
        assertTrue(text(activity, R.id.memoryTextView).matches("内存使用情况：.+/.+"));
    }

    @Test
    public void choosingCategoryShowsItsPagesAndHighlightsRow() {
        ZZLandingActivity activity = start().get();
        chooseCategory(activity, 1);
        // Category 1 has six episodes, shown as four tiles on the first page and two on the
        // second.
        assertEquals("第1/2页", text(activity, R.id.pageTextView));
        assertEquals(4, tiles(activity, 0).size());
        assertEquals(2, tiles(activity, 1).size());
        ListView list = activity.findViewById(R.id.playlistView);
        // The selected row gets a GradientDrawable from the selected drawables. Row 0 uses
        // mColors[0 % n], the first colour, which must resolve to kidPurple.
        assertTrue(list.getAdapter().getView(1, null, list).getBackground() instanceof GradientDrawable);
        ColorDrawable other = (ColorDrawable) list.getAdapter().getView(0, null, list).getBackground();
        assertEquals(activity.getResources().getColor(com.galrenix.common.R.color.kidPurple), other.getColor());
    }

    @Test
    public void pageButtonsAndSwipeChangePage() {
        ZZLandingActivity activity = start().get();
        ZZViewPager pager = activity.findViewById(R.id.episode_Viewpager);
        Button previous = activity.findViewById(R.id.previouspageButton);
        Button next = activity.findViewById(R.id.nextpageButton);
        chooseCategory(activity, 1);
        // On the first page, previous is disabled and next is enabled; on the last page it is the
        // reverse.
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals("第2/2页", text(activity, R.id.pageTextView));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());

        previous.performClick();
        assertEquals("第1/2页", text(activity, R.id.pageTextView));
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        // setCurrentItem acts as a swipe: the label and buttons follow page changes from any
        // source, not just the buttons.
        pager.setCurrentItem(1);
        assertEquals("第2/2页", text(activity, R.id.pageTextView));
        assertFalse(next.isEnabled());

        // Changing category returns to page 1, and a single page disables both buttons.
        chooseCategory(activity, 2);
        assertEquals("第1/1页", text(activity, R.id.pageTextView));
        assertFalse(previous.isEnabled());
        assertFalse(next.isEnabled());
    }

    @Test
    public void tilesShowThumbnailAndState() throws IOException {
        // A 1002.mp4 file in the storage folder, found by the scan at start, marks episode 1002,
        // the second tile, as downloaded; only the name matters, not the content.
        write(new File(ZZFileUtil.getSourceBasePath(), "1002.mp4"), "video");
        ZZLandingActivity activity = start().get();
        chooseCategory(activity, 1);
        List<View> tiles = tiles(activity, 0);
        ImageButton thumb = tiles.get(0).findViewById(R.id.episode_thumb);
        // The thumbnail must have been decoded from assets into a bitmap.
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
        assertEquals("免费下载", state(tiles.get(0)));
        assertEquals("已下载", state(tiles.get(1)));
    }

    @Test
    public void downloadsCategoryListsCachedEpisodesUntilTheyAreGone() throws IOException {
        File video = new File(ZZFileUtil.getSourceBasePath(), "1003.mp4");
        write(video, "video");
        ActivityController<ZZLandingActivity> controller = start();
        ZZLandingActivity activity = controller.get();
        // With no category chosen, the screen shows category 0, which lists the one downloaded
        // episode on one page.
        assertEquals("第1/1页", text(activity, R.id.pageTextView));
        assertEquals("已下载", state(tiles(activity, 0).get(0)));

        video.delete();
        // Pause and resume run the rescan: the deleted file drops out, and choosing category 0
        // again shows zero pages.
        controller.pause().resume();
        chooseCategory(activity, 0);
        assertEquals("第1/0页", text(activity, R.id.pageTextView));
    }

    @Test
    public void refreshedCatalogueIsReadAndBrokenOneFallsBack() throws IOException {
        File refreshed = new File(ZZFileUtil.getSourceBasePath(), GalreNixSongUtil.JSON_FILE_NAME);
        // A catalogue in the storage folder is read in place of the bundled one.
        write(refreshed, "{\"info\":{\"3001\":{\"video\":\"http://songs-video.example/3001.mp4\"}},"
                + "\"data\":[{\"name\":\"我的下载\",\"episodes\":[]},{\"name\":\"新儿歌\",\"episodes\":[\"3001\"]}]}");
        ZZLandingActivity activity = start().get();
        ListView list = activity.findViewById(R.id.playlistView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("新儿歌", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Truncated JSON can't be parsed, so the next start falls back to the bundled catalogue's
        // three categories.
        write(refreshed, "{\"info\":");
        activity = start().get();
        list = activity.findViewById(R.id.playlistView);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void backTwiceExitsAndMenuInflates() {
        ZZLandingActivity activity = start().get();
        // RoboMenu gives the activity a menu to inflate into; true means the menu is to be shown.
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        // The first back press only shows a toast and leaves the activity running; a second press
        // right after finishes it.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashHandlerLogsAndHandsOn() throws InterruptedException {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is installed first, so the init run during start takes it as the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            start();
            RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            // The thread dies with an uncaught exception, which goes to the default handler now
            // installed.
            thread.start();
            thread.join();
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            // The first log entry under Log.TAG must hold the same throwable, showing the
            // exception was logged as well as handed on.
            assertSame(crash, ShadowLog.getLogsForTag(Log.TAG).get(0).throwable);
        } finally {
            // Restores the JVM-wide handler, so later tests in the same process don't go through
            // CrashHandler or the recording lambda.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
