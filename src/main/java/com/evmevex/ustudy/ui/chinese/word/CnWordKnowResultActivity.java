/*
 * Shows the result of a word recognition practice. The serialized practice info arrives in the
 * launching Intent, and its words are split by their hasKnown flag into a right list and a wrong
 * list; a score from 0 to 100 drives the header images. onCreate runs data setup, view lookup,
 * audio presenter setup, listeners and list binding in that order, because binding needs the
 * views, the split lists and the presenter that both list adapters share. The two adapters and
 * this activity change the playing flags on the same Word objects, and the presenter's stop or
 * completion callback clears them all and redraws both lists.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

public class CnWordKnowResultActivity extends BaseActivity implements OnTouchListener{
	private final String TAG = "CnWordKnowResult";
	private TextView mTvTitleRight;
	private TextView mTvTitleWrong;
	private ListView mLvRight;
	private ListView mLvWrong;
	private CnWordKnowResultListAdapter mRightAdapter;
	private CnWordKnowResultListAdapter mWrongAdapter;
	private View mBtnRedoRight;
	private View mBtnRedoWrong;
	private View mLayoutRight;
	private View mLayoutWrong;
	private View mBtnRestart;
	private View mBtnComplete;
	/**
	 * Replaced in initData by the word list inside the received info object, so these Word objects
	 * are the same instances held by mRightWords and mWrongWords.
	 */
	private ArrayList<CnPracticeWordInfo.Word> mWords = new ArrayList<CnPracticeWordInfo.Word>();
	private SingleAudioPresenter mAudioPresenter;

	/**
	 * Each holds a subset of mWords in its original order, and each word goes into exactly one of
	 * the two lists. These same list objects are handed to the adapters and to the redo Intent.
	 */
	private ArrayList<CnPracticeWordInfo.Word> mRightWords = new ArrayList<CnPracticeWordInfo.Word>();
	private ArrayList<CnPracticeWordInfo.Word> mWrongWords = new ArrayList<CnPracticeWordInfo.Word>();
	private CnPracticeWordInfo mWordInfo;
	/**
	 * Percentage of known words, truncated by integer division.
	 */
	private int mAverageScore = 0;
    private ImageView scoreImage1;
    private ImageView scoreImage2;
    private ImageView scoreImage3;
    private ImageView scoreImage4;
    private RelativeLayout rlHead;
	
	/**
	 * Only read from the Intent and passed on unchanged to the next practice screen and to the
	 * adapters.
	 */
	private int unitId = -1;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";
	/**
	 * Call order matters: initData must fill the word lists before initViews sets the score images
	 * and before bindViews builds the adapters. initAudioPresenter must come before bindViews
	 * because each adapter keeps the presenter it is given.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_word_know_result);

		initData();
		findViews();
		initAudioPresenter();
		initViews();
		bindViews();
	}
	/**
	 * Reads data.words from the "info" extra without a check, so that extra must be present.
	 */
	private void initData() {
		Intent i = getIntent();
		unitId = i.getIntExtra("unitId", 1);
		bookId = i.getIntExtra("bookId", -1);
		unitName = i.getStringExtra("unitName");
		title = i.getStringExtra("title");
		mWordInfo = (CnPracticeWordInfo)i.getSerializableExtra("info");
		mWords = mWordInfo.data.words;
		for(int j = 0; j < mWords.size(); j++){
			CnPracticeWordInfo.Word word = mWords.get(j); 
			// Stores each word's index in the full list before splitting, so a word in either
			// sublist still carries its original position.
			word.positionInList = j;
			if(word.hasKnown){
				mRightWords.add(word);
			}else{
				mWrongWords.add(word);
			}
		}
		// For example, 7 known words out of 9 gives 700 / 9 = 77, and 9 of 9 gives 100.
		// Multiplying before dividing keeps the fraction from truncating to 0.
		mAverageScore = (mRightWords == null ? 0 : mRightWords.size()) * 100 / mWords.size();
		Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
	}
	private void findViews() {
        rlHead = (RelativeLayout) findViewById(R.id.rlHead);
        scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
        scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
        scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
        scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
	    mLayoutRight = findViewById(R.id.layout_right);
		mLayoutWrong = findViewById(R.id.layout_wrong);
		mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
		mTvTitleWrong = (TextView) findViewById(R.id.tv_title_wrong);
		mBtnRedoRight = findViewById(R.id.btn_redo_right);
		mBtnRedoWrong = findViewById(R.id.btn_redo_wrong);
		mLvRight = (ListView) findViewById(R.id.lv_right);
		mLvWrong = (ListView) findViewById(R.id.lv_wrong);
		mBtnRestart = findViewById(R.id.btn_restart);
		mBtnComplete = findViewById(R.id.btn_complete);
	}
	/**
	 * One presenter plays all audio on this screen. Its listener resets every word's playing flags
	 * when playback completes or is stopped.
	 */
	private void initAudioPresenter() {
		mAudioPresenter = new SingleAudioPresenter();
		mAudioPresenter.init(this);
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener(){
			@Override
			public void onCompletion() {
				super.onCompletion();
				reSetData();
			}
			@Override
			public void onStop() {
				super.onStop();
				reSetData();
			}
		});
	}
	private void initViews() {
		 findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 exitDialog();
             }
         });
		// The touch listener only animates the press, and onTouch returns false so these click
		// listeners still receive the tap.
		mBtnRedoRight.setOnTouchListener(this);
		mBtnRedoWrong.setOnTouchListener(this);
		mBtnRestart.setOnTouchListener(this);
		mBtnComplete.setOnTouchListener(this);
		mBtnRedoRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onRedo(true);
			}
			
		});
		mBtnRedoWrong.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onRedo(false);
			}
			
		});
		mBtnRestart.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				knowRestart();
				
			}
		});
		mBtnComplete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Uses the score computed in initData.
		CommonTools.setScoreImage(mAverageScore, rlHead, scoreImage1, scoreImage2,
                scoreImage3, scoreImage4);
	}
	/**
	 * A section whose list is empty is hidden entirely and gets no adapter, which is why reSetData
	 * checks each adapter for null.
	 */
	private void bindViews() {
		if(mRightWords != null && !mRightWords.isEmpty()) {
			mLayoutRight.setVisibility(View.VISIBLE);
			mTvTitleRight.setText("正确（" + mRightWords.size() + "个）");
			mRightAdapter = new CnWordKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
			mRightAdapter.setWords(mRightWords);
			mLvRight.setAdapter(mRightAdapter);
			// Called after setAdapter because it reads the adapter back from the list view.
			setListViewHeightBasedOnChildren(mLvRight);
			mLvRight.setFocusable(false);//设置listView失去焦点
		} else {
			mLayoutRight.setVisibility(View.GONE);
		}
		if(mWrongWords != null && !mWrongWords.isEmpty()) {
			mLayoutWrong.setVisibility(View.VISIBLE);
			mTvTitleWrong.setText("错误（" + mWrongWords.size() + "个）");
			mWrongAdapter = new CnWordKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
			mWrongAdapter.setWords(mWrongWords);
			mLvWrong.setAdapter(mWrongAdapter);
			setListViewHeightBasedOnChildren(mLvWrong);
			mLvWrong.setFocusable(false);//设置listView失去焦点
		} else {
			mLayoutWrong.setVisibility(View.GONE);
		}
	}
	/**
	 * Starts a new practice run limited to one sublist, with right true for the known words and
	 * false for the unknown ones. The sublist is sent with redo set to true alongside the full
	 * info object.
	 */
	private void onRedo(boolean right) {
		Intent intent = new Intent(this, CnWordKnowActivity.class);
		intent.putExtra("info", mWordInfo);
		intent.putExtra("unitId", unitId);
		intent.putExtra("bookId", bookId);
		intent.putExtra("unitName", unitName);
		intent.putExtra("title", title);
		intent.putExtra("redo", true);
		intent.putExtra("list", right ? mRightWords : mWrongWords);
		startActivity(intent);
		finish();
	}
	/**
	 * Unlike onRedo, sends no redo flag and no word list, so the next screen gets only the full
	 * info and the unit fields.
	 */
	private void knowRestart() {
		Intent intent = new Intent(this, CnWordKnowActivity.class);
		intent.putExtra("info", mWordInfo);
		intent.putExtra("unitId", unitId);
		intent.putExtra("bookId", bookId);
		intent.putExtra("unitName", unitName);
		intent.putExtra("title", title);
		startActivity(intent);
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAudioPresenter.destroy();
		System.gc();
	}
	/**
	 * Shrinks the view on ACTION_DOWN and enlarges it on ACTION_UP; other actions get no
	 * animation.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			CommonTools.scaleAnimationShrink(null, v);
			break;
		case MotionEvent.ACTION_UP:
			CommonTools.scaleAnimationEnlarge(null, v);
			break;
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		exitDialog();
	}
	/**
	 * exitDialog 退出对话框
	 */
	private void exitDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.dialog_none_wifi, null);
		dialog.setContentView(view);
		Button ok_bt = (Button) view.findViewById(R.id.ok);
		Button cancel_bt = (Button) view.findViewById(R.id.cancel);
		TextView dialog_promote1 = (TextView)view.findViewById(R.id.dialog_promote1);
		TextView dialog_promote2 = (TextView)view.findViewById(R.id.dialog_promote2);
		// The button with id ok is labelled as cancel and only closes the dialog. The button with
		// id cancel is labelled as exit and also finishes the activity.
		ok_bt.setText("取消");
		cancel_bt.setText("退出");
	    dialog_promote1.setText("你确定要退出吗?");
		dialog_promote2.setText("本练习的所有进度将会丢失。");
		ok_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
		});
		cancel_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();		
				finish();	
			}
		});
		dialog.show();
	}
	/**
	 * Measures every row with an unspecified size and sets the list's height to their sum plus the
	 * dividers between them. For 3 rows of 120 px with 2 px dividers this gives 360 + 2 * 2 = 364
	 * px. With no adapter the height is left unchanged.
	 */
	private static void setListViewHeightBasedOnChildren(ListView listView) {    
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {    
	    
	        return;    
	    }    
	    
	    int totalHeight = 0;    
	    for (int i = 0; i < listAdapter.getCount(); i++) { //listAdapter.getCount()返回数据项的数目    
	        View listItem = listAdapter.getView(i, null, listView);    
	        listItem.measure(0, 0);  //计算子项View 的宽高    
	        totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度    
	    }    
	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();    
	    // Uses count minus one dividers because dividers sit only between rows, so a single row
	    // adds none.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
	    //listView.getDividerHeight()获取子项间分隔符占用的高度    
	    //params.height最后得到整个ListView完整显示需要的高度    
	    listView.setLayoutParams(params);    
	} 
	/**
	 * Runs from the audio callbacks. It clears the flags on the words in both lists and redraws
	 * whichever adapters exist, so no row keeps showing a stop icon or a colored ring.
	 */
	private void reSetData(){
		if(mRightWords != null && mRightWords.size()>0){
			for(int i = 0; i < mRightWords.size(); i++){
				mRightWords.get(i).isPlaying = false;
				mRightWords.get(i).isPlayingRec = false;
			}
		}
		if(mWrongWords != null && mWrongWords.size()>0){
			for(int i = 0; i < mWrongWords.size(); i++){
				mWrongWords.get(i).isPlaying = false;
				mWrongWords.get(i).isPlayingRec = false;
			}
		}
		if(mRightAdapter != null){
			mRightAdapter.notifyDataSetChanged();
		}
		if(mWrongAdapter != null){
			mWrongAdapter.notifyDataSetChanged();
		}
	}
}
