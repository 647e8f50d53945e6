// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not served by any registry here).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;

public interface LoadControl {
    void onPrepared();

    void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

    void onStopped();

    void onReleased();

    Allocator getAllocator();

    boolean shouldStartPlayback(long bufferedDurationUs, boolean rebuffering);

    boolean shouldContinueLoading(long bufferedDurationUs);
}
