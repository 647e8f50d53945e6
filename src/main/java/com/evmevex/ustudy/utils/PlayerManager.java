package com.evmevex.ustudy.utils;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.evmevex.ustudy.YyxxApplication;

/**
 * Holds one shared SimpleExoPlayer for the whole app, created lazily through getInstance.
 * getInstance takes no lock, so calls are expected to come from one thread.
 */
public class PlayerManager {
    private static PlayerManager instance;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private SimpleExoPlayer player;
    protected Renderer[] renderers;
    private DefaultTrackSelector trackSelector;

    private int audioRendererCount;

    private boolean startWhenReady;

    private PlayerManager() {
        // The field is always null in a fresh instance, so every construction builds the player
        // here.
        if(player == null) {
            Log.e("Player","init");
            initializePlayer();
        }
    }

    public static PlayerManager getInstance() {
        if(instance == null)
            instance = new PlayerManager();
        return instance;
    }

    /**
     * Needs a live player, because this method does not rebuild one after releasePlayer.
     * STATE_READY only means media is buffered. A paused but buffered player also reports true.
     */
    public boolean isPlaying() {
        return player.getPlaybackState()==ExoPlayer.STATE_READY;
    }

    /**
     * Track selection uses its own new bandwidth meter rather than BANDWIDTH_METER.
     */
    private void initializePlayer() {
        Log.e("Player","initializePlayer");
        // 1. Create a default TrackSelector
        DefaultBandwidthMeter meter =
                new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(meter);
        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        player =
                ExoPlayerFactory.newSimpleInstance(YyxxApplication.getInstance(), trackSelector);

        new LoadControl() {
            @Override
            public void onPrepared() {
                Log.e(TAG,"onPrepared");
            }

            @Override
            public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.e(TAG,"onTracksSelected");
            }

            @Override
            public void onStopped() {
                Log.e(TAG,"onStopped");
            }

            @Override
            public void onReleased() {
                Log.e(TAG,"onReleased");
            }

            @Override
            public Allocator getAllocator() {
                Log.e(TAG,"onReleased");
                return null;
            }

            @Override
            public boolean shouldStartPlayback(long bufferedDurationUs, boolean rebuffering) {
                Log.e(TAG,"shouldStartPlayback");
                return false;
            }

            @Override
            public boolean shouldContinueLoading(long bufferedDurationUs) {
                return false;
            }
        };

        // Because of this listener, playback starts by itself once prepared media reaches
        // STATE_READY. Only the first READY after prepare does this, so a later pause() holds.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.e("Player","onTimelineChanged ");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                Log.e("Player","onTracksChanged "+trackGroups.toString()+", "+trackSelections.toString());
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

                Log.e("Player","onLoadingChanged = "+isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                Log.e("Player", "onPlayerStateChanged playWhenReady="+playWhenReady+" playbackState="+playbackState);
                // Sets playWhenReady to true on the first entry into READY after prepare.
                if(playbackState==ExoPlayer.STATE_READY && startWhenReady) { //start playing
                    startWhenReady = false;
                    play();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("Player", "ExoPlaybackException");
                error.printStackTrace();
            }

            @Override
            public void onPositionDiscontinuity() {
                Log.e("Player", "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.e("Player", "onPlaybackParametersChanged");
            }
        });

    }

    /**
     * Clearing the fields lets pause, prepare, play, stop, getDuration and getCurrentPosition
     * build a fresh player, with its listener, on their next call.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    public void pause() {
        if (player == null) initializePlayer();
        startWhenReady = false;
        player.setPlayWhenReady(false);
    }

    /**
     * Replaces whatever source was loaded before. Playback then starts automatically when the
     * player becomes ready.
     */
    public void prepare(Uri uri) {
        if (player==null) initializePlayer();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource
                (uri, YyxxApplication.getInstance().buildDataSourceFactory(null), new DefaultExtractorsFactory(), null, null);
        startWhenReady = true;
        player.prepare(mediaSource);
    }

    public void play() {
        if (player==null) initializePlayer();
        player.setPlayWhenReady(true);
    }

    public void stop() {
        if (player==null) initializePlayer();
        player.stop();
    }

    /**
     * The duration can be unknown until the timeline of the prepared source is available.
     */
    public long getDuration() {
        if (player==null) initializePlayer();
        return player.getDuration();
    }

    public long getCurrentPosition() {
        if (player==null) initializePlayer();
        return player.getCurrentPosition();
    }

    private String TAG="ExoPlayerManager";
}
