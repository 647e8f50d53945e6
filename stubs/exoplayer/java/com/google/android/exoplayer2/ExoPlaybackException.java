// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not served by any registry here).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
