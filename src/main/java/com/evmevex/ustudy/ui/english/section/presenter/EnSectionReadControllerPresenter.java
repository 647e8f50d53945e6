/*
 * Runs the listen and replay buttons for one sentence of a reading exercise. One
 * SingleAudioPresenter plays the sentence's reference voice and a second plays the learner's local
 * recording. The shared mReadStatus keeps the two from sounding together and ignores taps while
 * recording. Every view and the sentence list must be set before init(), which wires the clicks
 * and builds both players. The host starts auto play with playAudioAuto; its end reaches the host
 * through onAutoPlayOver and switches the state to RECORDING, and resetStatus later returns it to
 * NORMAL.
 */
package com.evmevex.ustudy.ui.english.section.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.utils.ScoreVision;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;

public class EnSectionReadControllerPresenter {

    /**
     * Values for mReadStatus; in RECORDING the playback entry points playAudioAuto,
     * playAudioManual and playRecord all return at once.
     */
    private static final int NORMAL = 0;
    private static final int AUDIO_AUTO_PLAYING = 1;
    private static final int RECORDING = 2;
    private static final int AUDIO_MANUAL_PLAYING = 3;
    private static final int RECORD_PLAYING = 4;

    private Activity mActivity;
    private int mReadStatus = NORMAL;
    private View mBtnAudio;
    private View mBtnScore;
    private View mBtnRecord;
    private ImageView mIvAudio;
    private ImageView mIvRecord;
    private RoundProgressBar mPbAudio;
    private RoundProgressBar mPbScore;
    private TextView mTvScore;
    private RoundProgressBar mPbRecord;
    private SingleAudioPresenter mAudioPresenter;
    private SingleAudioPresenter mRecordPresenter;

    private OnAudioPlayCallback mAudioPlayCallback;

    /**
     * Only playAudioAuto changes this index, so the manual buttons always act on the sentence that
     * was last auto-played.
     */
    private int mCurrentPosition = 0;
    private ArrayList<PracticeSectionInfo.Section> mSentenceList = new ArrayList<>();

    public EnSectionReadControllerPresenter(Activity activity) {
        mActivity = activity;
    }

    public void setBtnAudio(View btnAudio) {
        mBtnAudio = btnAudio;
    }


    public void setBtnScore(View btnScore) {
        mBtnScore = btnScore;
    }

    public void setBtnRecord(View btnRecord) {
        mBtnRecord = btnRecord;
    }

    public void setPbAudio(RoundProgressBar pbAudio) {
        mPbAudio = pbAudio;
    }

    public void setPbScore(RoundProgressBar pbScore) {
        mPbScore = pbScore;
    }


    public void setPbRecord(RoundProgressBar pbRecord) {
        mPbRecord = pbRecord;
    }

    public void setIvAudio(ImageView ivAudio) {
        mIvAudio = ivAudio;
    }

    public void setIvRecord(ImageView ivRecord) {
        mIvRecord = ivRecord;
    }


    public void setTvScore(TextView tvScore) {
        mTvScore = tvScore;
    }

    public void setSentenceList(ArrayList<PracticeSectionInfo.Section> sentenceList) {
        mSentenceList = sentenceList;
    }

    public void setAutoPlayOverCallback(OnAudioPlayCallback callback) {
        mAudioPlayCallback = callback;
    }

    /**
     * Must run after the setters, because initViews and the player setup dereference the views
     * without null checks.
     */
    public void init() {
        initViews();
        initAudioPresenter();
        initRecordPresenter();
    }

    /**
     * Has no effect while recording; otherwise it moves to the sentence, refreshes the score
     * widget, silences any replay and then plays the reference voice.
     */
    public void playAudioAuto(int position) {
        if (mReadStatus == RECORDING) {
            return;
        }

        mCurrentPosition = position;
        resetStatus();

        mRecordPresenter.stop();
        mAudioPresenter.setMp3PathAndPlay(mSentenceList.get(mCurrentPosition).voiceUrl);
        // Set after playback starts so onCompletion can tell an auto run from a manual one.
        mReadStatus = AUDIO_AUTO_PLAYING;
    }

    /**
     * Assigned after both stop calls because the onStop listeners below write NORMAL, which would
     * otherwise overwrite RECORDING.
     */
    public void setRecording() {
        mAudioPresenter.stop();
        mRecordPresenter.stop();
        mReadStatus = RECORDING;
    }

    /**
     * Shows the sentence's rounded score (87.6 shows as 88) or a grey placeholder if it has no
     * scores, and is the host's way back from RECORDING to NORMAL; an empty list or an
     * out-of-range position throws.
     */
    public void resetStatus() {
        if (mSentenceList.get(mCurrentPosition).getScores() != null && mSentenceList.get(mCurrentPosition).getScores().size() > 0) {
            ScoreVision.setScoreForWidget(Math.round(mSentenceList.get(mCurrentPosition).getScore()), mPbScore, mTvScore);
        } else {
            int grey = mActivity.getResources().getColor(R.color.roundColor);
            mPbScore.setCircleColor(grey);
            mTvScore.setTextColor(grey);
            mTvScore.setText("分数");
        }
        mReadStatus = NORMAL;
    }

    /**
     * Stops both players but keeps them for reuse, unlike destroy, which releases them for good.
     */
    public void stop() {
        mAudioPresenter.stop();
        mRecordPresenter.stop();
    }

    public void destroy() {
        mAudioPresenter.destroy();
        mRecordPresenter.destroy();
    }

    private void initViews() {
        mBtnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudioManual();
            }
        });

        // Both buttons replay the learner's recording; the record player's listener shows one and
        // hides the other during replay.
        mBtnScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playRecord();
            }
        });

        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playRecord();
            }
        });
    }

    private void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(mActivity);
        mAudioPresenter.setRoundProgressBar(mPbAudio);
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int currentPosition, int step) {
                // Reports mCurrentPosition instead of the listener's own position argument, and
                // forwards step as the duration argument.
                if (mAudioPlayCallback != null) {
                    mAudioPlayCallback.onPlayStart(mCurrentPosition, step);
                }
            }

            @Override
            public void onPlay() {
                mIvAudio.setImageResource(R.drawable.stop);
            }

            @Override
            public void onStop() {
                mIvAudio.setImageResource(R.drawable.play_ic_stop);
                mReadStatus = NORMAL;
            }

            @Override
            public void onCompletion() {
                mIvAudio.setImageResource(R.drawable.play_ic_stop);
                // A manual run simply returns to NORMAL; any other run counts as auto play and
                // enters RECORDING, but only if a callback is set, else the state stays
                // AUDIO_AUTO_PLAYING.
                if (mReadStatus == AUDIO_MANUAL_PLAYING) {
                    mReadStatus = NORMAL;
                } else {
                    if (mAudioPlayCallback != null) {
                        mAudioPlayCallback.onAutoPlayOver();
                        mReadStatus = RECORDING;
                    }
                }
            }
        });
    }

    private void initRecordPresenter() {
        mRecordPresenter = new SingleAudioPresenter();
        mRecordPresenter.init(mActivity);
        mRecordPresenter.setRoundProgressBar(mPbRecord);
        mRecordPresenter.addAudioStatusListener(new AudioStatusListener() {

            @Override
            public void onSelect(int currentPosition, int step) {

            }

            @Override
            public void onPlay() {
                // Hides the score button and shows the record button for the length of the replay;
                // onStop and onCompletion swap them back.
                mBtnScore.setVisibility(View.GONE);
                mBtnRecord.setVisibility(View.VISIBLE);
                mIvRecord.setImageResource(R.drawable.play_ic_record_playing);
                mReadStatus = RECORD_PLAYING;
            }

            @Override
            public void onStop() {
                mBtnScore.setVisibility(View.VISIBLE);
                mBtnRecord.setVisibility(View.GONE);
                mReadStatus = NORMAL;
            }

            @Override
            public void onCompletion() {
                mBtnScore.setVisibility(View.VISIBLE);
                mBtnRecord.setVisibility(View.GONE);
                mReadStatus = NORMAL;
            }
        });
    }

    /**
     * Replays the reference voice without touching the score widget, and marks the state as manual
     * so that finishing does not start recording.
     */
    private void playAudioManual() {
        if (mReadStatus == RECORDING) {
            return;
        }

        mRecordPresenter.stop();
        mAudioPresenter.setMp3PathAndPlay(mSentenceList.get(mCurrentPosition).voiceUrl);
        mReadStatus = AUDIO_MANUAL_PLAYING;
    }

    private void playRecord() {
        if (mReadStatus == RECORDING) {
            return;
        }

        // With no local recording for the sentence the tap does nothing; otherwise the reference
        // voice is stopped first so only the replay is heard.
        if (!TextUtils.isEmpty(mSentenceList.get(mCurrentPosition).getLocalAudio())) {
            mAudioPresenter.stop();
            mRecordPresenter.setMp3PathAndPlay(mSentenceList.get(mCurrentPosition).getLocalAudio());
        }

    }

    public interface OnAudioPlayCallback {
        void onAutoPlayOver();

        void onPlayStart(int position, int duration);
    }
}
