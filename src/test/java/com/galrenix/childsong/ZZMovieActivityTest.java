/*
 * Checks with Robolectric that the movie screen gives a media player the right video source,
 * starts it, and releases it when the screen is paused. setUp installs three hooks: every new
 * shadow player goes into a list, any source reports a 1000 ms duration with no preparation delay,
 * and an asset file descriptor becomes a string that names its offset. play builds the screen,
 * waits for the first player to start, and compares its source. One test reaches the screen
 * through a landing tile backed by a downloaded file, and the other builds the intent for a
 * bundled asset by hand.
 */
package com.galrenix.childsong;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import com.galrenix.childsong.android.R;
import com.galrenix.common.util.ZZFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.galrenix.LoopbackServer.waitFor;
import static com.galrenix.childsong.ZZLandingActivityTest.start;
import static com.galrenix.childsong.ZZLandingActivityTest.tiles;
import static com.galrenix.childsong.ZZLandingActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZZMovieActivityTest {

    /**
     * The create listener fills this in creation order, so index 0 is the first player the screen
     * made, and that is the one every check reads.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // With this transform a descriptor source equals DataSource.toDataSource("asset@" +
        // offset), which is how the asset test builds its expected value.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    /** Plays the intent's video, checks the source, and leaves the screen. */
    private void play(Intent intent, DataSource expected) {
        ActivityController<ZZMovieActivity> controller = Robolectric.buildActivity(ZZMovieActivity.class, intent).setup();
        // Reads the source only after the first player has reached STARTED.
        waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(expected, players.get(0).getDataSource());
        controller.pause();
        // END is the state a released player reaches, so pausing must release the player, not just
        // pause it.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void downloadedTilePlaysItsFile() throws Exception {
        String path = ZZFileUtil.getSourceBasePath() + "/1002.mp4";
        // The test expects the presence of 1002.mp4 under the source base path to make the first
        // tile play that file.
        write(new File(path), "video");
        ZZLandingActivity activity = start().get();
        // Robolectric records the intent from this click instead of launching it, and the next
        // line hands that intent to play.
        tiles(activity, 0).get(0).findViewById(R.id.episode_thumb).performClick();
        play(shadowOf(activity).getNextStartedActivity(), DataSource.toDataSource(path));
    }

    @Test
    public void bundledVideoPlaysFromAssets() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZZMovieActivity.class);
        intent.putExtra("filepath", "thumbs/1001.png");
        // useasset makes filepath an asset path rather than a file path.
        intent.putExtra("useasset", true);
        intent.putExtra("episodeId", "1001");
        // Opening the same asset here gives the start offset that the setUp transform writes into
        // the screen's source.
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("thumbs/1001.png");
        play(intent, DataSource.toDataSource("asset@" + afd.getStartOffset()));
    }
}
