/*
 * Wires the walkman control views to the audio presenter and mirrors playback state back into
 * them. Each view is passed in through its setter, and init must come after all of them because
 * initViews attaches listeners to the mode, next, previous, start and seek-bar views. Clicks call
 * the audio presenter directly. Outside callers push play state and progress back in through
 * setIsPlay, setSeekBarProgress and setPlayIconImage. The seek bar indexes tracks, not time, and
 * the labels show one-based positions.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.utils.ToastUtil;

/**
 * 控制器逻辑类
 */
public class FragmentCnWalkmanControlPresenter {

    private static final String TAG = "EnWalkmanControl";

    private Activity mActivity;
    private ImageView mBtnMode;
    private FragmentCnWalkmanAudioPresenter mAudioPresenter;
    private ImageView mIvStart;
    private ImageView mIvPrevious;
    private ImageView mIvNext;
    private SeekBar mSbSeekBar;
    private TextView mTvProgress;
    private TextView mTvMax;
    /**
     * Changed only through setIsPlay, so the start button's toggle depends on the caller keeping
     * it current.
     */
    private boolean mIsPlay = false;
    /**
     * Starts true to match the audio presenter's default, and each toggle passes the new value to
     * it.
     */
    private boolean mIsListLoop = true; //是否为列表循环

    public FragmentCnWalkmanControlPresenter(Activity activity, FragmentCnWalkmanAudioPresenter audioPresenter) {
        this.mActivity = activity;
        this.mAudioPresenter = audioPresenter;

    }

    public void setBtnMode(ImageView btnMode) {
        this.mBtnMode = btnMode;
    }

    public void setIvStart(ImageView ivStart) {
        this.mIvStart = ivStart;
    }

    public void setIvPrevious(ImageView ivPrevious) {
        this.mIvPrevious = ivPrevious;
    }

    public void setIvNext(ImageView ivNext) {
        this.mIvNext = ivNext;
    }

    public void setSbSeekBar(SeekBar sbSeekBar) {
        this.mSbSeekBar = sbSeekBar;
    }

    public void setTvProgress(TextView tvProgress) {
        this.mTvProgress = tvProgress;
    }

    public void setTvMax(TextView tvMax) {
        this.mTvMax = tvMax;
    }

    /**
     * Every view setter must have been called first, or attaching the listeners fails on a null
     * view.
     */
    public void init() {
        initViews();
    }

    private void initViews() {

        // 切换语音播放模式(顺序/循环)
        mBtnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMode();
            }
        });

        // 语音播放下一个
        mIvNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAudioPresenter.playNext();
            }
        });

        // 语音播放上一个
        mIvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudioPresenter.playPrevious();
            }
        });

        // 播放/暂停
        mIvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPlay) {
                    mAudioPresenter.stop();
                } else {
                    // Goes through the public start, which also reapplies the unit loop bounds in
                    // single-unit mode.
                    mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                }
            }
        });

        // 滑动条事件
        mSbSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
    }

    private void changeMode() {
        mIsListLoop = !mIsListLoop;
        mBtnMode.setImageResource(mIsListLoop ? R.drawable.walkman_mode_normal
                : R.drawable.walkman_mode_single);
        String hint = mIsListLoop ? "顺序模式" : "循环模式";
        ToastUtil.showShort(mActivity, hint);
        mAudioPresenter.setIsListLoop(mIsListLoop);
    }

    public void setIsPlay(boolean isPlay) {
        this.mIsPlay = isPlay;
    }

    public void setSeekBarProgress(int progress, int max) {
        // Progress above max is ignored. For progress 0 and max 9 the labels read "1" and "10".
        if (progress <= max) {
            mSbSeekBar.setMax(max);
            mSbSeekBar.setProgress(progress);
            mTvProgress.setText(progress + 1 + "");
            mTvMax.setText(max + 1 + "");
        }
    }

    public void setSeekBarProgress(int progress) {
        // Keeps the current max and updates only the position label.
        if (progress <= mSbSeekBar.getMax()) {
            mSbSeekBar.setProgress(progress);
            mTvProgress.setText(progress + 1 + "");
        }
    }

    public void setPlayIconImage(boolean isPlay) {
        if (isPlay) {
            mIvStart.setImageResource(R.drawable.walkman_play);
        } else {
            mIvStart.setImageResource(R.drawable.walkman_pause);
        }
    }

    public void destroy() {
        // Detaching the listener stops seek events from reaching the audio presenter after
        // teardown.
        mSbSeekBar.setOnSeekBarChangeListener(null);
    }

    // 滑动条控件事件监听
    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {
        /**
         * Last reported position, replayed when the drag ends.
         */
        int mProgress = 0;
        boolean isDown = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, "SeekBar:onProgressChanged():progress:" + progress + "----fromUser:" + fromUser);
            mProgress = progress;
            // While dragging, each position change starts that track, and release starts the final
            // one again.
            if (isDown) {
                mAudioPresenter.start(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "SeekBar:onStartTrackingTouch()");
            isDown = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "SeekBar:onStopTrackingTouch():" + mProgress);
            isDown = false;
            setSeekBarProgress(mProgress);
            // A negative position never starts playback.
            if (mProgress >= 0) {
                mAudioPresenter.start(mProgress);
            }
        }


    }


}
