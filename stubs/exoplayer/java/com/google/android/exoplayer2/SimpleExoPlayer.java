// Stand-in for ExoPlayer r2.4 (com.google.android.exoplayer2, not served by any registry here): the player over
// android.media.MediaPlayer, playing the Uri of the prepared source and telling its listeners of state changes.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    /** ExoPlayer's C.TIME_UNSET: the duration is not known yet. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mMediaPlayer;
    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private boolean mIsLoading;
    private boolean mPrepared;

    /**
     * The track selector given to the factory is dropped, and there are no renderers or load
     * control; android.media.MediaPlayer does all the playback, unlike ExoPlayer's
     * SimpleExoPlayer.
     */
    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        // Any MediaSource other than ExtractorMediaSource fails this cast with a
        // ClassCastException, while ExoPlayer's prepare accepts every kind of MediaSource.
        Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mMediaPlayer) {
                    return;
                }
                mPrepared = true;
                // Tracks are reported as empty arrays and onTimelineChanged is never called in
                // this stub; ExoPlayer reports the selected tracks and the source's timeline to
                // its listeners.
                for (EventListener listener : mListeners) {
                    listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                }
                setLoading(false);
                if (mPlayWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mMediaPlayer) {
                    setPlaybackState(STATE_ENDED);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mMediaPlayer) {
                    fail(new IOException("MediaPlayer error " + what + "/" + extra));
                }
                return true;
            }
        });
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
        try {
            // asset clips (file:///android_asset/...) are handed over as every other Uri is
            mediaPlayer.setDataSource(mContext, uri);
            mediaPlayer.prepareAsync();
        } catch (final IOException | RuntimeException e) {
            // reported later, on the looper, as ExoPlayer reports its errors
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer == mMediaPlayer) {
                        fail(e);
                    }
                }
            });
        }
    }

    private void fail(Exception cause) {
        releaseMediaPlayer();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (EventListener listener : mListeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mPrepared && mPlaybackState == STATE_READY) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return mPlaybackState;
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        mListeners.clear();
    }

    @Override
    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    private void setLoading(boolean isLoading) {
        if (mIsLoading != isLoading) {
            mIsLoading = isLoading;
            for (EventListener listener : mListeners) {
                listener.onLoadingChanged(isLoading);
            }
        }
    }

    private void setPlaybackState(int playbackState) {
        if (mPlaybackState != playbackState) {
            mPlaybackState = playbackState;
            for (EventListener listener : mListeners) {
                listener.onPlayerStateChanged(mPlayWhenReady, playbackState);
            }
        }
    }
}
