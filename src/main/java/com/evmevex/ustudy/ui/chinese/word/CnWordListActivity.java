/*
 * Shows the word list for one textbook unit and launches the word-recitation and word-selection
 * screens from it. onCreate reads the unit and book extras, finds the views, wires the buttons and
 * then sends two requests through ChineseApi. The word-list reply builds a CnWordListAdapter and
 * enables reciting. The question-list reply either arms the select button or hides it. The pinyin
 * toggle and the pause and destroy lifecycle calls are passed on to the adapter, which owns the
 * audio playback.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import rx.Subscriber;

/**
 * 词语列表页面
 */
public class CnWordListActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	private final String TAG = "CnCharListActivity";
	private ListView listView;
	private CnWordListAdapter adapter;
	/**
	 * Set only when the question list returns code 200 with at least one question; the select
	 * button gets its click listener at that same point, so the select branch of onClick only runs
	 * once this is filled.
	 */
	private CnPracticeQuestionInfo questionInfo;
	/**
	 * Set when the word list returns code 200; bindViews reads its data.words, and it is sent on
	 * to the recitation screen.
	 */
	private CnPracticeWordInfo wordInfo;
	private TextView titleText;
	
	private int unitId = -1;
	private int bookId = -1;
	private String unitName = "";
	private String title = "";
	private TextView btnWordRecite;
	private TextView btnWordSelect;

	/**
	 * Kept in step with the adapter through setShowPinyin, and starts true to match the adapter's
	 * own default.
	 */
	private boolean isShowPinyin = true;
	private ImageView translate;// 拼音开关
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_word_list);
		// Intent data must be read before initViews builds the title, and views must exist before
		// getDataFromNet, because its callbacks touch the buttons.
		initData();
		findViews();
		initViews();
		getDataFromNet();
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing unitId falls back to 1 and a missing bookId to -1; unitName and title stay
		// null if absent.
		unitId = intent.getIntExtra("unitId", 1);
		bookId = intent.getIntExtra("bookId", -1);
		unitName = intent.getStringExtra("unitName");
		title = intent.getStringExtra("title");
		Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		translate = findViewById(R.id.translate);
		titleText = findViewById(R.id.unitId);
		btnWordSelect = findViewById(R.id.btn_word_select);
		btnWordRecite = findViewById(R.id.btn_word_recite);
	}

	private void initViews() {
		translate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				translate();
			}
		});
		// TextUtils.isEmpty covers both null and "", so with title null and unitName "Unit 3" the
		// header reads "Unit 3 词语".
		titleText.setText((TextUtils.isEmpty(title) ? unitName : title) + " 词语");
		findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnWordRecite.setOnClickListener(this);
		// Both buttons get the press animation now, but only recite gets a click listener here;
		// select is armed later by the question-list callback.
		btnWordSelect.setOnTouchListener(this);
		btnWordRecite.setOnTouchListener(this);
	}

	private void translate() {
		// Before the word list arrives the toggle does nothing, so the icon and the flag never
		// change without a list to apply them to.
		if (adapter != null) {
			isShowPinyin = !isShowPinyin;
			if (isShowPinyin) {
				translate.setImageResource(R.drawable.app_pinyin_on);
			} else {
				translate.setImageResource(R.drawable.app_pinyin_off);
			}
			adapter.setShowPinyin(isShowPinyin);
		}
	}
	
	private void getDataFromNet() {
		Log.i(TAG, "拉取词语列表数据");
		// With no network the screen shows a toast and closes, and the return stops both requests
		// from being sent.
		if(!CommonTools.isNetworkAvailable(this)) {
	    	Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
	    	finish();
	    	return;
	    }	
		// The two requests are sent one after the other without waiting, so their replies may
		// arrive in either order; each callback touches only its own button and field.
		ChineseApi.getInstance().getWordList(this, unitId, new Subscriber<CnPracticeWordInfo>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				Log.e(TAG, "拉取词语列表数据失败 " + e);
				// A failed word request closes the screen, so no list is ever shown without data.
				finish();
			}

			@Override
			public void onNext(CnPracticeWordInfo info) {
				if (info.code == 200) {
					btnWordRecite.setEnabled(true);
					wordInfo = info;
					bindViews();
				} else {
					Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
		Log.i(TAG, "拉取选词语列表数据");
		ChineseApi.getInstance().getQuestionList(this, unitId,
				new Subscriber<CnPracticeQuestionInfo>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						btnWordSelect.setVisibility(View.GONE);
						Log.e(TAG, "拉取选词语列表数据失败 " + e);
						finish();
					}

					@Override
					public void onNext(CnPracticeQuestionInfo info) {
						if (info.code == 200) {
							// A successful reply with no questions keeps the screen open and only
							// hides the select button.
							if (info.data != null && info.data.questions != null && info.data.questions.size() > 0) {
								questionInfo = info;
								btnWordSelect.setOnClickListener(CnWordListActivity.this);
							} else {
								btnWordSelect.setVisibility(View.GONE);
							}
						} else {
							// A non-200 code hides the button, shows a toast and closes the whole
							// screen, the same as a failed word request.
							btnWordSelect.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
							finish();
						}
					}
				});
	}
	
	private void bindViews() {
		// Reached only from the successful word callback, so wordInfo is non-null here; the
		// adapter needs bookId and unitName to build its local audio paths.
		adapter = new CnWordListAdapter(this, bookId, unitName);
		adapter.setWords(wordInfo.data.words);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			// Stops any playing word audio and clears its highlight when the screen leaves the
			// foreground.
			adapter.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.destroy();
		}
		System.gc();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shrinks the button and ACTION_UP enlarges it back; returning false leaves
		// the event unconsumed so the click listener still fires.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			CommonTools.scaleAnimationEnlarge(null, v);
			break;
		case MotionEvent.ACTION_DOWN:
			CommonTools.scaleAnimationShrink(null, v);
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Sends the fetched word data plus the same unit extras, so the next screen needs no
		// second request.
		case R.id.btn_word_recite:// 开始背诵
			intent = new Intent(this, CnWordKnowActivity.class);
			intent.putExtra("info", wordInfo);
			intent.putExtra("unitId", unitId);
			intent.putExtra("bookId", bookId);
			intent.putExtra("unitName", unitName);
			intent.putExtra("title", title);
			startActivity(intent);
			break;
		case R.id.btn_word_select:// 选词语
			Class<?> target;
			// The stored flag decides whether the player goes straight to the selection exercise
			// or first to its help screen; both get the same extras.
			if (SharedPreferencesTools.getWordSelected(this)) {
				target = CnWordSelectActivity.class;
			} else {
				target = CnWordSelectHelpActivity.class;
			}
			intent = new Intent(this, target);
			intent.putExtra("info", questionInfo);
			intent.putExtra("unitId", unitId);
			intent.putExtra("bookId", bookId);
			intent.putExtra("unitName", unitName);
			intent.putExtra("title", title);
			startActivity(intent);
			break;
		}
	}

}
