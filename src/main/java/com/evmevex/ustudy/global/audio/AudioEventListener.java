/*
 * Gives empty bodies for every ExoPlayer.EventListener callback, so a listener such as the
 * anonymous one in AudioDelegate2 can override only the callbacks it needs.
 */
package com.evmevex.ustudy.global.audio;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class AudioEventListener implements ExoPlayer.EventListener {

    public AudioEventListener() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Stays a no-op here; AudioDelegate2 overrides it along with onTracksChanged and
     * onPlayerError, while the timeline, loading, discontinuity and parameter callbacks stay empty
     * there.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }
}
