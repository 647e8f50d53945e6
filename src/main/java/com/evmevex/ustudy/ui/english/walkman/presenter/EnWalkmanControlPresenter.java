/*
 * Wires the walkman's play, previous, next, mode and seek bar views to an EnWalkmanAudioPresenter,
 * and updates those views from the playback state. The setters must hand over every view before
 * init, because initViews attaches listeners to all of them. The play button stops or starts
 * depending on mIsPlay, which changes only through setIsPlay. The mode button flips list loop and
 * passes the new value to the audio presenter. The seek bar's position is an item index, shown
 * 1-based in the two text views.
 */
package com.evmevex.ustudy.ui.english.walkman.presenter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.utils.ToastUtil;

public class EnWalkmanControlPresenter {
    private static final String TAG = "EnWalkmanControl";

    private SeekBar mSbSeekBar;
    private ImageView mIvStart;
    private ImageView mIvNext;
    private ImageView mIvPrevious;
    private ImageView mBtnMode;
    private TextView mTvProgress;
    private TextView mTvMax;


    private Activity mActivity;
    private EnWalkmanAudioPresenter mAudioPresenter;
    private boolean mIsPlay = false;

    /**
     * Mirrors the audio presenter's flag. Both start as true, and changeMode keeps them equal.
     */
    private boolean mIsListLoop = true;

    public EnWalkmanControlPresenter(Activity activity, EnWalkmanAudioPresenter audioPresenter) {
        this.mActivity = activity;
        this.mAudioPresenter = audioPresenter;
    }


    public void setBtnMode(ImageView mBtnMode) {
        this.mBtnMode = mBtnMode;
    }

    public void setIvStart(ImageView mIvStart) {
        this.mIvStart = mIvStart;
    }

    public void setIvPrevious(ImageView mIvPrevious) {
        this.mIvPrevious = mIvPrevious;
    }

    public void setIvNext(ImageView mIvNext) {
        this.mIvNext = mIvNext;
    }

    public void setSbSeekBar(SeekBar mSbSeekBar) {
        this.mSbSeekBar = mSbSeekBar;
    }

    public void setTvProgress(TextView mTvProgress) {
        this.mTvProgress = mTvProgress;
    }

    public void setTvMax(TextView mTvMax) {
        this.mTvMax = mTvMax;
    }

    public void init() {
        initViews();
    }


    private void initViews() {
        mBtnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode();
            }
        });
        mIvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudioPresenter.playNext();
            }
        });
        mIvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudioPresenter.playPrevious();
            }
        });
        mIvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPlay) {
                    mAudioPresenter.stop();
                } else {
                    // Resumes from the delegate's current index as a click, so in unit loop the
                    // range is reset to that item's unit.
                    mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                }
            }
        });

        mSbSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
    }

    private void changeMode() {
        mIsListLoop = !mIsListLoop;
        mBtnMode.setImageResource(mIsListLoop ? R.drawable.walkman_mode_normal : R.drawable.walkman_mode_single);
        // The toast names the new mode: one label for list loop and the other for unit loop.
        String modeStr = mIsListLoop ? "顺序模式" : "循环模式";
        ToastUtil.showShort(mActivity, modeStr);
        mAudioPresenter.setIsListLoop(mIsListLoop);
    }

    public void setIsPlay(boolean mIsPlay) {
        this.mIsPlay = mIsPlay;
    }


    public void setSeekBarProgress(int progress, int max) {
        // Ignored when progress exceeds max. Both labels are 1-based: progress 0 with max 9 shows
        // 1 and 10.
        if (progress <= max) {
            this.mSbSeekBar.setMax(max);
            this.mSbSeekBar.setProgress(progress);
            mTvProgress.setText((progress + 1) + "");
            mTvMax.setText((max + 1) + "");
        }
    }

    public void setSeekBarProgress(int progress) {
        // Bounded by the max that the two-argument overload set last.
        if (progress <= this.mSbSeekBar.getMax()) {
            this.mSbSeekBar.setProgress(progress);
            mTvProgress.setText((progress + 1) + "");
        }
    }


    public void setPlayIconImage(boolean isPlay) {
        if (isPlay) {
            this.mIvStart.setImageResource(R.drawable.walkman_play);
        } else {
            this.mIvStart.setImageResource(R.drawable.walkman_pause);
        }
    }

    /**
     * isDown separates user drags from programmatic setProgress calls, which only update
     * mProgress.
     */
    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {
        int mProgress = 0;
        boolean isDown = false;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "SeekBar:onStopTrackingTouch():" + mProgress);
            isDown = false;
            // Releasing the thumb shows the last progress and starts that item once more, after
            // each change during the drag has already started an item.
            setSeekBarProgress(mProgress);
            if (mProgress >= 0) {
                mAudioPresenter.start(mProgress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "SeekBar:onStartTrackingTouch()");
            isDown = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, "SeekBar:onProgressChanged():progress:" + progress + "----fromUser:" + fromUser);
            mProgress = progress;
            if (isDown) {
                // Each step of a drag starts the item at that index right away.
                mAudioPresenter.start(progress);
            }

        }
    }

    public void destroy() {
        // Detaches only the seek listener; the button listeners stay on their views.
        mSbSeekBar.setOnSeekBarChangeListener(null);
    }
}
