// Stand-in for DKVideoPlayer 3.2 (com.dueeeke, not served by any registry here): a view of the
// controller that is told of the player's state.
package com.dueeeke.videoplayer.controller;

import android.view.View;

import com.dueeeke.videoplayer.player.VideoView;

public interface IControlComponent {
    void attach(VideoView videoView);

    View getView();

    void onPlayStateChanged(int playState);
}
