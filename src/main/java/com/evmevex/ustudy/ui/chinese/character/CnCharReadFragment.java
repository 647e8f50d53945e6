/*
 * Runs follow-reading for one Chinese character as a page: each time the page is selected it plays
 * the demo sound, then a ding, then records the user, then shows the replay, respeak and host's
 * next buttons. The host must pass in the next button, play icon, play progress bar and ding sound
 * through the setters, and must call onPageSelected and onPageUnselected as pages change. The
 * steps chain through a play-completion callback, delayed posts on mTvChar and a 10 ms tick on
 * progressHandler, while mIsWorking blocks manual play, replay and respeak.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.ui.record.control.MyAudioRecorder;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.TimeTools;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;

/**
 * 生字跟读：先播放示范音，再"叮"一声后录音，录完可回放或重读
 */
public class CnCharReadFragment extends BaseFragment {
    private final String TAG = "CnCharReadFragment";

    /**
     * Views and the ding sound belong to the host and must be set before onActivityCreated, since
     * mPbAudioPlay goes to the play presenter there and the others are used in the page callbacks.
     */
    private View mBtnNext;
    private ImageView mIvPlay;
    private RoundProgressBar mPbAudioPlay;
    private SoundPool mDingPool;
    private int mDingResId;

    public void setBtnNext(View btnNext) {
        mBtnNext = btnNext;
    }

    public void setIvPlay(ImageView ivPlay) {
        mIvPlay = ivPlay;
    }

    public void setPbAudioPlay(RoundProgressBar pbAudioPlay) {
        mPbAudioPlay = pbAudioPlay;
    }

    public void setDingPool(SoundPool dingPool) {
        mDingPool = dingPool;
    }

    public void setDingResId(int dingResId) {
        mDingResId = dingResId;
    }

    private Activity mActivity;
    /**
     * Stays -1 when the arguments have no "bookId", and that -1 then ends up in the local audio
     * path.
     */
    private int bookId = -1;
    private String unitName;
    private CnPracticeCharInfo.Char mChar;

    private TextView mTvPinyin;
    private TextView mTvChar;
    private View oralEval_pannel;
    private RoundProgressBar roundVolume; // 波纹
    private ImageView oralEval; // 麦克风
    private RoundProgressBar circleShow;  // 动画进度条
    private View mLayoutReview;
    private View mBtnRecordPlay;
    private View mBtnRespeak;
    private RoundProgressBar mPbRecordPlay;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null and hold "info" as a CnPracticeCharInfo.Char, since
        // initViews reads mChar right after without a check.
        Bundle bundle = getArguments();
        bookId = bundle.getInt("bookId", -1);
        unitName = bundle.getString("unitName");
        mChar = (CnPracticeCharInfo.Char) bundle.getSerializable("info");

        View view = inflater.inflate(R.layout.fragment_cn_char_read, container, false);
        findViews(view);
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animation and both presenters are made here, after onCreateView, so onPageSelected
        // and the button handlers only work once this has run.
        mCircleAnim = AnimationUtils.loadAnimation(mActivity, R.anim.circle_anim);
        initAudioPlayPresenter();
        initAudioRecordPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAudioPlayPresenter.destroy();
        mAudioRecordPresenter.destroy();
        // A recording still running is closed through onRecordStop as on any other stop; clearing
        // mAudioRecorder makes a pending playRun tick end its loop.
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
            onRecordStop();
            mAudioRecorder = null;
        }
    }

    private void findViews(View view) {
        mTvPinyin = (TextView) view.findViewById(R.id.tv_pinyin);
        mTvChar = (TextView) view.findViewById(R.id.tv_char);
        oralEval_pannel = view.findViewById(R.id.oralEval_pannel);
        roundVolume = (RoundProgressBar) view.findViewById(R.id.roundVolume);
        oralEval = (ImageView) view.findViewById(R.id.oralEval);
        circleShow = (RoundProgressBar) view.findViewById(R.id.circle_anim);
        mLayoutReview = view.findViewById(R.id.layout_review);
        mBtnRecordPlay = view.findViewById(R.id.btn_record_play);
        mBtnRespeak = view.findViewById(R.id.btn_respeak);
        mPbRecordPlay = (RoundProgressBar) view.findViewById(R.id.pb_record_play);
    }

    private void initViews() {
        mTvPinyin.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font/pinyin.ttf"));
        mTvPinyin.setText(mChar.pinyin);
        mTvChar.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font/KaiXinSong2.1.ttf"));
        mTvChar.setText(mChar.text);

        // 点麦克风提前结束录音
        oralEval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when nothing is recording, so a tap then does nothing; clearing it after
                // onRecordStop makes the next playRun tick end the loop instead of stopping a
                // second time.
                if (mAudioRecorder != null) {
                    mAudioRecorder.stopRecord();
                    onRecordStop();
                    mAudioRecorder = null;
                }
            }
        });
        mBtnRecordPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the demo, ding, recording or a replay runs; mChar.recordPath is
                // only set once a recording has started.
                if (mIsWorking) {
                    return;
                }
                mAudioRecordPresenter.setMp3PathAndPlay(mChar.recordPath);
            }
        });
        mBtnRespeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsWorking) {
                    return;
                }
                // Goes back to the ding step, not the demo sound, so the user only records again.
                mLayoutReview.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.GONE);
                step2ForDing();
            }
        });
    }

    private SingleAudioPresenter mAudioPlayPresenter;
    private SingleAudioPresenter mAudioRecordPresenter;
    /**
     * 录音时长上限（毫秒），取示范音时长经 expandDuration 放大
     */
    private int mDuration;
    private boolean mIsWorking = false;
    /**
     * 示范音是跟读流程的第一步时为 true，播完后接着录音
     */
    private boolean mIsFollowing = false;
    private Animation mCircleAnim;

    private void initAudioPlayPresenter() {
        mAudioPlayPresenter = new SingleAudioPresenter();
        mAudioPlayPresenter.init(mActivity);
        mAudioPlayPresenter.setRoundProgressBar(mPbAudioPlay);
        mAudioPlayPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int index, int duration) {
                // The recording limit follows the length of the demo sound; if onSelect never
                // fires, mDuration stays 0 and playRun stops the recording on its first tick (0 -
                // 10 is below 30).
                mDuration = CommonTools.expandDuration(duration);
            }

            @Override
            public void onPlay() {
                mIsWorking = true;
                mIvPlay.setImageResource(R.drawable.stop);
            }

            @Override
            public void onStop() {
                mIsWorking = false;
                mIsFollowing = false;
                mIvPlay.setImageResource(R.drawable.play_ic_stop);
            }

            @Override
            public void onCompletion() {
                mIsWorking = false;
                mIvPlay.setImageResource(R.drawable.play_ic_stop);
                // Only a demo started by step1ForPlaySound continues to the ding; playAudio leaves
                // mIsFollowing false, so a manual replay just plays.
                if (mIsFollowing) {
                    mIsFollowing = false;
                    step2ForDing();
                }
            }
        });
        // The source is set once per fragment: the local copy when it exists, otherwise the remote
        // URL, after downloadSaveAudio is called with both paths.
        mAudioPlayPresenter.setMp3Path(getAudioPath(mChar.voiceUrl));
    }

    private void initAudioRecordPresenter() {
        mAudioRecordPresenter = new SingleAudioPresenter();
        mAudioRecordPresenter.init(mActivity);
        mAudioRecordPresenter.setRoundProgressBar(mPbRecordPlay);
        // Plays the user's own take; it only toggles mIsWorking, so replay, respeak and demo play
        // stay blocked during replay.
        mAudioRecordPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onPlay() {
                mIsWorking = true;
            }

            @Override
            public void onStop() {
                mIsWorking = false;
            }

            @Override
            public void onCompletion() {
                mIsWorking = false;
            }
        });
    }

    public void onPageUnselected() {
        mIsFollowing = false;
        // mRecordRun is removed from mTvChar, the same view it was posted on, so a pending
        // ding-to-record step cannot start recording on a page that is no longer shown.
        mTvChar.removeCallbacks(mRecordRun);
        mAudioPlayPresenter.stop();
        mAudioRecordPresenter.stop();
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
            onRecordStop();
            mAudioRecorder = null;
        }
    }

    /**
     * 每次选中本页都重新开始：示范音 → 叮 → 录音 → 回看
     */
    public void onPageSelected() {
        // Hiding next and review first keeps the user from skipping ahead or replaying until this
        // pass reaches step4ForReview.
        mBtnNext.setVisibility(View.GONE);
        mLayoutReview.setVisibility(View.GONE);
        step1ForPlaySound();
    }

    public void playAudio() {
        if (mIsWorking) {
            return;
        }
        mAudioPlayPresenter.start();
    }

    // 播放示范音
    private void step1ForPlaySound() {
        // mIsWorking is set before the 200 ms delay so the buttons are blocked during the wait
        // too; mIsFollowing makes onCompletion continue to the ding.
        mIsWorking = true;
        mIsFollowing = true;
        mTvChar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAudioPlayPresenter.start();
            }
        }, 200);
    }

    /**
     * Kept as one field so removeCallbacks can match the exact instance posted in step2ForDing.
     */
    private final Runnable mRecordRun = new Runnable() {
        @Override
        public void run() {
            step3ForRecord();
        }
    };

    // 叮一声后开始录音
    private void step2ForDing() {
        mIsWorking = true;
        // SoundPool.play with volume 1 on both channels, priority 0, no loop and normal rate;
        // mDingResId must be the id returned when the sound was loaded into this pool.
        mDingPool.play(mDingResId, 1f, 1, 0, 0, 1);
        // Recording starts 500 ms after the ding is played, through mRecordRun so that
        // onPageUnselected can cancel it.
        mTvChar.postDelayed(mRecordRun, 500);
    }

    private MyAudioRecorder mAudioRecorder;

    private void step3ForRecord() {
        // Creates the cache folder and any missing parents before the recorder writes into it.
        File dir = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 与 MyAudioRecorder 写入的文件同名，结果页据此回放
        mChar.recordPath = new File(dir, "read_" + mChar.text).getAbsolutePath();
        try {
            // A new recorder for each take; since the file is named from mChar.text, a respeak of
            // the same character uses the same path as before.
            mAudioRecorder = new MyAudioRecorder(mActivity, mChar.text, new Handler());
            mAudioRecorder.startRecord();

            oralEval_pannel.setVisibility(View.VISIBLE);
            circleShow.setVisibility(View.VISIBLE);
            circleShow.startAnimation(mCircleAnim);
            // Starts the 10 ms progress loop that ends the recording when mDuration is nearly
            // reached.
            progressHandler.postDelayed(playRun, 10);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            Log.e(TAG, "activity is null");
        }
    }

    private void step4ForReview() {
        // Reached after every recording stop, whether by timer, microphone tap, page change or
        // destroy, because each of those calls onRecordStop.
        mIsWorking = false;
        mBtnNext.setVisibility(View.VISIBLE);
        mLayoutReview.setVisibility(View.VISIBLE);
    }

    private int mCurrTime = 0;

    private void onRecordStop() {
        // mCurrTime counts 10 ms per tick, so 150 ticks give a length of 1500 ms; it is reset here
        // for the next take.
        mChar.duration = TimeTools.durationToStr(mCurrTime);
        mCurrTime = 0;
        // runOnUiThread keeps the view changes on the main thread whichever thread calls this.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roundVolume.setProgress(0);
                oralEval_pannel.setVisibility(View.GONE);
                circleShow.setVisibility(View.GONE);
                circleShow.clearAnimation();
                step4ForReview();
            }
        });
    }

    /**
     * new Handler() binds to the looper of the thread that builds the fragment, so playRun runs on
     * that thread.
     */
    private Handler progressHandler = new Handler();

    // 每 10 毫秒推进一次录音进度，到时自动停止
    private Runnable playRun = new Runnable() {
        @Override
        public void run() {
            // The recorder is null once another path has stopped the take, so the loop ends here
            // without stopping again.
            if (mAudioRecorder == null) {
                roundVolume.setProgress(0);
                return;
            }
            int max = mDuration;
            roundVolume.setMax(max);
            mCurrTime += 10;
            // With mDuration 2000, the tick at 1970 leaves 30 and goes on, while the tick at 1980
            // leaves 20 and stops; each tick waits at least 10 ms, so real recording time can
            // exceed mCurrTime.
            if (max - mCurrTime < 30) { // 最后留30毫秒作为缓冲
                roundVolume.setProgress(max);
                mAudioRecorder.stopRecord();
                onRecordStop();
                mAudioRecorder = null;
            } else {
                roundVolume.setProgress(mCurrTime);
                progressHandler.postDelayed(playRun, 10);
            }
        }
    };

    private String getAudioPath(String audioUrl) {
        String audioNativeUrl = translateUrl2NativeUri(audioUrl);
        // A file already saved under the local path is played from disk; otherwise the URL is
        // played as it is.
        if (new File(audioNativeUrl).exists()) {
            return audioNativeUrl;
        }
        CommonTools.downloadSaveAudio(mActivity, audioUrl, audioNativeUrl, bookId, unitName);
        return audioUrl;
    }

    private String translateUrl2NativeUri(String url) {
        String[] split = url.split("/");
        // Only the last '/' part of the URL is kept: bookId 12, unitName "u1" and a URL ending in
        // "/ni.mp3" give ROOT_FILE_PATH + "12/u1/ni.mp3"; a URL without '/' is used whole.
        return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + split[split.length - 1];
    }
}
