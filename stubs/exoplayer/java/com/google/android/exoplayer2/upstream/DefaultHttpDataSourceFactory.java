// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not served by any registry here) (type only: the
// MediaPlayer under SimpleExoPlayer opens the Uri itself).
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, BandwidthMeter listener) {
    }
}
