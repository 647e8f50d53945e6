/*
 * Shows the outcome of a paragraph reading session and lets the learner either finish or read it
 * again. It takes the paragraph, unit and book values from the launching intent and gives the
 * sentence list to a result adapter. Each row is then added straight into a LinearLayout. Restart
 * relaunches the reading screen with the same extras and closes this one, and complete simply
 * closes it. Back and the goBack view both ask for confirmation before closing.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

public class CnParagraphReadResultActivity extends BaseActivity implements View.OnTouchListener {
	private final String TAG = "CnParagraphReadResult";

	private LinearLayout mLvSentence;
	private TextView titleText;
	private TextView mBtnRestart;
	private TextView mBtnComplete;
	private CnSentenceReadResultListAdapter adapter;

	/**
	 * Taken from the paragraph inside the info extra, which the reading screen filled with each
	 * sentence's recording path and duration.
	 */
	private ArrayList<CnPracticeParagraphInfo.Sentence> mSentences = new ArrayList<>();
	private CnPracticeParagraphInfo mParagraphInfo;
	private int unitId = -1;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_paragraph_read_result);

		initData();

		findViews();
		initViews();
		bindViews();
	}

	private void initData() {
		Intent intent = getIntent();
		unitId = intent.getIntExtra("unitId", 1);
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		title = intent.getStringExtra("title");

		mParagraphInfo = (CnPracticeParagraphInfo) intent.getSerializableExtra("info");
		mSentences = mParagraphInfo.data.paragraph;
		Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		mLvSentence = (LinearLayout) findViewById(R.id.lv_sentence);
		mBtnRestart = (TextView) findViewById(R.id.btn_restart);
		mBtnComplete = (TextView) findViewById(R.id.btn_complete);
	}

	private void initViews() {
		titleText.setText((TextUtils.isEmpty(title) ? unitName : title) + "已跟读结束");
		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});
		// The touch listeners only animate the buttons' scale; because onTouch returns false, the
		// click listeners below still receive the tap.
		mBtnRestart.setOnTouchListener(this);
		mBtnComplete.setOnTouchListener(this);
		mBtnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readRestart();
			}
		});
		mBtnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindViews() {
		adapter = new CnSentenceReadResultListAdapter(this, bookId, unitName);
		adapter.setSentences(mSentences);
		addItemView(mLvSentence, adapter);
	}

	/**
	 * Builds every row at once by asking the adapter for each position with a null convertView, so
	 * no view is recycled. For a paragraph of 5 sentences, 5 rows are created and added in order.
	 */
	private static void addItemView(LinearLayout lv, BaseAdapter adapter) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			lv.addView(adapter.getView(i, null, lv));
		}
	}

	/**
	 * Sends the same paragraph info and ids, so the new reading screen starts again from the first
	 * sentence. Finishing here means that leaving the new session does not return to this result.
	 */
	private void readRestart() {
		Intent intent = new Intent(this, CnParagraphReadActivity.class);
		intent.putExtra("info", mParagraphInfo);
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
		// The null check covers a destroy that happens before bindViews has created the adapter.
		if (adapter != null) {
			adapter.destroy();
		}
		System.gc();
	}

	/**
	 * Shrinks the pressed button and restores it on release; returning false passes the touch on
	 * to the click listener.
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

	@Override
	public void onBackPressed() {
		exitDialog();
	}

	/**
	 * The same confirmation as on the reading screen: the ok button, labelled as cancel, dismisses
	 * the dialog, and the cancel button, labelled as exit, closes this screen.
	 */
	private void exitDialog() {
		final Dialog dialog = new Dialog(CnParagraphReadResultActivity.this,
				R.style.dialog);
		View view = View.inflate(CnParagraphReadResultActivity.this,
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
				CnParagraphReadResultActivity.this.finish();
			}
		});
		dialog.show();
	}
}
