// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not served by any registry here) (type only).
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
