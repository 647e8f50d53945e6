/*
 * Connects the walkman's playback controls to FragmentEnWalkmanAudioPresenter. Each view is handed
 * in through its setter, and then init attaches the click and seek listeners, which call the audio
 * presenter's next, previous, start, stop and setIsListLoop. Playback state comes back from the
 * owner through setIsPlay, setSeekBarProgress and setPlayIconImage, which only update local state
 * and views. All setters must run before init, since initViews dereferences every view.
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

public class FragmentEnWalkmanControlPresenter {

    private static final String TAG = "EnWalkmanControl";

    /**
     * 控件
     */
    private ImageView mBtnMode;
    private ImageView mIvStart;
    private ImageView mIvPrevious;
    private ImageView mIvNext;
    private SeekBar mSbSeekBar;
    private TextView mTvProgress;
    private TextView mTvMax;


    /**
     * 是否正在播放
     */
    private boolean mIsPlay = false;

    /**
     * 播放模式，默认数组循环方式
     */
    private boolean mIsListLoop = true;


    /**
     * activity
     */
    private Activity mActivity;

    private FragmentEnWalkmanAudioPresenter mAudioPresenter;


    public FragmentEnWalkmanControlPresenter(Activity activity, FragmentEnWalkmanAudioPresenter audioPresenter) {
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
                // mIsPlay changes only through setIsPlay, so this toggle relies on the owner
                // reporting playback state; resuming restarts the delegate's current index through
                // start.
                if (mIsPlay) {
                    mAudioPresenter.stop();
                } else {
                    mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                }
            }
        });

        mSbSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
    }


    private void changeMode() {
        // This copy of the mode is separate from the audio presenter's; both start as list mode,
        // and each toggle here is passed on so they stay in step.
        mIsListLoop = !mIsListLoop;
        mBtnMode.setImageResource(mIsListLoop ? R.drawable.walkman_mode_normal : R.drawable.walkman_mode_single);
        String toast = mIsListLoop ? "顺序模式" : "循环模式";
        ToastUtil.showShort(mActivity, toast);
        mAudioPresenter.setIsListLoop(mIsListLoop);
    }

    public void setIsPlay(boolean isPlay) {
        this.mIsPlay = isPlay;
    }

    public void setSeekBarProgress(int progress, int max) {
        // Seek values are zero-based but the labels are one-based, e.g. progress 0 with max 9
        // shows 1 and 10; a progress above max leaves the bar and labels unchanged.
        if (progress <= max) {
            mSbSeekBar.setMax(max);
            mSbSeekBar.setProgress(progress);
            mTvProgress.setText(progress + 1 + "");
            mTvMax.setText(max + 1 + "");
        }
    }

    public void setSeekBarProgress(int progress) {
        // Checked against the bar's current max, and only the progress label is updated.
        if (progress <= mSbSeekBar.getMax()) {
            mSbSeekBar.setProgress(progress);
            mTvProgress.setText(progress + 1 + "");
        }
    }

    public void setPlayIconImage(boolean isPlay){
        if (isPlay) {
            mIvStart.setImageResource(R.drawable.walkman_play);
        } else {
            mIvStart.setImageResource(R.drawable.walkman_pause);
        }
    }


    public void destroy() {
        // Only the seek listener is removed; the click listeners stay on their views.
        mSbSeekBar.setOnSeekBarChangeListener(null);
    }

    /**
     * A programmatic setProgress also reaches onProgressChanged, but with isDown false, so
     * progress updates from playback only record mProgress and never start a track.
     */
    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {
        int mProgress = 0;
        boolean isDown = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, "SeekBar:onProgressChanged():progress:" + progress + "----fromUser:" + fromUser);
            mProgress = progress;
            // Each position crossed during a drag starts that track. On release the bar is set to
            // the last position with isDown already false and that track is started once more.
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
            if (mProgress >= 0) {
                mAudioPresenter.start(mProgress);
            }
        }
    }
}
