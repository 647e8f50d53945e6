/*
 * Shows one Chinese character for a read-aloud drill: its pinyin in a custom font, a locally
 * cached picture, and playback of the reference audio. When the host page is selected, a timed
 * chain runs: step1 waits 200 ms, step2 plays a ding and waits 500 ms, step3 prepares the record
 * file, and step4 starts the recorder. A 10 ms ticker stops the recording once it nears the
 * reference audio's duration, and step5 then reveals the pinyin and the review buttons. The shared
 * flag mIsWorking blocks playback and re-recording while audio plays or the chain runs. The host
 * must inject the buttons, progress bar and ding sound through the setters before the fragment
 * uses them.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.evmevex.ustudy.utils.WebpUtils;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CnCharKnowFragment extends BaseFragment {
    private final String TAG = "CnCharKnowFragment";

    private View mBtnPlay;
    private View mBtnNext;

    private ImageView mIvPlay;
    private RoundProgressBar mPbAudioPlay;

    private SoundPool mDingPool;
    private int mDingResId;

    /**
     * Injected by the host; mPbAudioPlay must be set before onActivityCreated, and mBtnPlay,
     * mBtnNext and mDingPool before onPageSelected or the respeak button run.
     */
    public void setBtnPlay(View btnPlay) {
        mBtnPlay = btnPlay;
    }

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
     * Stays -1 unless the arguments carry a bookId, and it becomes a folder name in every local
     * path built by translateUrl2NativeUri.
     */
    private int bookId = -1;
    private String unitName;
    /**
     * The shared character record; the fragment writes recordPath and duration back into it after
     * each recording.
     */
    private CnPracticeCharInfo.Char mChar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // get arguments
        Bundle bundle = getArguments();
        // getArguments() must not return null, and "info" must hold a character, because initViews
        // dereferences mChar at once.
        bookId = bundle.getInt("bookId", -1);
        unitName = bundle.getString("unitName");
        mChar = (CnPracticeCharInfo.Char) bundle.getSerializable("info");

        //inflate layout
        View view = inflater.inflate(R.layout.fragment_cn_char_know, container, false);
        // findViews must run before initViews, which sets listeners on the views it finds.
        findViews(view);
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both presenters are created here rather than in onCreateView; onDestroy and
        // onPageUnselected assume they exist.
        super.onActivityCreated(savedInstanceState);

        //实例化动画
        mCircleAnim = AnimationUtils.loadAnimation(mActivity, R.anim.circle_anim);

        // 初始化播放音频预设器，用于播放音频
        initAudioPlayPresenter();

        // 初始化录制音频的预设器，用于播放录音
        initAudioRecordPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 释放音频播放器预设
        mAudioPlayPresenter.destroy();
        mAudioRecordPresenter.destroy();

        // A recording still running when the fragment is destroyed is stopped and finalized, so
        // the character's duration is saved.
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
            onRecordStop();
            mAudioRecorder = null;
        }
    }

    private View oralEval_pannel;
    private RoundProgressBar roundVolume; // 波纹
    private ImageView oralEval; // 麦克风
    private RoundProgressBar circleShow;  // 动画进度条

    private View mLayoutReview;
    private View mBtnRecordPlay;
    private View mBtnRespeak;
    private RoundProgressBar mPbRecordPlay;

    private void findViews(View view) {
        mTvPinyin = (TextView) view.findViewById(R.id.tv_pinyin);
        mVPinyinMask = view.findViewById(R.id.v_pinyin_mask);  // 拼音遮罩
        mIvChar = (ImageView) view.findViewById(R.id.iv_char);

        oralEval_pannel = view.findViewById(R.id.oralEval_pannel);
        roundVolume = (RoundProgressBar) view.findViewById(R.id.roundVolume); // 波纹
        oralEval = (ImageView) view.findViewById(R.id.oralEval); // 麦克风图标
        circleShow = (RoundProgressBar) view.findViewById(R.id.circle_anim);  // 录音过程中的圆形进度条

        mLayoutReview = view.findViewById(R.id.layout_review);
        mBtnRecordPlay = view.findViewById(R.id.btn_record_play);
        mBtnRespeak = view.findViewById(R.id.btn_respeak);
        mPbRecordPlay = (RoundProgressBar) view.findViewById(R.id.pb_record_play);
    }

    private void initViews() {
        // The typeface is loaded from assets again each time the view is created.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "font/pinyin.ttf");
        mTvPinyin.setTypeface(typeface);
        mTvPinyin.setText(mChar.pinyin);

        // 加载图片
        final String picUrl = translateUrl2NativeUri(mChar.pictureUrl);
        // Builds the local thumbnail path, for example "3/u1/c.webp" becoming "3/u1/c_small.webp";
        // replace changes every ".webp" in the string.
        String imgSmallUrl = picUrl.replace(".webp", "_small.webp");
        File imgSmallFile = new File(imgSmallUrl);
        // If the thumbnail is not cached, its remote "_small" version is fetched, saved to
        // imgSmallUrl and shown in mIvChar by CommonTools.
        if (!imgSmallFile.exists()) {
            CommonTools.loadAndSaveImageIcon(mActivity, mChar.pictureUrl.replace(".webp", "_small.webp"),
                    imgSmallUrl, bookId, unitName, mIvChar);
        } else {
            // On API 17 and later the local file is loaded directly; older versions decode the
            // WebP bytes through WebpUtils.
            if (CommonTools.getAndroidSDKVersion() >= 17) { // 判断安卓版本，安卓内部包含该库only 4.2以上
                CommonTools.loadLocalImage(mActivity, imgSmallUrl, mIvChar);
            } else {
                Bitmap bitmap = null;
                try {
                    FileInputStream is = new FileInputStream(imgSmallUrl);
                    byte[] buffer = WebpUtils.streamToBytes(is);
                    bitmap = WebpUtils.webpToBitmap(imgSmallUrl, buffer);
                } catch (FileNotFoundException e) {
                    // If the stream cannot be opened, CommonTools.readBitMap gets a second try; a
                    // null bitmap leaves the image view unchanged.
                    bitmap = CommonTools.readBitMap(mActivity, imgSmallUrl);
                }

                if (bitmap != null) {
                    mIvChar.setImageBitmap(bitmap);
                }
            }
        }

        // 当用户触摸麦克风图片时表示结束录音
        oralEval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the microphone ends the recording early; onRecordStop keeps the elapsed
                // tick count as the duration.
                if (mAudioRecorder != null) {
                    mAudioRecorder.stopRecord();
                    onRecordStop();
                    mAudioRecorder = null;
                }
            }
        });

        // 若是已经录过音，则允许用户播放
        mBtnRecordPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while audio plays or the record chain runs, so two sounds never overlap.
                if (mIsWorking) {
                    return;
                }

                mAudioRecordPresenter.setMp3PathAndPlay(mChar.recordPath);
            }
        });

        // 重新录制
        mBtnRespeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsWorking) {
                    return;
                }

                // Hides the review controls before recording again; step5 shows them once the new
                // recording ends.
                mLayoutReview.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.GONE);

                // 重新开始录音
                step1ForSoundReady();
            }
        });
    }

    private SingleAudioPresenter mAudioPlayPresenter;
    private int mDuration;

    /**
     * Set true by step1 and by either presenter's onPlay; cleared by step5, onStop and
     * onCompletion.
     */
    private boolean mIsWorking = false;

    private Animation mCircleAnim;

    private void initAudioPlayPresenter() {
        // 准备播放器
        mAudioPlayPresenter = new SingleAudioPresenter();
        mAudioPlayPresenter.init(mActivity);
        mAudioPlayPresenter.setRoundProgressBar(mPbAudioPlay);

        // 添加播放状态事件处理
        mAudioPlayPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int index, int duration) {
                // This expanded duration becomes the recording length limit in playRun; before
                // onSelect fires it stays 0.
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
                mIvPlay.setImageResource(R.drawable.play_ic_stop);
            }

            @Override
            public void onCompletion() {
                mIsWorking = false;
                mIvPlay.setImageResource(R.drawable.play_ic_stop);
            }
        });

        // 设置音频文件路径
        String audioPath = getAudioPath(mChar.voiceUrl);
        // Either the local copy or the remote URL, depending on whether the audio file is already
        // cached.
        mAudioPlayPresenter.setMp3Path(audioPath);
    }

    private SingleAudioPresenter mAudioRecordPresenter;

    private void initAudioRecordPresenter() {
        // 准备播放器
        mAudioRecordPresenter = new SingleAudioPresenter();
        mAudioRecordPresenter.init(mActivity);
        mAudioRecordPresenter.setRoundProgressBar(mPbRecordPlay);

        // 添加播放状态事件处理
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

    // 页面不可见了要停止播放和录音
    public void onPageUnselected() {
        // Cancels any pending step2 or step3 posted on mIvChar; playRun ends by itself once
        // mAudioRecorder is null.
        mIvChar.removeCallbacks(mStep2Run);
        mIvChar.removeCallbacks(mStep3Run);
        mAudioPlayPresenter.stop();
        mAudioRecordPresenter.stop();

        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
            onRecordStop();
            mAudioRecorder = null;
        }
    }

    /**
     * Hides the navigation buttons and restarts the listen-and-record chain each time the page
     * comes into view.
     */
    public void onPageSelected() {
        mBtnPlay.setVisibility(View.GONE);
        mBtnNext.setVisibility(View.GONE);
        step1ForSoundReady();
    }

    private TextView mTvPinyin;
    private View mVPinyinMask;
    private ImageView mIvChar;

    public void playAudio() {
        if (mIsWorking) {
            return;
        }

        mAudioPlayPresenter.start();
    }

    /**
     * Kept as fields so onPageUnselected can remove the same instances from mIvChar's queue.
     */
    private final Runnable mStep2Run = new Runnable() {
        @Override
        public void run() {
            step2ForPlaySound();
        }
    };

    private final Runnable mStep3Run = new Runnable() {
        @Override
        public void run() {
            step3ForRecordReady();
        }
    };

    // 准备播放声音
    private void step1ForSoundReady() {
        mIsWorking = true;

        // After 200 ms step2 plays the ding once at full volume with no loop, then waits 500 ms
        // more, so recording starts about 700 ms after step1.
        mIvChar.postDelayed(mStep2Run, 200);
    }

    // 准备播放音频
    private void step2ForPlaySound() {
        // 播放DING一声
        mDingPool.play(mDingResId, 1f, 1, 0, 0, 1);

        // 延时开始录音
        mIvChar.postDelayed(mStep3Run, 500);
    }

    private MyAudioRecorder mAudioRecorder; // 录音器

    private FileOutputStream mAudioFileOut;

    private File mRecordFile;

    // 录音准备
    private void step3ForRecordReady() {
        // Makes sure the cache folder exists; if mkdirs fails, creating the file below fails and
        // its exception is only printed.
        File file = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);

        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The name depends only on the character text, so each new recording of the same character
        // reuses the same file.
        mRecordFile = new File(file, "read_" + mChar.text);
        if (!mRecordFile.exists()) {
            try {
                mRecordFile.createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Stored before recording starts, so mBtnRecordPlay plays this path afterwards.
        mChar.recordPath = mRecordFile.getAbsolutePath();

        step4ForRecord();
    }

    private void step4ForRecord() {
        try {
            // A null mActivity surfaces as the NullPointerException caught below.
            mAudioRecorder = new MyAudioRecorder(mActivity, mChar.text, new Handler());
            mAudioRecorder.startRecord();

            //更新gui
            oralEval_pannel.setVisibility(View.VISIBLE);
            circleShow.setVisibility(View.VISIBLE);
            circleShow.startAnimation(mCircleAnim);

            // 开始更新录音进度
            progressHandler.postDelayed(playRun, 10);
        } catch (NullPointerException ex) {
            // On failure the panel never shows and the ticker never starts, so step5 does not run
            // and mIsWorking stays true.
            ex.printStackTrace();
            Log.e(TAG, "activity is null");
        }
    }

    private void step5ForReview() {
        // Ends the chain: unlocks the buttons and replaces the pinyin mask with the pinyin text.
        mIsWorking = false;
        mVPinyinMask.setVisibility(View.GONE);
        mTvPinyin.setVisibility(View.VISIBLE);

        mBtnPlay.setVisibility(View.VISIBLE);
        mBtnNext.setVisibility(View.VISIBLE);

        mLayoutReview.setVisibility(View.VISIBLE);
    }

    private int mCurrTime = 0;

    // 停止录制时触发的操作
    private void onRecordStop() {
        // mCurrTime counts 10 ms ticks, not measured time, so the saved duration is tick-based;
        // resetting it readies the next recording.
        mChar.duration = TimeTools.durationToStr(mCurrTime);
        mCurrTime = 0;

        // Run through runOnUiThread because the views and step5 must be touched on the main
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roundVolume.setProgress(0);
                oralEval_pannel.setVisibility(View.GONE);
                circleShow.setVisibility(View.GONE);
                circleShow.clearAnimation();

                step5ForReview();
            }
        });
    }

    // 录制声音时触发的动画效果
    private Handler progressHandler = new Handler();

    private Runnable playRun = new Runnable() {
        @Override
        public void run() {
            // The recorder is set to null whenever a recording is stopped, which ends this loop
            // and clears the volume ring.
            if (mAudioRecorder == null) {
                roundVolume.setProgress(0);
                return;
            }

            // The limit is the expanded reference audio duration; with mDuration 0, the first tick
            // gives 0 - 10 < 30, and recording stops at once.
            int max = mDuration;
            roundVolume.setMax(max);

            // Each tick adds a fixed 10, matching the postDelayed interval.
            mCurrTime += 10;

            // With max 2000, a tick at 1970 leaves 30 and continues, while the tick at 1980 leaves
            // 20 and stops, after 198 ticks.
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
        // The cached copy lives under the book and unit folders, named after the last segment of
        // the URL.
        String audioNativeUrl = translateUrl2NativeUri(audioUrl);

        File dirFile = new File(audioNativeUrl);
        if (dirFile.exists()) {
            return audioNativeUrl;
        } else {
            // 后台缓存音频
            CommonTools.downloadSaveAudio(mActivity, audioUrl, audioNativeUrl, bookId, unitName);

            // On a cache miss the download starts and the remote URL is returned, so this playback
            // uses the network source.
            return audioUrl;
        }
    }

    private String translateUrl2NativeUri(String imageNetUrl) {
        // Only the last segment is kept; a URL with no "/" yields itself.
        String[] split = imageNetUrl.split("/");

        int splitLen = split.length;

        // For bookId 3, unitName "u1" and a URL ending in "c.mp3", this gives ROOT_FILE_PATH +
        // "3/u1/c.mp3".
        return Constants.ROOT_FILE_PATH + bookId
                + "/" + unitName
                + "/" + split[splitLen - 1];
    }
}
