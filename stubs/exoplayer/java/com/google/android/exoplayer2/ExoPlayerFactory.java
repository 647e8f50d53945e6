// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not served by any registry here).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** The MediaPlayer underneath chooses the tracks itself, so the selector is not used. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
