// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not served by any registry here) (type only: the
// MediaPlayer under SimpleExoPlayer opens the Uri itself).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }

    public DefaultDataSourceFactory(Context context, BandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
    }
}
