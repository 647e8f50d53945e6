/*
 * Shows one Chinese word as a practice page and runs a timed speaking drill on it. Per-character
 * pinyin (hidden under a grey mask) and per-character images are built from the word's arrays when
 * the view is created. On page selection the drill runs as a chain of steps on progressHandler: a
 * 200 ms wait, a ding, a 500 ms wait, then recording for a length taken from the reference audio,
 * then a review state that reveals the pinyin and the playback, respeak and next controls.
 * mIsWorking is shared by reference playback, recording playback and the drill, so each blocks the
 * others. The host must inject the play and next buttons, the play icon, the progress bar and the
 * ding sound through the setters before onPageSelected or playAudio run.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.ui.record.control.MyAudioRecorder;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.TimeTools;
import com.evmevex.ustudy.utils.WebpUtils;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CnWordKnowFragment extends BaseFragment {

	/**
	 * 拼音字体的总大小，单位dp
	 *以及拼音遮罩的总高度，单位dp
	 */
	private static final int PIN_YIN_TEXT_SIZE_ALL = 60;
	private static final int PIN_YIN_MASK_HEIGHT_ALL = 80;
	/**
	 * 图片总共大小，单位dp
	 */
	private static final int IMAGE_WIDTH_ALL = 312;
	private Activity mActivity;

	private final String TAG = "CnWordKnowFragment";

	// 数据
	private CnPracticeWordInfo.Word mWord;
	private int bookId = -1;
	private String unitName;

	// 界面元素
	private LinearLayout mLayoutPinyinMask;
	private LinearLayout mLayoutPinyin;
	private LinearLayout mLayoutWordImage;
	private View oralEval_pannel;
	private RoundProgressBar roundVolume; // 音量条
	private ImageView oralEval;
	private RoundProgressBar circleShow;
	private View mLayoutReview;

	private View mBtnPlay;
	private View mBtnRecordPlay;
	private View mBtnRespeak;
	private View mBtnNext;
	private ImageView mIvPlay;
	private RoundProgressBar mPbAudioPlay;
	private RoundProgressBar mPbRecordPlay;
	private Animation mCircleAnim;

	// 录音播放相关
	private SingleAudioPresenter mAudioPlayPresenter;
	private SingleAudioPresenter mAudioRecordPresenter;
	private MyAudioRecorder mAudioRecorder;
	/**
	 * True while reference audio or the recording plays, or while the drill runs from step1 until
	 * step5; playAudio, record playback and respeak return early while it is set.
	 */
	private boolean mIsWorking;
	private File mRecordFile;
	private SoundPool mDingPool;
    private int mDingResId;

    /**
     * Reference audio length passed through expandDuration; playRun uses it as the recording
     * length, counted against a timer that advances 10 per 10 ms tick.
     */
    private int mDuration;

	/**
	 * These injected views and the ding pool are used without null checks, so they must be set
	 * before the page is selected.
	 */
	public void setBtnPlay(View mBtnPlay) {
		this.mBtnPlay = mBtnPlay;
	}
	public void setBtnNext(View mBtnNext) {
		this.mBtnNext = mBtnNext;
	}

	public void setIvPlay(ImageView mIvPlay) {
		this.mIvPlay = mIvPlay;
	}

	public void setPbAudioPlay(RoundProgressBar mPbAudioPlay) {
		this.mPbAudioPlay = mPbAudioPlay;
	}

	public void setDingPool(SoundPool mDingPool) {
		this.mDingPool = mDingPool;
	}

    public void setDingResId(int mDingResId) {
        this.mDingResId = mDingResId;
    }

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.mActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The "info" argument must hold the word; bookId and unitName only serve to build local
		// cache paths, with bookId -1 when absent.
		Bundle args = getArguments();

		bookId = args.getInt("bookId", -1);
		unitName = args.getString("unitName");
		mWord = (CnPracticeWordInfo.Word) args.getSerializable("info");

		View view = inflater.inflate(R.layout.fragment_cn_word_know, container,
				false);
		// findViews must run first because addPinyinAndImage adds children to the layouts it looks
		// up.
		findViews(view);
		addPinyinAndImage();
		initViews();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCircleAnim = AnimationUtils.loadAnimation(mActivity,R.anim.circle_anim);
		// The presenters exist only from here on, so playAudio, onPageSelected and onDestroy rely
		// on this having run.
		initAudioPlayPresenter();
		initAudioRecordPresenter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAudioPlayPresenter.destroy();
		mAudioRecordPresenter.destroy();
		progressHandler.removeCallbacksAndMessages(null);
		// Stopping here still goes through onRecordStop, which saves the elapsed time as the
		// word's duration.
		if(mAudioRecorder != null){
			mAudioRecorder.stopRecord();
			onRecordStop();
			mAudioRecorder = null;
		}
	}

	private void findViews(View view) {
		mLayoutPinyinMask = (LinearLayout) view.findViewById(R.id.layout_pinyin_mask);
		mLayoutPinyin = (LinearLayout) view.findViewById(R.id.layout_pinyin);
		mLayoutWordImage = (LinearLayout) view.findViewById(R.id.layout_word_image);
		oralEval_pannel = view.findViewById(R.id.oralEval_pannel);
		roundVolume = (RoundProgressBar) view.findViewById(R.id.roundVolume);
		oralEval = (ImageView) view.findViewById(R.id.oralEval);
		circleShow = (RoundProgressBar) view.findViewById(R.id.circle_anim);
		mLayoutReview = view.findViewById(R.id.layout_review);
		mBtnRecordPlay = view.findViewById(R.id.btn_record_play);
		mBtnRespeak = view.findViewById(R.id.btn_respeak);
		mPbRecordPlay = (RoundProgressBar) view.findViewById(R.id.pb_record_play);
	}
	private void addPinyinAndImage(){
		addPinyinMask();
		// Assumes the pinyin and picture arrays each hold at least getWordLength entries; every
		// character adds one pinyin view and one image.
		for(int i = 0 ; i < mWord.getWordLength(); i++){
			addPinyin(mWord.getPinyinArray()[i].trim());
			addImage(mWord.getPictureArray()[i]);
		}
	}
	private void addPinyinMask(){
		View pinyinMask = new View(mActivity);
		pinyinMask.setBackgroundColor(0xffe5e5e5);
		// A single mask view covers the pinyin row; its height shrinks with word length.
		int maskHeight = PIN_YIN_MASK_HEIGHT_ALL / mWord.getWordLength() + 5;
		int maskHeightPix = CommonTools.dip2px(mActivity, maskHeight);
		LinearLayout.LayoutParams maskParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maskHeightPix);
		maskParams.weight = 1;
		mLayoutPinyinMask.addView(pinyinMask, maskParams);
	}
	private void addPinyin(String pinyin){
		String pinyinDisplayStr;
		// "#" marks a character whose pinyin is shown as a half-width space, so the remaining
		// columns stay aligned.
		if("#".equals(pinyin)){
			pinyinDisplayStr = getResources().getString(R.string.app_half_space);
		} else {
			pinyinDisplayStr = pinyin;
		}
		TextView pinyinTv = new TextView(mActivity);
		pinyinTv.setGravity(Gravity.CENTER_HORIZONTAL);
		pinyinTv.setTextColor(0xff666666);
		int textSize = PIN_YIN_TEXT_SIZE_ALL / mWord.getWordLength() + 5;
		pinyinTv.setTextSize(textSize);
		Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "font/pinyin.ttf");
		pinyinTv.setTypeface(typeFace);
		pinyinTv.setText(pinyinDisplayStr);
		LinearLayout.LayoutParams pinyinTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pinyinTvParams.weight = 1;
		mLayoutPinyin.addView(pinyinTv, pinyinTvParams);
	}
	private void addImage(String imagePath){
		final ImageView iv = new ImageView(mActivity);
		int imageWidthDp = IMAGE_WIDTH_ALL / mWord.getWordLength();
		int imageWidthPix = CommonTools.dip2px(mActivity, imageWidthDp);
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(imageWidthPix, imageWidthPix);
		mLayoutWordImage.addView(iv, ivParams);

		// The cache path keeps only the last URL segment and switches to the small variant, e.g.
		// "img/cat.webp" becomes ROOT/bookId/unitName/cat_small.webp; if absent the small URL is
		// fetched and saved there.
		String nativeUri =  translateUrl2NativeUri(imagePath);
		nativeUri = nativeUri.replace(".webp", "_small.webp");
		File file = new File(nativeUri);
		if(!file.exists()){
			CommonTools.loadAndSaveImageIcon(mActivity, imagePath.replace(".webp", "_small.webp"), nativeUri, bookId, unitName, iv);
		} else {
			// From SDK 17 the helper loads the webp; below that it is decoded through WebpUtils,
			// falling back to readBitMap when the file cannot be opened, and the view stays empty
			// if both yield null.
			if(CommonTools.getAndroidSDKVersion() >= 17){
				CommonTools.loadLocalImage(mActivity, nativeUri, iv);
			} else {
        		Bitmap bitmap = null;
        		try {
        			bitmap = WebpUtils.webpToBitmap(nativeUri, WebpUtils.streamToBytes(new FileInputStream(nativeUri)));
        		} catch (FileNotFoundException e) {
					bitmap = CommonTools.readBitMap(mActivity,nativeUri);
				}
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
			}
		}
	}
	private void initViews() {
		oralEval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the recording icon ends recording early with the same teardown playRun
				// uses on timeout; the null check makes repeat taps do nothing.
				if(mAudioRecorder != null){
					mAudioRecorder.stopRecord();
					onRecordStop();
					mAudioRecorder = null;
				}
			}
		});

		mBtnRecordPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsWorking){ return; }
				// recordPath is only set by step3, i.e. after at least one recording on this page.
				mAudioRecordPresenter.setMp3PathAndPlay(mWord.recordPath);
			}
		});

		mBtnRespeak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsWorking){ return; }
				// Hides the review controls and restarts the whole drill from the 200 ms lead-in.
				mLayoutReview.setVisibility(View.GONE);
				mBtnNext.setVisibility(View.GONE);
				step1ForSoundReady();
			}
		});
	}
	/**
	 * Cancels pending steps and ticks; an active recording is stopped, and onRecordStop still
	 * moves the page into its review state.
	 */
	public void onPageUnselected(){
		mAudioPlayPresenter.stop();
		mAudioRecordPresenter.stop();
		progressHandler.removeCallbacksAndMessages(null);

		if(mAudioRecorder != null){
			mAudioRecorder.stopRecord();
			onRecordStop();
			mAudioRecorder = null;
		}
	}
	public void onPageSelected() {
		mBtnPlay.setVisibility(View.GONE);
		mBtnNext.setVisibility(View.GONE);
		step1ForSoundReady();
	}
	public void playAudio(){
		if(mIsWorking){ return; }
		mAudioPlayPresenter.start();
	}
	private void initAudioPlayPresenter() {
		mAudioPlayPresenter = new SingleAudioPresenter();
		mAudioPlayPresenter.init(mActivity);
		mAudioPlayPresenter.setRoundProgressBar(mPbAudioPlay);
		mAudioPlayPresenter.addAudioStatusListener(new AudioStatusListener() {
			@Override
			public void onSelect(int position, int duration) {
				// Only this callback sets mDuration, so the recording length depends on the
				// reference audio being selected before recording starts.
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
		// getAudioPath gives the cached file when present, otherwise the remote URL while a
		// download to the cache starts.
		String audioUrl = mWord.voiceUrl;
		String audioDstPath = getAudioPath(audioUrl);
		mAudioPlayPresenter.setMp3Path(audioDstPath);
	}

	private void initAudioRecordPresenter(){
		mAudioRecordPresenter = new SingleAudioPresenter();
		mAudioRecordPresenter.init(mActivity);
		mAudioRecordPresenter.setRoundProgressBar(mPbRecordPlay);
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
	private void step1ForSoundReady(){
		// Set before the delays so taps during the lead-in are ignored.
		mIsWorking = true;
		progressHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				step2ForPlaySound();
			}
		}, 200);
	}
	private void step2ForPlaySound(){
        mDingPool.play(mDingResId, 1, 1, 0, 0, 1);
        progressHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				step3ForRecordReady();
			}
		}, 500);
	}
	private void step3ForRecordReady(){
		// Failures to create the directory or file are only printed; the drill continues
		// regardless.
		File dir = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);
		if(!dir.exists()){
			try{
				dir.mkdirs();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// The file is named after the word text, so re-recording the same word reuses the same
		// path.
		mRecordFile = new File(dir, "read_" + mWord.text);
		if(!mRecordFile.exists()){
			try{
				mRecordFile.createNewFile();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		mWord.recordPath = mRecordFile.getAbsolutePath();
		step4ForRecord();
	}
	private FileOutputStream mAudioFileOut;
	/**
	 * Elapsed recording time, advanced by playRun and reset in onRecordStop.
	 */
	private int mCurrTime = 0;
	private void step4ForRecord(){
		try{
		mAudioRecorder = new MyAudioRecorder(mActivity, mWord.text, new Handler());
		mAudioRecorder.startRecord();
		oralEval_pannel.setVisibility(View.VISIBLE);
		circleShow.setVisibility(View.VISIBLE);
		circleShow.startAnimation(mCircleAnim);
		progressHandler.postDelayed(playRun, 10);
		}catch(NullPointerException e){
			e.printStackTrace();
			Log.e(TAG, "activity is null");
		}
	}
	private Handler progressHandler = new Handler();
	/**
	 * Each tick adds 10 to mCurrTime and stops once under 30 remains; with mDuration 2000 it stops
	 * at mCurrTime 1980 after 198 ticks, and with mDuration 0 on the first tick. A null recorder
	 * means it was stopped elsewhere, so the tick only clears the bar.
	 */
	private Runnable playRun = new Runnable() {
		@Override
		public void run() {
			if(mAudioRecorder == null){
				roundVolume.setProgress(0);
				return;
			}
			int duration = CnWordKnowFragment.this.mDuration;
			roundVolume.setMax(duration);
			mCurrTime += 10;
			if(duration - mCurrTime < 30){
				roundVolume.setProgress(duration);
				mAudioRecorder.stopRecord();
				onRecordStop();
				mAudioRecorder = null;
			} else {
				roundVolume.setProgress(mCurrTime);
				progressHandler.postDelayed(playRun, 10);
			}
		}
	};
	private void step5ForReview(){
		// Ends the drill: unlocks the controls, swaps the mask for the real pinyin and shows
		// review, play and next.
		mIsWorking = false;
		mLayoutPinyinMask.setVisibility(View.GONE);
		mLayoutPinyin.setVisibility(View.VISIBLE);
		mBtnPlay.setVisibility(View.VISIBLE);
		mBtnNext.setVisibility(View.VISIBLE);
		mLayoutReview.setVisibility(View.VISIBLE);
	}

	private void onRecordStop(){
		// The duration is saved before the counter is reset; UI changes are posted through
		// runOnUiThread.
		mWord.duration = TimeTools.durationToStr(mCurrTime);
		mCurrTime = 0;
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
	/**
	* @param audioUrl 将要播放的mp3的网络路径
	* 首先会根据相对路径加载本地存储路径，如果没有，则返回网络路径进行缓存，同时返回网络路径
	 */
	private String getAudioPath(String audioUrl) {
		// Note that the remote URL is returned on a cache miss, so playback does not wait for the
		// download.
		String nativeUri =  translateUrl2NativeUri(audioUrl);
		File file = new File(nativeUri);
		if(file.exists()){
			return nativeUri;
		} else {
			CommonTools.downloadSaveAudio(mActivity, audioUrl, nativeUri, bookId, unitName);
			return audioUrl;
		}
	}
	private String translateUrl2NativeUri(String audioUrl){
		// Uses the last path segment as the file name: bookId 3, unit "U1" and "a/b/word.mp3" give
		// ROOT_FILE_PATH + "3/U1/word.mp3".
		String[] key = audioUrl.split("/");
		String audioName = key[key.length - 1];
		String str = Constants.ROOT_FILE_PATH + bookId +"/" +
				unitName +"/" + audioName;
		return str;
	}
}
