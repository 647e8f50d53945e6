/*
 * Runs the listening step of a dictation, in which each word's audio plays twice in a row. mCurPos
 * counts finished plays, and every index and end test derives from it: the word index is mCurPos /
 * 2, and the run ends at twice the word count. In auto mode the completion callback schedules the
 * repeat after two seconds and the next word after a saved delay, with a countdown shown. In
 * manual mode the repeat is still automatic, but the user taps next between words while a count-up
 * timer runs. When all plays end, the data moves on to CnDictation3Activity.
 */
package com.evmevex.ustudy.ui.chinese.dictation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.CountDownChronometer;
import com.evmevex.ustudy.widget.CountUpChronometer;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CnDictation2Activity extends BaseActivity {

	private static final String TAG = "CnDictation2Activity";

	private ImageView goBack;

	private TextView mBtnNext;
	private NoMarkOfLineProgressBar progressBar;
	private LinearLayout ll_layout;
	private LinearLayout progressLayout;

	private int unitId = -1;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";

	/**
	 * Seconds between words in auto mode, read from saved settings; a value of zero or less
	 * selects manual mode.
	 */
	private int mDelay;
	private boolean mIsWrongWord=false;
	private boolean mIsRedoPart=false;
	/**
	 * Number of words in this run: the redo list size in redo mode, otherwise the full word list
	 * size.
	 */
	private int mDictationCount;
	/**
	 * Redo subset; each entry's positionInList points into mDictationInfo.data.words.
	 */
	private ArrayList<CnPracticeDictationInfo.Word> mPartWords;
	private CnPracticeDictationInfo mDictationInfo;
	private SingleAudioPresenter mAudioPresenter;

	private static final int PLAY_TIMES_PER_AUDIO = 2;
	private static final int PLAY_DELAY_WHEN_MANUAL = 2; // 两个音频之间的间隔

	private static final int PLAY_DELAY_WHEN_FIRST_AUTO = 2; // 第一个音频之前的间隔

	/**
	 * Count of finished plays, advanced in onCompletion; with 3 words it runs from 0 to 6, and
	 * plays 0 and 1 belong to word 0.
	 */
	private int mCurPos;
	private Handler mHandler = new Handler();

	private boolean mIsAutoDictation;
	private View mLayoutDownTimer;
	private View mLayoutUpTimer;
	private CountUpChronometer mCmUpTimer;
	private CountDownChronometer mCmDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_dictation2);

		initData();
		findViews();
		initViews();
		initAudioPresenter();
		// The first word starts two seconds after the screen opens, in both modes.
		playDelayed(PLAY_DELAY_WHEN_FIRST_AUTO);
	}

	private void initData(){
		Intent intent = getIntent();

		unitId = intent.getIntExtra("unitId",1);
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		title = intent.getStringExtra("title");
		mDictationInfo = (CnPracticeDictationInfo) intent.getSerializableExtra("info");
		mIsWrongWord = intent.getBooleanExtra("wrongWord", false);
		mIsRedoPart = intent.getBooleanExtra("redo",false);
		mPartWords = (ArrayList<CnPracticeDictationInfo.Word>) intent.getSerializableExtra("list");
		// mPartWords is read only in redo mode, so it may be absent in other runs.
		mDictationCount = mIsRedoPart ? mPartWords.size() : mDictationInfo.data.words.size();
		mDelay = SharedPreferencesTools.getCnDictationDelay(this);
		String order = SharedPreferencesTools.getCnDictationOrder(this);
		mIsAutoDictation = (mDelay > 0);

		// Shuffles in place the word list that is later passed to the next screen, so the random
		// order carries over; wrong-word and redo runs keep their given order.
		if(!mIsWrongWord && !mIsRedoPart && "随机听写".equals(order)){
			Collections.shuffle(mDictationInfo.data.words);
		}

		Log.i(TAG,"bookId = "+bookId+",  unitName = "+unitName
		);
	}

	private void findViews(){
		goBack = (ImageView)findViewById(com.evmevex.study.R.id.goBack);
		mBtnNext = (TextView)findViewById(R.id.btn_next);
		progressBar = (NoMarkOfLineProgressBar)findViewById(R.id.progressBar);
		ll_layout = (LinearLayout)findViewById(R.id.ll_layout);
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		mLayoutDownTimer = findViewById(R.id.layout_down_timer);
		mCmDownTimer = (CountDownChronometer)findViewById(R.id.cm_down_timer);
		mLayoutUpTimer = findViewById(R.id.layout_up_timer);
		mCmUpTimer = (CountUpChronometer)findViewById(R.id.cm_up_timer);
	}

	private void initViews(){
		// 显示听写进度（不超过20个用点，否则显示水平进度条）
		if(mDictationCount <= 20){
			initPoints();
		}else{
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0,mDictationCount);
		}

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//提示框
				exitDialog();
			}
		});

		if(mIsAutoDictation){
			mLayoutDownTimer.setVisibility(View.VISIBLE);
			mLayoutUpTimer.setVisibility(View.GONE);
			// Auto mode hides the next button, and the countdown shows the wait before the next
			// word.
			mCmDownTimer.setBaseSeconds(mDelay);
			mBtnNext.setVisibility(View.GONE);
		}else{
			mLayoutDownTimer.setVisibility(View.GONE);
			mLayoutUpTimer.setVisibility(View.VISIBLE);
			mCmUpTimer.setBase(SystemClock.elapsedRealtime());
			mBtnNext.setVisibility(View.VISIBLE);
			mBtnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onNextClick();
				}
			});
		}
	}

	private void initAudioPresenter() {
		mAudioPresenter = new SingleAudioPresenter();
		mAudioPresenter.init(this);
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
			@Override
			public void onSelect(int position, int duration) {
				// The bar is updated even when dots are shown, in which case it stays hidden.
				progressBar.setProgress(getAudioIndex(), mDictationCount);
				if (mDictationCount <= 20){
					updatePoints();
				}
				// In manual mode the count-up timer starts when the first clip is selected; in
				// auto mode any later selection ends the countdown shown between words.
				if(mCurPos == 0){
					if(!mIsAutoDictation){
						mCmUpTimer.setBase(SystemClock.elapsedRealtime());
						mCmUpTimer.start();
					}
				}else{
					if(mIsAutoDictation){
						mCmDownTimer.stop();
					}
				}
			}

			@Override
			public void onPlay() {
				// Next stays disabled while audio plays; the completion handlers decide when to
				// enable it again.
				mBtnNext.setEnabled(false);
			}

			@Override
			public void onCompletion() {
				// Advanced before the mode handlers run, so their parity and end tests see the
				// play that just finished.
				mCurPos++;
				if(mIsAutoDictation){
					onCompletionWhenAuto();
				}else{
					onCompletionWhenManual();
				}
			}
		});
	}

	/**
	 * Posted on the main-thread handler; onDestroy removes pending posts, so no audio starts after
	 * the screen closes.
	 */
	private void playDelayed(int delayInSeconds){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				play();
			}
		},delayInSeconds * 1000);
	}

	private void initPoints(){
		progressBar.setVisibility(View.GONE);
		ll_layout.setVisibility(View.VISIBLE);
		// The first dot is focused and the rest are plain with 9dp left spacing; updatePoints
		// reads them back by child index.
		for(int i=0;i<mDictationCount;i++){
			if(i==0){
				ImageView mPoint1 = new ImageView(this);
				mPoint1.setImageResource(R.drawable.mission_progress_oval_focused);
				progressLayout.addView(mPoint1);
			}else{
				ImageView mPoint2 = new ImageView(this);
				mPoint2.setImageResource(R.drawable.mission_progress_oval);
				mPoint2.setPadding(CommonTools.dip2px(this,9.0F),0,0,0);
				progressLayout.addView(mPoint2);
			}
		}
	}

	private void play(){
		// In redo mode the index is mapped through mPartWords to the word's place in the full
		// list; otherwise it indexes the full list directly.
		String url = mDictationInfo.data.words.get(mIsRedoPart ?mPartWords.get(getAudioIndex()).positionInList:getAudioIndex()).voiceUrl;
		mAudioPresenter.setMp3PathAndPlay(getAudioPath(url));
	}

	private void updatePoints() {
		for (int i = 0; i < mDictationCount; i++) {
			ImageView point = (ImageView) progressLayout.getChildAt(i);
			// Dots up to and including the current word are focused; with mCurPos 3 the first two
			// are.
			if (i <= getAudioIndex()) {
				point.setImageResource(R.drawable.mission_progress_oval_focused);
			} else {
				point.setImageResource(R.drawable.mission_progress_oval);
			}
		}
	}

	private void onCompletionWhenAuto(){
		if(isAllPlayOver()){
			// After the last play, it waits the saved delay with the countdown shown, then opens
			// the next step.
			gotoDictation3Delayed(mDelay);
			mCmDownTimer.setBaseSeconds(mDelay);
			mCmDownTimer.start();
		}else{
			// An even count means the word was heard twice, so the next word follows after the
			// delay; an odd count replays the same word after two seconds.
			if(isSecondPlayOver()){
				playDelayed(mDelay);
				mCmDownTimer.setBaseSeconds(mDelay);
				mCmDownTimer.start();
			}else{
				playDelayed(PLAY_DELAY_WHEN_FIRST_AUTO);
			}
		}
	}

	private void onCompletionWhenManual(){
		// The replay is automatic, but moving to a new word waits for the next tap.
		if(isSecondPlayOver()){
			mBtnNext.setEnabled(true);
		}else{
			mBtnNext.setEnabled(false);
			playDelayed(PLAY_DELAY_WHEN_MANUAL);
		}
		// After the last play the button becomes a submit button with white text.
		mBtnNext.setBackgroundResource(isAllPlayOver() ? R.drawable.register_bt_bg : R.drawable.section_bg);
		mBtnNext.setTextColor(isAllPlayOver() ? Color.WHITE : 0xFF20A6FE);
		mBtnNext.setText(isAllPlayOver() ? "提交" : "下一个");
	}

	/**
	 * Returns the cached file under ROOT_FILE_PATH/bookId/unitName when it exists; otherwise it
	 * starts a download to that path and plays from the URL.
	 */
	private String getAudioPath(String url){
		String nativeUri = translateUrl2NativeUri(url);

		File audioFile = new File(nativeUri);
		if(audioFile.exists()){
			return nativeUri;
		}
		CommonTools.downloadSaveAudio(this,url,nativeUri,bookId,unitName);
		return url;
	}

	private String translateUrl2NativeUri(String url){
		String[] paths = url.split("/");
		return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + paths[paths.length-1];
	}

	private void onNextClick() {
		// Ignores taps once mCurPos has passed the total play count.
		if (mCurPos >= getTotalPlayTimes() + 1)
			return;
		if (isAllPlayOver()) {
			stopTimerAndAnimation();
			gotoDictation3();
		} else {
			// After an even count, play() picks the next word; for example, mCurPos 2 plays word
			// 1.
			play();
		}
	}

	private void gotoDictation3Delayed(int delay){
		// Removed by onDestroy if the screen closes before the delay ends.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopTimerAndAnimation();
				gotoDictation3();
			}
		},delay * 1000);
	}

	private void stopTimerAndAnimation() {
		if(mIsAutoDictation){
			mCmDownTimer.stop();
		}else{
			mCmUpTimer.stop();
		}
	}

	private void gotoDictation3(){
		// Passes on the possibly shuffled info, the redo list and the mode flags, then finishes so
		// that back does not return here.
		Intent intent = new Intent(this, CnDictation3Activity.class);
		intent.putExtra("info",mDictationInfo);
		intent.putExtra("unitId",unitId);
		intent.putExtra("bookId",bookId);
		intent.putExtra("unitName",unitName);
		intent.putExtra("title",title);
		intent.putExtra("redo",mIsRedoPart);
		intent.putExtra("list",mPartWords);
		intent.putExtra("wrongWord",mIsWrongWord);
		intent.putExtra("auto",mIsAutoDictation);
		startActivity(intent);
		this.finish();
	}

	// 获取当前正在播放第几个音频
	private int getAudioIndex() {
		// Integer division: mCurPos 5 gives word 2, on its second play.
		return mCurPos / PLAY_TIMES_PER_AUDIO;
	}

	private boolean isAllPlayOver() {
		// True only at exactly twice the word count.
		return (mCurPos == getTotalPlayTimes());
	}

	private boolean isSecondPlayOver() {
		// An even count means the current word has been heard both times; zero is also even,
		// before any play has finished.
		return (mCurPos % PLAY_TIMES_PER_AUDIO == 0);
	}

	private int getTotalPlayTimes() {
		return mDictationCount * PLAY_TIMES_PER_AUDIO;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimerAndAnimation();
		// Drops pending plays and delayed navigation so that nothing runs after destroy.
		mHandler.removeCallbacksAndMessages(null);
		mAudioPresenter.destroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the on-screen back icon.
		exitDialog();
	}

	private void exitDialog(){
		final Dialog dialog = new Dialog(this, R.style.dialog);
		// Reuses the dialog_none_wifi layout with new text; the ok button is labelled cancel and
		// only dismisses, while the cancel button is labelled exit and finishes the screen.
		View view1 = View.inflate(this, R.layout.dialog_none_wifi, null);
		dialog.setContentView(view1);
		Button mOk = (Button) view1.findViewById(R.id.ok);
		Button mCancel = (Button) view1.findViewById(R.id.cancel);
		TextView mPromote1 = (TextView) view1.findViewById(R.id.dialog_promote1);
		TextView mPromote2 = (TextView) view1.findViewById(R.id.dialog_promote2);
		mOk.setText("取消");
		mCancel.setText("退出");
		mPromote1.setText("你确定要退出吗?");
		mPromote2.setText("本练习的所有进度将会丢失。");
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
}
