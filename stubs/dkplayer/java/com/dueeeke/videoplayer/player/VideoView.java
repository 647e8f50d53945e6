// Stand-in for DKVideoPlayer 3.2 (com.dueeeke, not served by any registry here): a FrameLayout
// holding an android.widget.VideoView and the controller; state changes go to the listener and the controller.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

public class VideoView<P> extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnStateChangeListener {
        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    private final android.widget.VideoView mPlayer;
    private BaseVideoController mVideoController;
    private OnStateChangeListener mOnStateChangeListener;
    private String mUrl;
    private int mCurrentPlayState = STATE_IDLE;
    private boolean mIsFullScreen;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Playback goes through android.widget.VideoView and the type parameter P is unused here,
        // unlike DKPlayer, whose VideoView plays through a player made by its player factory.
        mPlayer = new android.widget.VideoView(context);
        addView(mPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer.start();
                // The state goes from preparing straight to playing in this stub, while DKPlayer
                // reports STATE_PREPARED in between, a state that has no constant here.
                setPlayState(STATE_PLAYING);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(STATE_PLAYBACK_COMPLETED);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setPlayState(STATE_ERROR);
                return true;
            }
        });
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setVideoController(BaseVideoController mediaController) {
        if (mVideoController != null) {
            removeView(mVideoController);
        }
        mVideoController = mediaController;
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            addView(mediaController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    /** Opens the url from the start when idle, else resumes a paused video. */
    public void start() {
        if (mCurrentPlayState == STATE_IDLE) {
            replay(true);
        } else if (mCurrentPlayState == STATE_PAUSED) {
            mPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (mCurrentPlayState == STATE_PLAYING) {
            mPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public boolean isPlaying() {
        return mCurrentPlayState == STATE_PLAYING;
    }

    /** Opens the url again, from the start when resetPosition. */
    public void replay(boolean resetPosition) {
        if (mUrl == null) {
            return;
        }
        int position = resetPosition ? 0 : mPlayer.getCurrentPosition();
        setPlayState(STATE_PREPARING);
        mPlayer.setVideoURI(Uri.parse(mUrl));
        if (position > 0) {
            mPlayer.seekTo(position);
        }
    }

    public void release() {
        if (mCurrentPlayState != STATE_IDLE) {
            mPlayer.stopPlayback();
            setPlayState(STATE_IDLE);
        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * This stub only clears the flag, and nothing here ever sets it, so isFullScreen stays false;
     * DKPlayer's stopFullScreen also moves the player out of the window's decor view and back into
     * its container.
     */
    public void stopFullScreen() {
        mIsFullScreen = false;
    }

    private void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onPlayStateChanged(playState);
        }
    }
}
