/*
 * Shows the outcome of a character read-along session and lets the learner replay each character
 * or start the session again. onCreate reads the intent extras first, then looks up views, wires
 * listeners and finally hands mCharInfo's characters to CnCharReadResultListAdapter, so each step
 * can rely on the fields set before it. Restart forwards the same extras to CnCharReadActivity,
 * while the system back key and the top back button both ask for confirmation before finishing.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.utils.CommonTools;

/**
 * 生字跟读结果页：逐字回放示范音和自己的录音，可重新跟读
 */
public class CnCharReadResultActivity extends BaseActivity implements View.OnTouchListener {
	private final String TAG = "CnCharReadResult";

	private ListView mLvChar;
	private TextView titleText;
	private View mBtnRestart;
	private View mBtnComplete;
	private CnCharReadResultListAdapter adapter;

	private CnPracticeCharInfo mCharInfo;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_char_read_result);

		initData();
		findViews();
		initViews();
		bindViews();
	}

	private void initData() {
		Intent intent = getIntent();
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		title = intent.getStringExtra("title");
		// Precondition: "info" must hold a CnPracticeCharInfo with data set, since bindViews reads
		// mCharInfo.data.chars without a null check.
		mCharInfo = (CnPracticeCharInfo) intent.getSerializableExtra("info");
		Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		mLvChar = (ListView) findViewById(R.id.lv_char);
		mBtnRestart = findViewById(R.id.btn_restart);
		mBtnComplete = findViewById(R.id.btn_complete);
	}

	private void initViews() {
		// When the title extra is null or empty, the unit name heads the page instead.
		titleText.setText((TextUtils.isEmpty(title) ? unitName : title) + "已跟读结束");
		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});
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
		// The adapter is kept in a field so onDestroy can call destroy on it.
		adapter = new CnCharReadResultListAdapter(this, bookId, unitName);
		adapter.setChars(mCharInfo.data.chars);
		mLvChar.setAdapter(adapter);
	}

	private void readRestart() {
		Intent intent = new Intent(this, CnCharReadActivity.class);
		intent.putExtra("info", mCharInfo);
		intent.putExtra("bookId", bookId);
		intent.putExtra("unitName", unitName);
		intent.putExtra("title", title);
		startActivity(intent);
		// Finishing removes the result page, so backing out of the new read-along does not land on
		// old results.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers an activity destroyed before bindViews ran.
		if (adapter != null) {
			adapter.destroy();
		}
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
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// shrink and enlarge animation.
		return false;
	}

	@Override
	public void onBackPressed() {
		exitDialog();
	}

	/**
	 * Reuses the dialog_none_wifi layout with new texts: the button with id ok is labeled cancel
	 * and only closes the dialog, while the one with id cancel is labeled exit and also finishes
	 * the activity.
	 */
	private void exitDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.dialog_none_wifi, null);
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
				finish();
			}
		});
		dialog.show();
	}
}
