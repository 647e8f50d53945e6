/*
 * Shows the results of a character-recognition practice round: the practice info arrives in the
 * launching Intent, its characters are split into known and unknown lists, a percentage score is
 * drawn in the header, and each non-empty list is shown through its own
 * CnCharKnowResultListAdapter. Both adapters share one SingleAudioPresenter, whose stop and
 * completion callbacks clear every character's playing flags and refresh both lists. onCreate's
 * order matters: initData must fill the lists and score before initViews and bindViews read them,
 * and the presenter must exist before bindViews hands it to the adapters. The redo and restart
 * actions relaunch CnCharKnowActivity with the same extras and then finish this page.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

/**
 * 汉字认知练习结果页
 */
public class CnCharKnowResultActivity extends BaseActivity implements View.OnTouchListener {

	private final String TAG = "CnCharKnowResult";

	private SingleAudioPresenter mAudioPresenter;
	private RelativeLayout rlHead;
	private ImageView scoreImage1;
	private ImageView scoreImage2;
	private ImageView scoreImage3;
	private ImageView scoreImage4;
	private View mLayoutRight;
	private View mLayoutWrong;
	private TextView mTvTitleRight;
	private TextView mTvTitleWrong;
	private View mBtnRedoRight;
	private View mBtnRedoWrong;
	private ListView mLvRight;
	private ListView mLvWrong;
	private View mBtnRestart;
	private View mBtnComplete;

	private ArrayList<CnPracticeCharInfo.Char> mChars = new ArrayList<CnPracticeCharInfo.Char>();
	private ArrayList<CnPracticeCharInfo.Char> mRightChars = new ArrayList<>();
	private ArrayList<CnPracticeCharInfo.Char> mWrongChars = new ArrayList<>();
	private CnPracticeCharInfo mCharInfo;

	private CnCharKnowResultListAdapter mRightAdapter;
	private CnCharKnowResultListAdapter mWrongAdapter;
	private int mAverageScore = 0;

	private int unitId = -1;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_char_know_result);

		initData();
		findViews();
		initAudioPresenter();
		initViews();
		bindViews();
	}

	private void initData() {
		Intent intent = getIntent();
		// The fallback here is 1, while the field starts at -1, so a missing "unitId" extra
		// reaches onRedo and charKnowRestart as 1.
		unitId = intent.getIntExtra("unitId", 1);
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		title = intent.getStringExtra("title");
		mCharInfo = (CnPracticeCharInfo) intent.getSerializableExtra("info");

		// mChars is the list inside mCharInfo, so the loop below writes positionInList into the
		// same Char objects that onRedo and charKnowRestart pass on under "info".
		mChars = mCharInfo.data.chars;
		/**
		 * 给chars设置编号，并按是否认识分组
		 */
		for (int i = 0, len = mChars.size(); i < len; i++) {
			CnPracticeCharInfo.Char temp = mChars.get(i);
			// Records each entry's index in the full list before it is split, so entries in either
			// sublist still carry their original place.
			temp.positionInList = i;

			if (temp.hasKnown)
				mRightChars.add(temp);
			else
				mWrongChars.add(temp);
		}

		// Integer percentage of known characters, truncated: for example 7 known out of 9 gives
		// 700 / 9 = 77.
		mAverageScore = (null != mRightChars ? mRightChars.size() : 0)
				* 100 / mChars.size();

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

	private void initAudioPresenter() {
		mAudioPresenter = new SingleAudioPresenter();
		mAudioPresenter.init(this);
		// Stop and completion both reset the flags, so the play icons return to idle however
		// playback ends.
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {

			@Override
			public void onStop() {
				super.onStop();
				reSetData();
			}

			@Override
			public void onCompletion() {
				super.onCompletion();
				reSetData();
			}

		});
	}

	private void initViews() {
		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});
		// onTouch returns false, so these buttons get the press animation and their click
		// listeners still fire.
		mBtnRedoRight.setOnTouchListener(this);
		mBtnRedoWrong.setOnTouchListener(this);
		mBtnRestart.setOnTouchListener(this);
		mBtnComplete.setOnTouchListener(this);
		mBtnRedoRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRedo(true);
			}
		});
		mBtnRedoWrong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRedo(false);
			}
		});
		mBtnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				charKnowRestart();
			}
		});
		mBtnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		CommonTools.setScoreImage(mAverageScore, rlHead, scoreImage1,
				scoreImage2, scoreImage3, scoreImage4);
	}

	private void bindViews() {
		// A section is only shown when its list has entries; otherwise it is GONE and its adapter
		// stays null, which reSetData checks for.
		if (null != mRightChars && !mRightChars.isEmpty()) {
			mLayoutRight.setVisibility(View.VISIBLE);
			mTvTitleRight.setText("正确认字（" + mRightChars.size() + "个）");
			mRightAdapter = new CnCharKnowResultListAdapter(this, bookId,
					unitName, mAudioPresenter);
			mRightAdapter.setChars(mRightChars);
			mLvRight.setAdapter(mRightAdapter);
			// Sets the list's height to the sum of its rows, so every row is laid out at once
			// instead of scrolling inside the list.
			setListViewHeightBasedOnChildren(mLvRight);
			mLvRight.setFocusable(false);
		} else {
			mLayoutRight.setVisibility(View.GONE);
		}

		if (null != mWrongChars && !mWrongChars.isEmpty()) {
			mLayoutWrong.setVisibility(View.VISIBLE);
			mTvTitleWrong.setText("错误认字（" + mWrongChars.size() + "个）");
			mWrongAdapter = new CnCharKnowResultListAdapter(this, bookId,
					unitName, mAudioPresenter);
			mWrongAdapter.setChars(mWrongChars);
			mLvWrong.setAdapter(mWrongAdapter);
			setListViewHeightBasedOnChildren(mLvWrong);
			mLvWrong.setFocusable(false);
		} else {
			mLayoutWrong.setVisibility(View.GONE);
		}
	}

	/**
	 * isRight true sends the known characters under "list", false the unknown ones, together with
	 * "redo" set to true and the full info.
	 */
	private void onRedo(boolean isRight) {
		Intent it = new Intent(CnCharKnowResultActivity.this,
				CnCharKnowActivity.class);

		it.putExtra("info", mCharInfo);
		it.putExtra("unitId", unitId);
		it.putExtra("bookId", bookId);
		it.putExtra("unitName", unitName);
		it.putExtra("title", title);

		it.putExtra("redo", true);
		it.putExtra("list", isRight ? mRightChars : mWrongChars);
		startActivity(it);
		// Finishing here removes the result page, so going back from the new practice does not
		// return to it.
		finish();
	}

	/**
	 * Starts the whole practice again: the same extras as onRedo but without "redo" or "list".
	 */
	private void charKnowRestart() {
		Intent it = new Intent(CnCharKnowResultActivity.this,
				CnCharKnowActivity.class);
		it.putExtra("info", mCharInfo);
		it.putExtra("unitId", unitId);
		it.putExtra("bookId", bookId);
		it.putExtra("unitName", unitName);
		it.putExtra("title", title);
		startActivity(it);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The presenter is shared with both adapters, so it is released here once, when the
		// activity goes away.
		mAudioPresenter.destroy();
		System.gc();
	}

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

	@Override
	public void onBackPressed() {
		exitDialog();
	}

	/**
	 * Reuses the dialog_none_wifi layout with swapped labels: the "ok" button reads 取消 and only
	 * dismisses, while the "cancel" button reads 退出 and dismisses and then finishes the activity.
	 */
	private void exitDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.dialog_none_wifi, null);
		dialog.setContentView(view);
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		TextView dialog_promote1 = (TextView) view
				.findViewById(R.id.dialog_promote1);
		TextView dialog_promote2 = (TextView) view
				.findViewById(R.id.dialog_promote2);
		ok.setText("取消");
		cancel.setText("退出");
		dialog_promote1.setText("你确定要退出吗?");
		dialog_promote2.setText("本练习的所有进度将会丢失。");

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁Activity
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Measures each row built fresh from the adapter with unspecified size and adds one divider
	 * between each pair of rows: for example 3 rows of 60 px with a 2 px divider give 180 + 2 × 2
	 * = 184. With no adapter the height is left unchanged.
	 */
	private static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Clears both playing flags on every character in both lists, then asks each existing adapter
	 * to redraw so no row still shows a stop icon or a coloured progress ring.
	 */
	private void reSetData() {
		if (mRightChars != null && mRightChars.size() > 0) {
			for (int i = 0; i < mRightChars.size(); i++) {
				mRightChars.get(i).isPlaying = false;
				mRightChars.get(i).isPlayingRec = false;
			}
		}

		if (mWrongChars != null && mWrongChars.size() > 0) {
			for (int i = 0; i < mWrongChars.size(); i++) {
				mWrongChars.get(i).isPlaying = false;
				mWrongChars.get(i).isPlayingRec = false;
			}
		}
		if (mRightAdapter != null)
			mRightAdapter.notifyDataSetChanged();
		if (mWrongAdapter != null)
			mWrongAdapter.notifyDataSetChanged();
	}
}
