/*
 * Records the learner reading a sentence for evaluation through EnRecordDelegate. Tapping the
 * record button toggles between start2Eval and stop, and the visibility of the spinning mPbCircle
 * serves as the recording flag. When the delegate reports a start, a Handler loop advances
 * mPbRecord every 20 ms and stops the recording once the time limit is reached. Stop and error
 * both hide the spinner, clear the progress and call onRecordOver; an error also shows a toast.
 * Views go in before init(), and the section, file name and audio time go in before recording
 * starts.
 */
package com.evmevex.ustudy.ui.english.section.presenter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.record.EnRecordDelegate;
import com.evmevex.ustudy.global.record.RecordStatusListener;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.widget.RoundProgressBar;

public class EnSectionReadRecordPresenter {

    private static final String TAG = "EnSectionReadRecord";

    private Activity mActivity;

    private RoundProgressBar mPbRecord;
    private RoundProgressBar mPbCircle;
    private View mBtnRecord;
    private Animation circleAnimation;

    private EnRecordDelegate mRecordDelegate;

    /**
     * mCurrentAudioTime is the base of the time limit in evalRun; mCurrentRecordTime is the
     * elapsed count, increased by 20 on each tick.
     */
    private int mCurrentAudioTime = 0;
    private int mCurrentRecordTime = 0;
    private Handler progressHandler;

    private OnRecordStatusCallback mRecordOverCallback;

    public EnSectionReadRecordPresenter(Activity activity) {
        mActivity = activity;
        progressHandler = new Handler();
    }


    public void setBtnRecord(View btnRecord) {
        mBtnRecord = btnRecord;
    }

    public void setPbRecord(RoundProgressBar pbRecord) {
        mPbRecord = pbRecord;
    }

    public void setPbCircle(RoundProgressBar pbCircle) {
        mPbCircle = pbCircle;
    }

    public void setRecordStatusCallback(OnRecordStatusCallback callback) {
        mRecordOverCallback = callback;
    }


    public void init() {
        initViews();
        initRecordDelegate();
    }

    public void setCurrentSection(PracticeSectionInfo.Section section) {
        mRecordDelegate.setCurrentSection(section);
    }

    /**
     * Pads the position to two digits: position 3, sectionId 12, level "A" gives "read_12_A03",
     * and position 12 gives "read_12_A12".
     */
    public void setCurrentFileName(int position, int sectionId, String level) {

        if (position < 10) {
            mRecordDelegate.setCurrentFileName("read_" + sectionId + "_" + level + "0" + position);
        } else {
            mRecordDelegate.setCurrentFileName("read_" + sectionId + "_" + level + position);
        }
    }

    public void setCurrentAudioTime(int currentAudioTime) {
        mCurrentAudioTime = currentAudioTime;
    }

    /**
     * True from the delegate's onStart until its onStop or onError hides the spinner.
     */
    public boolean isRecording() {
        return mPbCircle.getVisibility() == View.VISIBLE;
    }

    private void initViews() {
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record();
            }
        });

        circleAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.circle_anim);
    }


    private void record() {
        if (mPbCircle.getVisibility() == View.VISIBLE) {
            stop();
        } else {
            start2Eval();
        }
    }

    private void initRecordDelegate() {
        mRecordDelegate = new EnRecordDelegate(mActivity);
        mRecordDelegate.setRecordStatusListener(new RecordStatusListener() {
            @Override
            public void onStart() {
                // Resets the elapsed count before the progress loop's first tick, 10 ms later.
                mPbCircle.startAnimation(circleAnimation);
                mPbCircle.setVisibility(View.VISIBLE);
                mCurrentRecordTime = 0;
                progressHandler.postDelayed(evalRun, 10);
            }

            @Override
            public void onStop() {
                // Wrapped in runOnUiThread because these callbacks change views.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPbCircle.clearAnimation();
                        mPbCircle.setVisibility(View.GONE);
                        mPbRecord.setProgress(0);
                        if (mRecordOverCallback != null) {
                            mRecordOverCallback.onRecordOver();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPbCircle.clearAnimation();
                        mPbCircle.setVisibility(View.GONE);
                        mPbRecord.setProgress(0);
                        Toast.makeText(mActivity, "测评服务器连接失败", Toast.LENGTH_SHORT).show();
                        if (mRecordOverCallback != null) {
                            mRecordOverCallback.onRecordOver();
                        }
                    }
                });

            }
        });

    }

    /**
     * Public so the host can start recording without a tap; onRecording fires right after the
     * delegate is asked to start, before its onStart arrives.
     */
    public void start2Eval() {
        mRecordDelegate.start2Eval();
        if (mRecordOverCallback != null) {
            mRecordOverCallback.onRecording();
        }
    }

    public void stop() {
        mRecordDelegate.stop();
    }

    private Runnable evalRun = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once the delegate reports it has stopped, and the bar is
            // cleared.
            if (mRecordDelegate.isStop()) {
                mPbRecord.setProgress(0);
                return;
            }
            // 录音最大时长为音频时长x1.5+2000，到时自动停止
            int max = (int) Math.round(mCurrentAudioTime * 1.50 + 2000);
            mPbRecord.setMax(max);
            mCurrentRecordTime += 20;
            if (max - mCurrentRecordTime < 150) {
                // The count is zeroed and the bar filled to max before stopping, and no further
                // tick is scheduled.
                mCurrentRecordTime = 0;
                mPbRecord.setProgress(max);
                mRecordDelegate.stop();
            } else {
                mPbRecord.setProgress(mCurrentRecordTime);
                progressHandler.postDelayed(evalRun, 20);
            }
        }
    };

    public interface OnRecordStatusCallback {
        void onRecordOver();

        void onRecording();
    }
}
