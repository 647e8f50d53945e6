// Stand-in for DKVideoPlayer 3.2 (com.dueeeke, not served by any registry here): the players kept by tag.
package com.dueeeke.videoplayer.player;

import java.util.HashMap;

public class VideoViewManager {
    private static final VideoViewManager sInstance = new VideoViewManager();
    private final HashMap<String, VideoView> mVideoViews = new HashMap<>();

    private VideoViewManager() {
    }

    public static VideoViewManager instance() {
        return sInstance;
    }

    /** An earlier player under the same tag is released first. */
    public void add(VideoView videoView, String tag) {
        VideoView old = mVideoViews.get(tag);
        if (old != null) {
            old.release();
        }
        mVideoViews.put(tag, videoView);
    }
}
