/*
 * Keeps one of three English record types (word, text, dialog) selected across three
 * caller-supplied TextViews and reports each change to an optional listener. The three setTv
 * setters must run before init() or selected(), because selected() touches all three views. init()
 * selects the word type. selected() clears every view to black text with no background, highlights
 * only the chosen one in white, then notifies the listener. Set the listener before init() if it
 * must hear the first word selection, because selecting the same type again returns early.
 */
package com.evmevex.ustudy.ui.record.control;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class MyRecordUnitENTypePresenter {
	public static final int EN_RECORD_TYPE_WORD = 1;
	public static final int EN_RECORD_TYPE_TEXT = 2;
	public static final int EN_RECORD_TYPE_DIALOG = 3;
	
	private Activity mActivity;
	private TextView mTvWord;
	private TextView mTvText;
	private TextView mTvDialog;
	/**
	 * Starts at -1, which matches none of the three types, so the first selected() call always
	 * goes through.
	 */
	private int mCurrentType = -1;
	private OnENTypeSelectedListener mOnTypeSelectedListener;
	
	public MyRecordUnitENTypePresenter(Activity act) {
		mActivity = act;
	}

	public void setmTvWord(TextView mTvWord) {
		this.mTvWord = mTvWord;
	}

	public void setmTvText(TextView mTvText) {
		this.mTvText = mTvText;
	}

	public void setmTvDialog(TextView mTvDialog) {
		this.mTvDialog = mTvDialog;
	}
	
	public void setmOnTypeSelectedListener(OnENTypeSelectedListener mOnTypeSelectedListener) {
		this.mOnTypeSelectedListener = mOnTypeSelectedListener;
	}

	public void init() {
		selected(EN_RECORD_TYPE_WORD);
	}

	/**
	 * Labels each view and sends its clicks to selected() with the matching type.
	 */
	private void initViews() {
		mTvWord.setText("单词");
		mTvWord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selected(EN_RECORD_TYPE_WORD);
			}
		});
		
		mTvText.setText("课文");
		mTvText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selected(EN_RECORD_TYPE_TEXT);
			}
		});

		mTvDialog.setText("对话");
		mTvDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selected(EN_RECORD_TYPE_DIALOG);
			}
		});
	}
	
	public void selected(int type) {
		// Selecting the current type again does nothing, and the listener is not called.
		if (type == mCurrentType)
			return;
		mCurrentType = type;
		
		mTvWord.setBackgroundDrawable(null);
		mTvText.setBackgroundDrawable(null);
		mTvDialog.setBackgroundDrawable(null);
		mTvWord.setTextColor(mActivity.getResources().getColor(R.color.black));
		mTvText.setTextColor(mActivity.getResources().getColor(R.color.black));
		mTvDialog.setTextColor(mActivity.getResources().getColor(R.color.black));

		// A type other than 1, 2 or 3 leaves all three views cleared, but it is still stored and
		// passed to the listener.
		switch (type) {
		case EN_RECORD_TYPE_WORD:
			mTvWord.setBackgroundResource(R.drawable.ic3_left_01);
			mTvWord.setTextColor(mActivity.getResources().getColor(R.color.white));
			break;
		case EN_RECORD_TYPE_TEXT:
			mTvText.setBackgroundColor(Color.parseColor("#1CAFF6"));
			mTvText.setTextColor(mActivity.getResources().getColor(R.color.white));
			break;
		case EN_RECORD_TYPE_DIALOG:
			mTvDialog.setBackgroundResource(R.drawable.ic3_right_02);
			mTvDialog.setTextColor(mActivity.getResources().getColor(R.color.white));
			break;
		}
		
		if (mOnTypeSelectedListener != null) {
			mOnTypeSelectedListener.onENTypeSelected(type);
		}
	}

	public interface OnENTypeSelectedListener {
		public void onENTypeSelected(int type);
	}
}
