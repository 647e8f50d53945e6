// Stand-in for DKVideoPlayer 3.2 (com.dueeeke, not served by any registry here): shown when the
// video fails; a tap tries again.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class ErrorView extends LinearLayout implements IControlComponent {
    private VideoView mVideoView;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        TextView message = new TextView(context);
        message.setText("视频播放异常");
        message.setTextColor(Color.WHITE);
        addView(message);
        TextView retry = new TextView(context);
        retry.setText("点此重试");
        retry.setTextColor(Color.WHITE);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (mVideoView != null) {
                    mVideoView.replay(false);
                }
            }
        });
        addView(retry);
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
        // Here any state other than an error hides this view, while the library's ErrorView hides
        // it only on STATE_IDLE and leaves it as it is on other states.
        setVisibility(playState == VideoView.STATE_ERROR ? VISIBLE : GONE);
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
        }
    }
}
