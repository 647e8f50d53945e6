/*
 * Wraps one shared Android MediaPlayer behind a lazily created singleton. Its prepare, playback
 * and query methods do nothing, or return false or zero, while the player is null. A caller
 * prepares a source, either a path or URL asynchronously or a file-descriptor slice synchronously,
 * and then calls start. The listeners that resetMediaPlayer installs pass the prepared event to a
 * one-shot OnUrlPrepareListener, and the completion event to OnCompletedListener together with the
 * stored from value. release frees the native player and clears both callbacks, and the next
 * prepare builds a fresh player.
 */
package com.evmevex.ustudy.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;

public class MediaPlayerManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object.
     */
    private static volatile MediaPlayerManager instance = null;
    /**
     * This field is static and every getInstance call rewrites it, so all log lines from the
     * shared instance carry the name passed by the most recent caller.
     */
    private static String TAG = "MediaPlayerManager";
    private MediaPlayer mMediaPlayer;

    private OnCompletedListener onCompletedListener;//媒体播放完成时回调
    private OnUrlPrepareListener urlPrepareListener;//在线音频准备完成时回调
    /**
     * Tag supplied by the caller and stored with the completion listener; onComplete hands it back
     * unchanged, so a shared callback can tell which caller registered it.
     */
    private int from;

    /**
     * Only the first call creates the instance, and name only changes TAG. For example,
     * getInstance("A") followed by getInstance("B") returns the same object, which then logs as
     * MediaPlayerManagerB.
     */
    public static MediaPlayerManager getInstance(String name) {
        if (instance == null) {
            synchronized (MediaPlayerManager.class) {
                if (instance == null) {
                    instance = new MediaPlayerManager();
                }
            }
        }
        TAG = "MediaPlayerManager" + name;
        return instance;
    }

    public MediaPlayerManager() {
        resetMediaPlayer();
    }

    public OnUrlPrepareListener getUrlPrepareListener() {
        return urlPrepareListener;
    }

    public void setUrlPrepareListener(OnUrlPrepareListener urlPrepareListener) {
        this.urlPrepareListener = urlPrepareListener;
    }

    public OnCompletedListener getOnCompletedListener() {
        return onCompletedListener;
    }

    /**
     * Only one listener is kept, so a later call replaces both the listener and its from value.
     */
    public void setOnCompletedListener(OnCompletedListener onCompletedListener, int from) {
        this.onCompletedListener = onCompletedListener;
        this.from = from;
    }

    public void prepare(String audio) throws Exception {
        if (mMediaPlayer == null)
            resetMediaPlayer();
        // reset puts the player back into the idle state, which makes setDataSource legal even
        // when the player was already prepared or playing.
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(audio);
        // Returns at once and reports readiness through onPreparedListener, so start should wait
        // for the OnUrlPrepareListener callback.
        mMediaPlayer.prepareAsync();
    }

    public void prepare(FileDescriptor fileDescriptor, long offset, long length) throws Exception {
        if (mMediaPlayer == null)
            resetMediaPlayer();
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(fileDescriptor, offset, length);
        // Blocks until the player is prepared, so start can be called as soon as this returns.
        mMediaPlayer.prepare();
    }

    /**
     * Creates a new player and attaches the four internal listeners without releasing the previous
     * reference; onError releases the old player before it calls this.
     */
    public void resetMediaPlayer() {
        mMediaPlayer = null;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnErrorListener(onErrorListener);
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        mMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
    }

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, "error:" + what);
            // Only MEDIA_ERROR_UNKNOWN tears down and rebuilds the player; every other error code
            // is just logged and the player is left as it is.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                mp.stop();
                mp.reset();
                mp.release();
                resetMediaPlayer();
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener for it.
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.e(TAG, "onPrepared");
            if (urlPrepareListener != null) {
                urlPrepareListener.onPrepared(mp);
                // The listener is cleared after one call, so each asynchronous prepare needs it
                // set again first.
                urlPrepareListener = null;
            }
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e(TAG, "onCompletion thread:" + Thread.currentThread().getName());
            if (onCompletedListener != null) {
                onCompletedListener.onComplete(mp, from);
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.e(TAG, "onBufferingUpdate : percent=" + percent);
        }
    };

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            // TODO: 添加是否需要循环播放的音频
            mMediaPlayer.setLooping(false);
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getCurrentPosition();
        return 0;
    }

    public void release() {
        Log.e(TAG, "release");
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            onCompletedListener = null;
            urlPrepareListener = null;
            // The player is left null rather than rebuilt. The null check in prepare creates a new
            // one on next use, and until then the playback methods do nothing.
            mMediaPlayer = null;
        } else
            resetMediaPlayer();
    }


    public interface OnCompletedListener {
        void onComplete(MediaPlayer mp, int from);
    }

    public interface OnUrlPrepareListener {
        void onPrepared(MediaPlayer mp);
    }

}
