// Stand-in for DKVideoPlayer 3.2 (com.dueeeke, not served by any registry here): the layer over
// the video that holds the control components and passes them the player and its state.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseVideoController extends FrameLayout {
    private final LinkedHashMap<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();
    private VideoView mVideoView;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaPlayer(VideoView videoView) {
        mVideoView = videoView;
        for (IControlComponent component : mControlComponents.keySet()) {
            component.attach(videoView);
        }
    }

    public void addControlComponent(IControlComponent... component) {
        for (IControlComponent item : component) {
            addControlComponent(item, false);
        }
    }

    /** A private component lives elsewhere (e.g. in a list row): it is told the state but not added here. */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mControlComponents.put(component, isPrivate);
        if (mVideoView != null) {
            component.attach(mVideoView);
        }
        if (!isPrivate && component.getView().getParent() == null) {
            addView(component.getView(), 0);
        }
    }

    public void setEnableOrientation(boolean enableOrientation) {
        // no orientation sensor here: the player stays in its row
    }

    public void setPlayState(int playState) {
        for (Map.Entry<IControlComponent, Boolean> entry : mControlComponents.entrySet()) {
            entry.getKey().onPlayStateChanged(playState);
        }
        if (playState == VideoView.STATE_IDLE) {
            // as in DKPlayer, the private components (the row's PrepareView) go with the played row
            for (java.util.Iterator<Map.Entry<IControlComponent, Boolean>> it = mControlComponents.entrySet().iterator(); it.hasNext(); ) {
                if (it.next().getValue()) {
                    it.remove();
                }
            }
        }
    }
}
