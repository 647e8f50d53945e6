/*
 * Lets the learner mark each dictated word right or wrong against the shown answer and then
 * submit. initData fills mWords either with the whole word list or, on a partial redo, with the
 * redo words mapped back onto the full list by positionInList, so a tap in CheckListAdapter sets
 * isCheckRight on the very object held by mDictationInfo. On submit, wrong-word mode goes straight
 * to CnCorrectWordDictationResultActivity; otherwise a score is computed over all words, uploaded
 * for userType 1 with one retry, and the result page opens carrying mDictationInfo with its marks.
 */
package com.evmevex.ustudy.ui.chinese.dictation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.model.chinese.CnResultSubmit;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.CnCorrectWordDictationResultActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 听写自查：对照答案逐个标记对错，然后提交
 */
public class CnDictation3Activity extends BaseActivity implements View.OnTouchListener {
	private final String TAG = "CnDictation3Activity";

	private ListView mLvWord;
	private View mBtnSubmit;

	private int unitId = -1;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";

	/**
	 * Set from the "wrongWord" extra; when true, submitting skips scoring and upload entirely.
	 */
	private boolean mIsWrongWord = false;
	private boolean mIsRedoPart = false;
	private CnPracticeDictationInfo mDictationInfo;
	/**
	 * Redo subset from the "list" extra; only its positionInList values are read.
	 */
	private ArrayList<CnPracticeDictationInfo.Word> mPartWords;
	/**
	 * 本次听写的词语（部分重做时只含重做的词，对象与 mDictationInfo 中的相同）
	 */
	private ArrayList<CnPracticeDictationInfo.Word> mWords = new ArrayList<>();

	/**
	 * Percentage of words marked right across the whole unit, filled by readyToUploadResult before
	 * submitResult sends it.
	 */
	private int mAverageScore = 0;
	/**
	 * Allows one automatic resubmission after the first network error; it is never set back to
	 * true, so later failures in the same activity only show a toast.
	 */
	private boolean mTryAgain = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_dictation3);
		initData();
		findViews();
		initViews();
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing unitId defaults to 1, while bookId defaults to -1.
		unitId = intent.getIntExtra("unitId", 1);
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		title = intent.getStringExtra("title");
		mDictationInfo = (CnPracticeDictationInfo) intent.getSerializableExtra("info");
		mIsWrongWord = intent.getBooleanExtra("wrongWord", false);
		mIsRedoPart = intent.getBooleanExtra("redo", false);
		mPartWords = (ArrayList<CnPracticeDictationInfo.Word>) intent.getSerializableExtra("list");
		if (mIsRedoPart) {
			// 部分重做时用 positionInList 找回完整列表中的同一个词
			for (CnPracticeDictationInfo.Word word : mPartWords) {
				// Example: a redo word with positionInList 4 adds the fifth word of the full list,
				// so marks land in mDictationInfo rather than in the separate objects in
				// mPartWords.
				mWords.add(mDictationInfo.data.words.get(word.positionInList));
			}
		} else {
			mWords.addAll(mDictationInfo.data.words);
		}
		Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
	}

	private void findViews() {
		mLvWord = (ListView) findViewById(R.id.lv_word);
		mBtnSubmit = findViewById(R.id.btn_submit);
	}

	private void initViews() {
		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});
		mLvWord.setAdapter(new CheckListAdapter());
		mBtnSubmit.setOnTouchListener(this);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsWrongWord) {
					gotoResult(CnCorrectWordDictationResultActivity.class);
				} else {
					readyToUploadResult();
				}
			}
		});
	}

	private void readyToUploadResult() {
		ArrayList<CnPracticeDictationInfo.Word> words = mDictationInfo.data.words;
		int rightCount = 0;
		for (CnPracticeDictationInfo.Word word : words) {
			if (word.isCheckRight) {
				rightCount++;
			}
		}
		// Integer percentage rounded down, e.g. 7 right of 9 gives 700 / 9 = 77. On a partial redo
		// the words not redone keep their earlier isCheckRight and still count. Requires a
		// non-empty word list, as its size is the divisor.
		mAverageScore = rightCount * 100 / words.size();
		// Only userType 1, which is also the default when none is stored, uploads; other users go
		// straight to the result page with no submission.
		if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 1) {
			submitResult();
		} else {
			gotoResult(CnDictationResultActivity.class);
		}
	}

	private void submitResult() {
		List<CnResultSubmit> submitList = new ArrayList<>();
		// Every word in the unit is submitted, not only the words in mWords.
		for (CnPracticeDictationInfo.Word word : mDictationInfo.data.words) {
			submitList.add(new CnResultSubmit(word));
		}
		ChineseApi.getInstance().submitDictation(this, bookId, unitId, mAverageScore, submitList,
				new Subscriber<BaseResponse>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// The first failure retries once by calling submitResult again, which
						// rebuilds the list; a second failure only shows a toast and stays on this
						// page.
						if (mTryAgain) {
							mTryAgain = false;
							submitResult();
						} else {
							Toast.makeText(CnDictation3Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onNext(BaseResponse response) {
						// The response body is not inspected; any onNext moves on to the result
						// page.
						gotoResult(CnDictationResultActivity.class);
					}
				});
	}

	private void gotoResult(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("info", mDictationInfo);
		intent.putExtra("unitId", unitId);
		intent.putExtra("bookId", bookId);
		intent.putExtra("unitName", unitName);
		intent.putExtra("title", title);
		startActivity(intent);
		// finish removes the checking page, so going back from the result page does not return
		// here.
		finish();
	}

	private class CheckListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWords.size();
		}

		@Override
		public Object getItem(int position) {
			return mWords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CnDictation3Activity.this).inflate(R.layout.item_cn_dictation_check_list, parent, false);
			}
			final CnPracticeDictationInfo.Word word = mWords.get(position);
			LiteracyGroupView lgWord = (LiteracyGroupView) convertView.findViewById(R.id.lg_word);
			ImageView ivRight = (ImageView) convertView.findViewById(R.id.iv_right);
			ImageView ivWrong = (ImageView) convertView.findViewById(R.id.iv_wrong);
			lgWord.setRowGravity(Gravity.START);
			lgWord.setData(word.text, word.pinyin);
			lgWord.setPinyinOn();
			// Each row shows exactly one checked icon: a word whose isCheckRight is false shows
			// the wrong icon checked, so unmarked words read as wrong.
			ivRight.setImageResource(word.isCheckRight ? R.drawable.cn_dictation_right_checked : R.drawable.cn_dictation_right_unchecked);
			ivWrong.setImageResource(word.isCheckRight ? R.drawable.cn_dictation_wrong_unchecked : R.drawable.cn_dictation_wrong_checked);
			// Listeners are set again on every getView because convertView may be recycled from
			// another row; the final word captured here ties each tap to the current position.
			convertView.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					word.isCheckRight = true;
					// Redraws the rows so both icons follow the new isCheckRight.
					notifyDataSetChanged();
				}
			});
			convertView.findViewById(R.id.btn_wrong).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					word.isCheckRight = false;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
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
	 * Same confirm dialog as the result pages: ok only closes it, while cancel, labeled exit,
	 * finishes and drops the marks made so far.
	 */
	private void exitDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.dialog_none_wifi, null);
		dialog.setContentView(view);
		Button okBtn = (Button) view.findViewById(R.id.ok);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		TextView promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
		TextView promote2 = (TextView) view.findViewById(R.id.dialog_promote2);
		okBtn.setText("取消");
		cancelBtn.setText("退出");
		promote1.setText("你确定要退出吗?");
		promote2.setText("本练习的所有进度将会丢失。");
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
