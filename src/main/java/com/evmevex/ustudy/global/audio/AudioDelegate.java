/*
 * Plays either one audio file (a path or an asset name) or an indexed list of MP3 items through a
 * single Android MediaPlayer, and reports status to registered AudioStatusListener objects. Each
 * change of source goes through release followed by recreate, which builds a fresh player,
 * prepares it asynchronously and wires prepared, completion and error callbacks. The play mode
 * decides both the data source and how selectAudio moves the index, and a main-thread Handler
 * polls the position for onProgress while progress display is on. The player, index, last reported
 * position and listener list are shared by these callbacks and the public methods.
 */
package com.evmevex.ustudy.global.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放控制
 */
public class AudioDelegate extends Binder {
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private String mSingleMp3Path = null;
    private List<? extends MP3> mMp3List;
    private int mCurrentMp3Index = 0;
    /**
     * Last position sent through onProgress; -1 means nothing has been reported for the current
     * player yet, so the first poll always notifies.
     */
    private int mCurrentPosition = -1;
    private ArrayList<AudioStatusListener> mAudioStatusListeners = new ArrayList<>();
    private AudioPlayMode mPlayMode = AudioPlayMode.SINGLE;
    private boolean mIsShowProgress = false;

    public AudioDelegate(Context context) {
        this.mContext = context;
    }

    /**
     * Single modes need a non-empty path, and the other modes need a non-null, non-empty list; the
     * source not used by the mode is ignored, so a leftover list does not count in SINGLE mode.
     */
    private boolean hasMp3() {
        boolean hasSingleMp3 = (mPlayMode == AudioPlayMode.SINGLE || mPlayMode == AudioPlayMode.SINGLE_ASSERT) && !TextUtils.isEmpty(mSingleMp3Path);
        boolean hasMp3List = mPlayMode != AudioPlayMode.SINGLE && mPlayMode != AudioPlayMode.SINGLE_ASSERT && mMp3List != null && mMp3List.size() > 0;
        return hasSingleMp3 || hasMp3List;
    }

    public void setPlayMode(AudioPlayMode mPlayMode) {
        this.mPlayMode = mPlayMode;
    }

    public void setShowProgress(boolean isShowProgress) {
        this.mIsShowProgress = isShowProgress;
    }

    /**
     * Releases the old player before building a new one, because recreate does nothing while
     * mMediaPlayer is non-null; recreate(false) prepares without starting, yet onSelect still
     * fires when preparation ends.
     */
    public void setMp3Path(String mp3Path) {
        this.mSingleMp3Path = mp3Path;
        release();
        recreate(false);
    }

    /**
     * Only resets the index to 0 and drops the player; no new player is built here, so playAudio
     * has nothing to start until selectAudio, preAudio or nextAudio runs.
     */
    public void setMp3List(List<? extends MP3> mp3List) {
        this.mMp3List = mp3List;
        this.mCurrentMp3Index = 0;
        release();
    }

    public void addAudioStatusListener(AudioStatusListener statusListener) {
        mAudioStatusListeners.add(statusListener);//添加音频状态监听
    }

    public void removeAudioStatusListener(AudioStatusListener statusListener) {
        mAudioStatusListeners.remove(statusListener);//去除监听音频使用状态
    }

    public void clearAudioStatusListener() {
        mAudioStatusListeners.clear();//清空所有音频状态监听
    }

    public void playAudio() {
        // The first listener returning true from onPlayIntercepted vetoes playback, and the
        // listeners after it are not asked.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && hasMp3()) {//未在播放且有音频
            for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {//遍历监听
                if (audioStatusListener.onPlayIntercepted()) {//播放拦截处理
                    return;
                }
            }
            mMediaPlayer.start();//播放音频
            for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                audioStatusListener.onPlay();
            }
        }
    }

    public void stopAudio() {
        // Stopping releases the player rather than pausing it, so a later play needs a new player;
        // nothing happens if the player is already paused or finished.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            release();//释放资源
            for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                audioStatusListener.onStop();
            }
        }
    }

    public void preAudio() {
        selectAudio(mCurrentMp3Index - 1); //跳转到上一个文件
    }

    public void nextAudio() {
        selectAudio(mCurrentMp3Index + 1);//跳转到下一个文件
    }

    /**
     * In list modes a negative position is ignored; past the end, LIST ignores it and LOOP wraps
     * to 0, e.g. with 3 items at index 2, nextAudio gives position 3, so LIST returns and LOOP
     * plays index 0. In single modes the position is unused and the same source is rebuilt and
     * replayed.
     */
    public void selectAudio(int position) {
        if (mPlayMode != AudioPlayMode.SINGLE && mPlayMode != AudioPlayMode.SINGLE_ASSERT) {
            if (position < 0) {
                return;
            } else if (position >= mMp3List.size()) {
                if (mPlayMode == AudioPlayMode.LIST) {
                    return;
                } else if (mPlayMode == AudioPlayMode.LOOP) {
                    mCurrentMp3Index = 0;
                }
            } else {
                mCurrentMp3Index = position;
            }
        }
        resetAudio();
    }

    private void resetAudio() {
        release();
        recreate(true);//重新创建并自动播放当前音频
    }

    /**
     * Pending progress polls are removed here so the Handler does not read a released player.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();//释放音频资源
            mMediaPlayer = null;
            mProgressRefreshHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Skips when a player already exists or there is no source; callers release first when they
     * want a new source.
     */
    private void recreate(final boolean autoStart) {
        if (mMediaPlayer == null && hasMp3()) {
            mMediaPlayer = new MediaPlayer();//新建
            try {
                if (mPlayMode == AudioPlayMode.SINGLE) {
                    mMediaPlayer.setDataSource(mSingleMp3Path);
                } else if (mPlayMode == AudioPlayMode.SINGLE_ASSERT) {
                    AssetFileDescriptor fileDescriptor = mContext.getAssets().openFd(mSingleMp3Path);
                    mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());//以assets文件作为数据源
                    // setDataSource has already returned at this point, so the asset descriptor is
                    // closed right away.
                    fileDescriptor.close();
                } else {
                    mMediaPlayer.setDataSource(mMp3List.get(mCurrentMp3Index).getMp3FilePath());
                }
                mMediaPlayer.setLooping(false);//是否循环播放
                mMediaPlayer.prepareAsync();//准备异步
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//当你设置了一个在预处理完成时调用的回调函数，你就被通知了
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // onPrepared runs once preparation ends, so the start, the onSelect
                        // duration and the first poll all see a prepared player.
                        if (autoStart) {//自动开始
                            start();//开始播放
                        }
                        for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                            audioStatusListener.onSelect(mCurrentMp3Index, getMaxProgress());//选择音频
                        }
                        if (mIsShowProgress) {//是否显示进度
                            // Reset so the first poll reports even if the new player starts at the
                            // same position the old one last reported.
                            mCurrentPosition = -1;//当前游标位置
                            mProgressRefreshHandler.sendEmptyMessage(0);
                        }
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//如果你设置了一个在媒体音频播放完成时调用的监听函数，你将被通知
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                            audioStatusListener.onCompletion();
                        }
                        // In list modes completion chains to the next item; in LOOP, nextAudio
                        // wraps past the last item back to 0.
                        if (mPlayMode == AudioPlayMode.LIST || mPlayMode == AudioPlayMode.LOOP) {//列表和循环播放
                            nextAudio();//音频播放到下一个
                        }
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {//当Error的监听函数被设置时，你将被通知
                        Log.i("MediaPlayer:onError:", "what:" + what + "---extra:" + extra);
                        // Drops the failed player; the error is handled here so completion is not called.
                        release();
                        return true;
                    }
                });
            } catch (IOException e) {
                Log.e("audio", "文件路径出错");
                // The half-built player is released and cleared so a later call can try again.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    private void start() {
        if (mMediaPlayer != null && hasMp3()) {
            for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                if (audioStatusListener.onPlayIntercepted()) {
                    return;
                }
            }
            mMediaPlayer.start();
            for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                audioStatusListener.onPlay();//通知开始播放
            }
        }
    }

    public int getCurrentMp3Index() {
        return mCurrentMp3Index;
    }

    public MP3 getCurrentMp3() {
        return mMp3List.get(mCurrentMp3Index);
    }

    public int getMaxProgress() {
        return mMediaPlayer.getDuration();//音频文件长度
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();//获取当前音频进度
    }

    //进度刷新
    private Handler mProgressRefreshHandler = new Handler(Looper.getMainLooper()) {
        // Polls every 10 ms for as long as messages stay queued; only changed positions reach
        // listeners, and only release removes the queued message that ends the loop.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = getCurrentPosition();//获得音频进度
            if (position != mCurrentPosition) {
                mCurrentPosition = position;
                for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                    audioStatusListener.onProgress(position);//获取当前进度
                }
            }
            mProgressRefreshHandler.sendEmptyMessageDelayed(0, 10);
        }
    };
}
