/*
 * Plays one episode on a SurfaceView with a MediaPlayer that exists only between onResume and
 * onPause. Playback starts by itself once asynchronous preparation finishes. The surface callbacks
 * and onResume can arrive in either order. mHolder remembers the surface, so whichever of the two
 * comes second attaches the display.
 */
package com.galrenix.childsong;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galrenix.childsong.android.R;
import com.galrenix.common.ads.util.Log;

import java.io.IOException;

/**
 * Plays an episode: the file at the "filepath" extra, or, with "useasset", the asset of that name.
 */
public class ZZMovieActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Non-null only from onResume until onPause.
     */
    private MediaPlayer mPlayer;

    /**
     * The current surface, or null while there is none; it lets a player created after
     * surfaceCreated still get its display.
     */
    private SurfaceHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.movie_surface);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        String filepath = intent.getStringExtra("filepath");
        mPlayer = new MediaPlayer();
        try {
            if (intent.getBooleanExtra("useasset", false)) {
                // For an asset, the player reads a slice of the packed asset file, so the start
                // offset and length are passed along with the descriptor.
                AssetFileDescriptor afd = getAssets().openFd(filepath);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                mPlayer.setDataSource(filepath);
            }
            if (mHolder != null) {
                mPlayer.setDisplay(mHolder);
            }
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares without blocking the UI thread; the prepared listener set above starts
            // playback.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // On an IOException, only a log entry tagged with the episode id is written, and the
            // activity stays open with no playback.
            Log.e("Cannot play episode " + intent.getStringExtra("episodeId"), e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released on every pause, so coming back runs onResume again, builds a new
        // player and plays from the start.
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.release();
        mPlayer = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached before the surface goes away, and it is reattached by
        // surfaceCreated when a new surface appears.
        mHolder = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
