// Stand-in for DKVideoPlayer 3.2 (com.dueeeke, not served by any registry here): the bottom bar
// with a play/pause button while a video plays or is paused.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class VodControlView extends FrameLayout implements IControlComponent {
    private final TextView mPlayButton;
    private VideoView mVideoView;

    public VodControlView(Context context) {
        super(context);
        setVisibility(GONE);
        mPlayButton = new TextView(context);
        mPlayButton.setTextColor(Color.WHITE);
        mPlayButton.setBackgroundColor(0x66000000);
        mPlayButton.setText("暂停");
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView == null) {
                    return;
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
    }

    @Override
    public void attach(VideoView videoView) {
        mVideoView = videoView;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // In this stub the bar stays visible as long as the video plays or is paused. DKPlayer's
        // bar also has a seek bar and times, and it hides together with the controller.
        boolean show = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED;
        setVisibility(show ? VISIBLE : GONE);
        mPlayButton.setText(playState == VideoView.STATE_PAUSED ? "播放" : "暂停");
    }
}
