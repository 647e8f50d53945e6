/*
 * Plays a single file, an asset or an indexed list of MP3 items through an ExoPlayer
 * SimpleExoPlayer, and reports status to registered AudioStatusListener objects. A change of
 * source goes through release then recreate, which builds a player and its event listener if none
 * exists and prepares an ExtractorMediaSource for the URI chosen by the play mode. Track, state
 * and error callbacks drive onSelect, completion and automatic advancing, while a main-thread
 * Handler polls the position for onProgress. selectAudio moves the index only within the window
 * set by setIndexWhenLoop, and an auto-started item's URI is also passed to TVManager.
 */
package com.evmevex.ustudy.global.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.evmevex.ustudy.global.Activity.TVManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放处理器(基于ExoPlayer2)
 */
public class AudioDelegate2 extends Binder {
    private SimpleExoPlayer mExoPlayer;
    private MediaSource mMediaSource;
    private String mSingleMp3Path = null;
    private List<? extends MP3> mMp3List;
    private int mCurrentMp3Index = 0;
    private int mCurrentPosition = -1;
    private Context mContext;
    private ArrayList<AudioStatusListener> mAudioStatusListeners = new ArrayList<>();
    private AudioPlayMode mPlayMode = AudioPlayMode.SINGLE;//播放模式
    private boolean mIsShowProgress = false;
    /**
     * Static, so it counts live players across all instances; it goes up when a player is built
     * and down in release, and it is only logged.
     */
    private static int sAllocCount;
    /**
     * -1 means unset; the getters below then fall back to the list's first and last index.
     */
    private int mFirstIndexWhenLoop = -1;
    private int mLastIndexWhenLoop = -1;

    public AudioDelegate2(Context context) {
        this.mContext = context;
    }

    private boolean hasMp3() {
        boolean hasSingleMp3 = (mPlayMode == AudioPlayMode.SINGLE || mPlayMode == AudioPlayMode.SINGLE_ASSERT) && !TextUtils.isEmpty(mSingleMp3Path);
        boolean hasMp3List = mPlayMode != AudioPlayMode.SINGLE && mPlayMode != AudioPlayMode.SINGLE_ASSERT && mMp3List != null && mMp3List.size() > 0;
        return hasSingleMp3 || hasMp3List;
    }

    /**
     * Both bounds are inclusive list indexes; they are stored as given, without comparing them to
     * the list size.
     */
    public void setIndexWhenLoop(int firstIndex, int lastIndex) {
        mFirstIndexWhenLoop = firstIndex;
        mLastIndexWhenLoop = lastIndex;
    }

    private int getFirstIndexWhenLoop() {
        return mFirstIndexWhenLoop < 0 ? 0 : mFirstIndexWhenLoop;
    }

    private int getLastIndexWhenLoop() {
        // Reads mMp3List, so a list must be set whenever the last bound is unset.
        return mLastIndexWhenLoop < 0 ? mMp3List.size() - 1 : mLastIndexWhenLoop;
    }

    public void setPlayMode(AudioPlayMode mPlayMode) {
        this.mPlayMode = mPlayMode;//播放模式
    }

    public void setShowProgress(boolean isShowProgress) {
        this.mIsShowProgress = isShowProgress;//是否显示播放条
    }

    /**
     * The caller chooses whether playback starts once prepared; releasing first means recreate
     * always builds a fresh player and listener.
     */
    public void setMp3Path(String mp3Path, boolean autoStart) {
        this.mSingleMp3Path = mp3Path;//音频文件路径
        release();//释放所有音频资源
        recreate(autoStart);
    }

    /**
     * Drops the player without building another, so nothing plays until selectAudio, preAudio or
     * nextAudio runs.
     */
    public void setMp3List(List<? extends MP3> mp3List) {
        this.mMp3List = mp3List;//音频列表
        this.mCurrentMp3Index = 0;
        release();//释放所有音频资源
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

    public void stopAudio() {
        // getPlayWhenReady stays true once playback is requested, even while buffering, so this
        // checks requested play rather than audible output; stopping releases the player.
        if (mExoPlayer != null && mExoPlayer.getPlayWhenReady()) {//播放音频
            release();//释放所有音频资源
            for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                audioStatusListener.onStop();//通知停止音频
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
     * Example with a window of 2 to 5: in LOOP, position 6 becomes 2 and position 1 becomes 5,
     * while LIST ignores both. Inside the window the index moves to the position, and single modes
     * ignore it and replay the same source.
     */
    public void selectAudio(int position) {
        if (mPlayMode != AudioPlayMode.SINGLE && mPlayMode != AudioPlayMode.SINGLE_ASSERT) {
            if (position < getFirstIndexWhenLoop()) {
                if (mPlayMode == AudioPlayMode.LIST) {
                    return;
                } else if (mPlayMode == AudioPlayMode.LOOP) {
                    mCurrentMp3Index = getLastIndexWhenLoop();
                }
            } else if (position > getLastIndexWhenLoop()) {
                if (mPlayMode == AudioPlayMode.LIST) {
                    return;
                } else if (mPlayMode == AudioPlayMode.LOOP) {
                    mCurrentMp3Index = getFirstIndexWhenLoop();
                }
            } else {
                mCurrentMp3Index = position;
            }
        }
        resetAudio();
    }

    private void resetAudio() {
        release();//释放资源
        recreate(true);//重新创建并自动播放当前音频
    }

    //释放音频资源
    public void release() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();//停止音频
            mExoPlayer.release();//释放资源
            mExoPlayer = null;//音频为空
            // Removing queued polls stops the progress loop before the player is nulled.
            mProgressRefreshHandler.removeCallbacksAndMessages(null);
            Log.e("释放音频资源:", "----->" + (--sAllocCount));
        }
    }

    //音频重新(使用)创建
    private void recreate(final boolean autoStart) {
        if (!hasMp3())//没有音频文件
        {
            return;//直接跳出函数
        }
        // An existing player is reused along with its listener, and only the media source below is
        // replaced.
        if (mExoPlayer == null) {
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();//带宽测量
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);//跟踪选择
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);//轨道选择器
            mExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
            Log.e("初始化音频资源:", "----->" + (++sAllocCount));
            mExoPlayer.addListener(new AudioEventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {//映射更新
                    long duration = mExoPlayer.getDuration();//播放文件时长
                    // duration > 0 filters out an unknown duration, so onSelect fires only with a
                    // real length, and isLoading limits it to track changes seen while loading.
                    if (mExoPlayer.isLoading() && duration > 0) {
                        for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                            audioStatusListener.onSelect(mCurrentMp3Index, (int) duration);
                        }
                        if (mIsShowProgress) {
                            mCurrentPosition = -1;
                            mProgressRefreshHandler.sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {//播放准备改变状态
                    // STATE_ENDED while playWhenReady is set marks the end of an item; in LOOP,
                    // nextAudio then wraps from the last window index to the first.
                    if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                        for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                            audioStatusListener.onCompletion();
                        }
                        if (mPlayMode == AudioPlayMode.LIST || mPlayMode == AudioPlayMode.LOOP) {
                            nextAudio();//播放文件跳转下一个
                        }
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {//播放失败
                    // Drops the failed player and reports the stop, without rebuilding the same item.
                    release();
                    for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                        audioStatusListener.onStop();
                    }
                }
            });

        }
        Uri uri;
        if (mPlayMode == AudioPlayMode.SINGLE) {
            uri = Uri.parse(mSingleMp3Path);//获取音频文件播放路径
        } else if (mPlayMode == AudioPlayMode.SINGLE_ASSERT) {
            uri = Uri.parse("file:///android_asset/" + mSingleMp3Path);
        } else {
            uri = Uri.parse(mMp3List.get(mCurrentMp3Index).getMp3FilePath());
        }
        // The null handler and null listener attach no separate load listener, so errors reach
        // this class only through onPlayerError.
        mMediaSource = new ExtractorMediaSource(uri,
                new DefaultDataSourceFactory(mContext, "audio-client"), new DefaultExtractorsFactory(), null, null);//默认数据源设施
        // prepare works asynchronously, and the setPlayWhenReady call in start makes playback
        // begin once enough is buffered.
        mExoPlayer.prepare(mMediaSource);
        if (autoStart) {
            start();
            // Only on auto-start is the same URI string sent to TVManager.playOnTV, with 101
            // passed as given.
            new TVManager(mContext).playOnTV(uri.toString(), 101);
        }

    }

    //开始
    private void start() {
        // The first listener whose onPlayIntercepted returns true cancels the start and skips
        // every onPlay call.
        if (mExoPlayer != null && hasMp3()) {
            for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                if (audioStatusListener.onPlayIntercepted()) {
                    return;
                }
            }
            mExoPlayer.setPlayWhenReady(true);
            for (AudioStatusListener audioStatusListener : mAudioStatusListeners) {
                audioStatusListener.onPlay();
            }
        }
    }

    //获取音频播放文件位置
    public int getCurrentMp3Index() {
        return mCurrentMp3Index;
    }

    //获取当前音频
    public MP3 getCurrentMp3() {
        return mMp3List.get(mCurrentMp3Index);//获取当前音频
    }

    //最大进度
    public int getMaxProgress() {
        // Duration in milliseconds, narrowed from long to int.
        return (int) mExoPlayer.getDuration();//音频文件长度
    }

    //获取当前音频进度
    public int getCurrentPosition() {
        int position = (int) mExoPlayer.getCurrentPosition();
        // Zero or negative positions read as 0, so the first poll after mCurrentPosition is set to
        // -1 still reports.
        return position <= 0 ? 0 : position;
    }

    //音频播放进度
    private Handler mProgressRefreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = getCurrentPosition();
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
