// Stand-in for DKVideoPlayer 3.2 (com.dueeeke, not served by any registry here): the cover of a
// list row (thumbnail @id/thumb, play mark, loading), shown until the video plays.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class PrepareView extends FrameLayout implements IControlComponent {
    private final View mStartPlay;
    private final View mLoading;

    public PrepareView(Context context) {
        this(context, null);
    }

    public PrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layout = getResources().getIdentifier("dkplayer_layout_prepare_view", "layout", context.getPackageName());
        LayoutInflater.from(context).inflate(layout, this, true);
        mStartPlay = findViewById(getResources().getIdentifier("start_play", "id", context.getPackageName()));
        mLoading = findViewById(getResources().getIdentifier("loading", "id", context.getPackageName()));
    }

    @Override
    public void attach(VideoView videoView) {
        // the row's click starts the video; this view only shows the state
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_PREPARING:
                bringToFront();
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_IDLE:
                bringToFront();
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }
}
