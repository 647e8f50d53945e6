/*
 * Connects the walkman's control views to CnWalkmanAudioPresenter: the mode, previous, next and
 * play/stop buttons, plus a seek bar whose positions are item indexes. Every view setter must be
 * called before init, because initViews attaches listeners to each view without null checks. Play
 * state and progress come in from outside through setIsPlay, setSeekBarProgress and
 * setPlayIconImage. User actions go out as calls on the audio presenter.
 */
package com.evmevex.ustudy.ui.chinese.walkman.presenter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.utils.ToastUtil;

public class CnWalkmanControlPresenter {

    private Activity mActivity;
    private CnWalkmanAudioPresenter mAudioPresenter;

    private final static String TAG = "EnWalkmanControl";

    private TextView mTvProgress;
    private TextView mTvMax;
    private SeekBar mSbSeekBar;
    private ImageView mIvStart;
    private ImageView mIvNext;
    private ImageView mIvPrevious;
    private ImageView mBtnMode;

    /**
     * Only setIsPlay changes this, so the play button's toggle follows whatever the caller last
     * reported.
     */
    private boolean mIsPlay = false;
    /**
     * Mirrors the audio presenter's mode; both start true and changeMode flips them together.
     */
    private boolean mIsListLoop = true;

    public CnWalkmanControlPresenter(Activity activity, CnWalkmanAudioPresenter audioPresenter) {
        mActivity = activity;
        mAudioPresenter = audioPresenter;
    }

    public void setBtnMode(ImageView btnMode) {
        mBtnMode = btnMode;
    }

    public void setIvStart(ImageView ivStart) {
        mIvStart = ivStart;
    }

    public void setIvPrevious(ImageView ivPrevious) {
        mIvPrevious = ivPrevious;
    }

    public void setIvNext(ImageView ivNext) {
        mIvNext = ivNext;
    }

    public void setSbSeekBar(SeekBar sbSeekBar) {
        mSbSeekBar = sbSeekBar;
    }

    public void setTvProgress(TextView tvProgress) {
        mTvProgress = tvProgress;
    }

    public void setTvMax(TextView tvMax) {
        mTvMax = tvMax;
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
                    // Restarting from the current index goes through the public start, so in unit
                    // loop the range is reset from that item.
                    mAudioPresenter.start(mAudioPresenter.getCurrentPlayPosition());
                }
            }
        });
        mSbSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
    }

    private void changeMode() {
        mIsListLoop = !mIsListLoop;
        // List loop shows walkman_mode_normal with the toast for sequential mode, and unit loop
        // shows walkman_mode_single with the toast for loop mode.
        mBtnMode.setImageResource(mIsListLoop ? R.drawable.walkman_mode_normal : R.drawable.walkman_mode_single);
        ToastUtil.showShort(mActivity, mIsListLoop ? "顺序模式" : "循环模式");
        mAudioPresenter.setIsListLoop(mIsListLoop);
    }

    public void setIsPlay(boolean b) {
        mIsPlay = b;
    }

    /**
     * The bar is 0-based while the labels are 1-based: progress 0 with max 9 shows "1" and "10". A
     * progress above max is ignored entirely.
     */
    public void setSeekBarProgress(int progress, int max) {
        if (progress <= max) {
            mSbSeekBar.setMax(max);
            mSbSeekBar.setProgress(progress);
            mTvProgress.setText(progress + 1 + "");
            mTvMax.setText(max + 1 + "");
        }
    }

    public void setSeekBarProgress(int progress) {
        // Checked against the bar's current max, so the two-argument form should have set it
        // first.
        if (progress <= mSbSeekBar.getMax()) {
            mSbSeekBar.setProgress(progress);
            mTvProgress.setText(progress + 1 + "");
        }
    }

    public void setPlayIconImage(boolean b){
        // true shows walkman_play and false shows walkman_pause.
        if(b){
            mIvStart.setImageResource(R.drawable.walkman_play);
        }else {
            mIvStart.setImageResource(R.drawable.walkman_pause);
        }

    }

    /**
     * 在销毁activity时调用
     */
    public void destroy() {
        // Only the seek bar listener is removed; the button listeners stay attached.
        mSbSeekBar.setOnSeekBarChangeListener(null);
    }

    private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {

        /**
         * Last position seen from any source, user or code, used again on release.
         */
        int mProgress = 0;
        boolean isDown = false;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG,"SeekBar:"+"onProgressChanged():progress:"+progress+"----fromUser:"+fromUser);
            mProgress =  progress;
            // While a finger is down, every intermediate position starts playback, so dragging
            // across items selects each in turn.
            if (isDown) {
                mAudioPresenter.start(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i(TAG,"SeekBar:"+"onStartTrackingTouch()" );
            isDown = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i(TAG,"SeekBar:"+"onStopTrackingTouch():"+mProgress);
            // isDown is cleared before resetting the bar, so any progress callback from that reset
            // does not start playback.
            isDown = false;
            setSeekBarProgress(mProgress);
            // The final position is started on release even if the drag already started it.
            if (mProgress >= 0) {
                mAudioPresenter.start(mProgress);
            }
        }
    }
}
