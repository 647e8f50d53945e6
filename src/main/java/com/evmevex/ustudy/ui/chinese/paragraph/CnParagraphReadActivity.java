/*
 * Plays a paragraph one sentence at a time and records the learner repeating each one, then hands
 * the filled-in paragraph to a result screen. Once the recording and storage permissions are
 * granted, play() starts a sentence's audio. The presenter's onSelect reports the sentence's
 * length, and onCompletion starts a recording whose window evalRun counts down in 10 ms ticks. A
 * recording ends when the window runs out or the bottom panel is tapped. onRecordStop then saves
 * the elapsed time, moves currentPlayPos forward, and either plays the next sentence or finishes
 * through readComplete.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.record.control.MyAudioRecorder;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.RecordUtil;
import com.evmevex.ustudy.utils.TimeTools;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CnParagraphReadActivity extends BaseActivity implements View.OnTouchListener {
	private final String TAG = CnParagraphReadActivity.class.getSimpleName();

	private TextView titleText;
	private ListView mLvSentence;
	private CnSentenceReadListAdapter mAdapter;
	private SingleAudioPresenter mAudioPresenter;
	private ImageView mBtnPinyin;
	private RelativeLayout bottomPannel;
	/**
	 * Pinyin starts visible; setPinyin flips this flag and pushes it to the adapter.
	 */
	private boolean mIsShowPinyin = true;

	private int unitId = -1;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";

	/**
	 * Index into sentences of the sentence being played or recorded. It only moves forward, in
	 * onRecordStop, and reaching sentences.size() ends the session.
	 */
	private int currentPlayPos = 0;
	private ArrayList<CnPracticeParagraphInfo.Sentence> sentences = new ArrayList<>();

	private File mRecordFile;
	private MyAudioRecorder mAudioRecorder;
	private CnPracticeParagraphInfo mParagraphInfo;
	/**
	 * Length reported by the presenter's onSelect for the current sentence; evalRun adds 1500 to
	 * it to size the recording window.
	 */
	private int mDuration;
	/**
	 * Recording time counted by evalRun in steps of 10 per tick rather than read from a clock;
	 * onRecordStop stores it as the sentence's duration.
	 */
	private int mCurrTime = 0;
	private RoundProgressBar roundVolume;
	private RoundProgressBar circleAnim;
	private Animation mCircleAnim;
	/**
	 * Main-thread handler for the delayed start after permissions are granted; onDestroy clears
	 * its queue so a start that is still pending never runs on a destroyed screen.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_paragraph_read);

		initData();

		findViews();
		initViews();

		PermissionUtils.permission("android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE").callback(new PermissionUtils.FullCallback() {
			@Override
			public void onGranted(List<String> permissionsGranted) {
				// With fewer than three permissions reported granted, this callback starts
				// nothing.
				if (permissionsGranted.size() >= 3) {
					// The order matters: the adapter needs the presenter, and the presenter's
					// onSelect uses the adapter, so both must exist before play() starts the
					// audio.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initAudioPresenter();
							bindViews();
							play();
						}
					}, 20);
				}
			}

			@Override
			public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
				finish();
			}
		}).request();
	}

	/**
	 * 播放结束回调中开始录音
	 */
	private void initAudioPresenter() {
		mAudioPresenter = new SingleAudioPresenter();
		mAudioPresenter.init(this);
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
			@Override
			public void onPlay() {
				Log.d(TAG, "onPlay　currentPlayPos＝" + currentPlayPos);
				super.onPlay();
			}
			@Override
			public void onSelect(int position, int timeLength) {
				Log.d(TAG, "onSelect　currentPlayPos＝" + currentPlayPos);
				// Stores the length used for the recording window, redraws the rows so the
				// isCurrent and isPlaying flags set by play() show, and scrolls the list to the
				// current sentence.
				mDuration = Math.round(timeLength);
				mAdapter.notifyDataSetChanged();
				mLvSentence.setSelection(currentPlayPos);
			}

			@Override
			public void onCompletion() {
				sentences.get(currentPlayPos).isPlaying = false;
				mAdapter.notifyDataSetChanged();

				Log.d(TAG, "onCompletion　currentPlayPos＝" + currentPlayPos);
				// The end of playback is what starts the recording of the same sentence, and its
				// display text names the recording file.
				start2Eval(sentences.get(currentPlayPos).getShowText());
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		unitId = intent.getIntExtra("unitId", 1);
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		title = intent.getStringExtra("title");

		mParagraphInfo = (CnPracticeParagraphInfo) intent.getSerializableExtra("info");
		// sentences becomes the paragraph list itself, so the recordPath and duration written
		// later are carried in mParagraphInfo to the result screen.
		sentences = mParagraphInfo.data.paragraph;
		Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
	}

	private void findViews() {
		mLvSentence = (ListView) findViewById(R.id.listView);
		mBtnPinyin = (ImageView) findViewById(R.id.translate);
		titleText = (TextView) findViewById(R.id.unitId);
		bottomPannel = (RelativeLayout) findViewById(R.id.bottomPannel);
		roundVolume = (RoundProgressBar) findViewById(R.id.roundVolume);
		circleAnim = (RoundProgressBar) findViewById(R.id.circleAnim);
	}

	private void initViews() {
		mBtnPinyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPinyin();
			}
		});

		// The title falls back to unitName when the title extra is missing or empty.
		titleText.setText((TextUtils.isEmpty(title) ? unitName : title) + " 读课文");
		bottomPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the panel stops a recording early. The null check and the reset stop a
				// second tap, or the next evalRun tick, from stopping it again; evalRun then sees
				// null and clears the volume ring.
				if (mAudioRecorder != null) {
					mAudioRecorder.stopRecord();
					onRecordStop();
					mAudioRecorder = null;
				}
			}
		});

		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});
		mCircleAnim = AnimationUtils.loadAnimation(this, R.anim.circle_anim);
	}

	private void bindViews() {
		mAdapter = new CnSentenceReadListAdapter(this, bookId, unitName, mAudioPresenter);
		mAdapter.setSentences(sentences);
		mLvSentence.setAdapter(mAdapter);
	}

	/**
	 * Marks the sentence as current and playing for the adapter, then starts its audio, and the
	 * presenter's callbacks drive the rest of the cycle. currentPlayPos must be below
	 * sentences.size().
	 */
	private void play() {
		sentences.get(currentPlayPos).isCurrent = true;
		sentences.get(currentPlayPos).isPlaying = true;
		mAudioPresenter.setMp3PathAndPlay(sentences.get(currentPlayPos).voiceUrl);
	}

	/**
	 * 开始录音
	 */
	private void start2Eval(String sentence) {
		File parentFile = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);
		if (!parentFile.exists()) {
			try {
				parentFile.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The file is named after the sentence text inside the practice cache folder, so two
		// sentences with the same text share one path.
		mRecordFile = new File(parentFile, "read_" + sentence);
		if (!mRecordFile.exists()) {
			try {
				mRecordFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sentences.get(currentPlayPos).recordPath = mRecordFile.getAbsolutePath();
		mAudioRecorder = new MyAudioRecorder(this, sentence, new Handler());
		mAudioRecorder.startRecord();
		bottomPannel.setVisibility(View.VISIBLE);
		circleAnim.startAnimation(mCircleAnim);
		circleAnim.setVisibility(View.VISIBLE);
		// Resets the counter and schedules the first tick 10 ms later; evalRun then reschedules
		// itself until the window closes.
		mCurrTime = 0;
		progressHandler.postDelayed(evalRun, 10);
	}

	private void onRecordStop() {
		// Saves the counted time as this sentence's duration before the counter is cleared for the
		// next recording.
		sentences.get(currentPlayPos).duration = mCurrTime;
		mCurrTime = 0;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				circleAnim.clearAnimation();
				circleAnim.setVisibility(View.GONE);
				bottomPannel.setVisibility(View.INVISIBLE);
			}
		});

		// When called from onDestroy the activity is going away, so it does not advance or start
		// the next sentence.
		if (isFinishing() || mDestroyed) {
			return;
		}

		// Clears the highlight and advances. The size check runs on the UI thread: past the last
		// sentence, the list is refreshed and readComplete runs instead of play().
		sentences.get(currentPlayPos).isCurrent = false;
		currentPlayPos++;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentPlayPos < sentences.size()) {
					play();
				} else {
					mAdapter.notifyDataSetChanged();
					readComplete();
				}
			}
		});
	}

	private Handler progressHandler = new Handler();
	private Runnable evalRun = new Runnable() {
		@Override
		public void run() {
			// A null recorder means recording was stopped elsewhere, so the loop ends without
			// rescheduling itself.
			if (mAudioRecorder == null) {
				roundVolume.setProgress(0);
				return;
			}
			// Example: mDuration 3000 gives max 4500. Each 10 ms tick adds 10, so the stop fires at
			// mCurrTime 4360 (4500 - 4360 = 140 < 150), after 436 ticks.
			int max = mDuration + 1500;
			roundVolume.setMax(max);
			mCurrTime += 10;
			if (max - mCurrTime < 150) {
				roundVolume.setProgress(max);
				if (mAudioRecorder != null) {
					mAudioRecorder.stopRecord();
					onRecordStop();
					mAudioRecorder = null;
				}
				return;
			}
			roundVolume.setProgress(mCurrTime);
			progressHandler.postDelayed(evalRun, 10);
		}
	};

	/**
	 * Does nothing until bindViews has created the adapter, so taps before the permissions are
	 * granted are ignored.
	 */
	private void setPinyin() {
		if (mAdapter != null) {
			mIsShowPinyin = !mIsShowPinyin;
			if (mIsShowPinyin) {
				mBtnPinyin.setImageResource(R.drawable.app_pinyin_on);
			} else {
				mBtnPinyin.setImageResource(R.drawable.app_pinyin_off);
			}
			mAdapter.setShowPinyin(mIsShowPinyin);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		if (mAudioPresenter != null) {
			mAudioPresenter.destroy();
		}

		if (mAudioRecorder != null) {
			mAudioRecorder.stopRecord();
			onRecordStop();
			mAudioRecorder = null;
		}
		System.gc();
	}

	/**
	 * Shrinks the touched view on press and restores it on release; returning false still lets
	 * click listeners fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				CommonTools.scaleAnimationShrink(null, v);
				break;
			case MotionEvent.ACTION_UP:
				CommonTools.scaleAnimationEnlarge(null, v);
				break;
		}
		return false;
	}

	private void readComplete() {
		// Only userType 1, which is also the default when no value is stored, gets its record
		// saved; every user then goes on to the result screen.
		int userType = UserInfo.getUserInfo(getApplicationContext(), "userType", 1);
		if (userType == 1) {
			saveRecord();
		}
		gotoResult();
	}

	/**
	 * 保存记录
	 */
	private void saveRecord() {
		ArrayList<String> records = new ArrayList<>();
		ArrayList<String> currentTimes = new ArrayList<>();
		ArrayList<CnPracticeParagraphInfo.Sentence> source = mParagraphInfo.data.paragraph;
		// Collects each sentence's display text and adds up the recorded durations, read from
		// mParagraphInfo, which holds the same list as sentences.
		long mSum = 0;
		for (int i = 0; i < source.size(); i++) {
			records.add(source.get(i).getShowText());
			mSum += source.get(i).duration;
		}

		for (int i = 0; i < source.size(); i++) {
			currentTimes.add(TimeTools.durationToStr(mSum));
		}

		RecordUtil.saveChineseParagraphReadRecord(this, unitName, title, records, currentTimes);
	}

	private void gotoResult() {
		Intent intent = new Intent(this, CnParagraphReadResultActivity.class);
		intent.putExtra("info", mParagraphInfo);
		intent.putExtra("unitId", unitId);
		intent.putExtra("bookId", bookId);
		intent.putExtra("unitName", unitName);
		intent.putExtra("title", title);
		startActivity(intent);
		// Finishing here means that leaving the result screen does not return to a finished
		// reading session.
		finish();
	}

	@Override
	public void onBackPressed() {
		exitDialog();
	}
	/**
	 * Confirmation dialog: the ok button is relabelled as cancel and only dismisses the dialog,
	 * while the cancel button is relabelled as exit and closes this screen.
	 */
	private void exitDialog() {
		final Dialog dialog = new Dialog(CnParagraphReadActivity.this,
				R.style.dialog);
		View view = View.inflate(CnParagraphReadActivity.this,
				R.layout.dialog_none_wifi, null);
		dialog.setContentView(view);

		Button okBtn = (Button) view.findViewById(R.id.ok);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		TextView desc1 = (TextView) view.findViewById(R.id.dialog_promote1);
		TextView desc2 = (TextView) view.findViewById(R.id.dialog_promote2);

		okBtn.setText("取消");
		cancelBtn.setText("退出");
		desc1.setText("你确定要退出吗?");
		desc2.setText("本练习的所有进度将会丢失。");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CnParagraphReadActivity.this.finish();
			}
		});
		dialog.show();
	}
}
