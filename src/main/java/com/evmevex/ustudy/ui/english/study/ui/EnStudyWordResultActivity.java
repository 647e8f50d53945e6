/*
 * Builds a word-practice record from the serialized detail bean in the intent. It lists the words
 * through EnWordResultListAdapter with a shared audio presenter and shows the count header and
 * score image. When playback stops or completes, every word's playing flags are cleared and the
 * list is redrawn. Restart zeroes the scores and hands the same record and unit data to the
 * reading or reciting screen, then closes this one.
 */
package com.evmevex.ustudy.ui.english.study.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.ui.english.word.EnWordReadActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReciteActivity;
import com.evmevex.ustudy.ui.english.word.EnWordResultListAdapter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.CommonView.ListViewForScrollView;
import com.evmevex.ustudy.widget.ScoreRuleDialog;

/**
 * Result screen for reading (exercise type 1) or reciting (type 2) words, with the same layout
 * and controls as the text and dialogue results and a restart that returns to the matching
 * practice screen.
 */
public class EnStudyWordResultActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "EnStudyWordResultActivity";

	private ImageView goBack;
	private ListViewForScrollView listView;
	private EnWordResultListAdapter adapter;
	private TextView resultLength;
	private ImageView assist;
	private View mBtnRestart;
	private ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4;
	private ScrollView mScrollView;
	private RelativeLayout rlHead;
	private PracticeWordInfo info;
	private SingleAudioPresenter mAudioPresenter;
	private int score;
	private int exerciseType;
	private int bookId;
	private int unitId;
	private String unitName;
	private String unitTitle;
	private Dialog scoreRuleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialogue result layout is reused. The count header is its gradeText and the list is
		// its result_list.
		setContentView(R.layout.activity_en_study_dialog_result);
		// initView must run first because setData writes to the views. The presenter must exist
		// before setData hands it to the adapter.
		initView();
		getData();
		initAudioPresenter();
		setData();
	}

	private void getData() {
		Intent intent = getIntent();
		// The record is built from the DETAIL_OBJECT bean through convertFromStudyWord. The
		// exercise type defaults to 1, reading, when absent.
		info = PracticeWordInfo.convertFromStudyWord((StudySituationDetailBean) intent.getSerializableExtra("DETAIL_OBJECT"));
		exerciseType = intent.getIntExtra("DETAIL_EXERCISETYPE", 1);
		score = intent.getIntExtra("DETAIL_SCORE", 0);
		bookId = intent.getIntExtra("bookId", 0);
		unitId = intent.getIntExtra("unitId", 0);
		unitName = intent.getStringExtra("unitName");
		unitTitle = intent.getStringExtra("unitTitle");
	}

	private void initAudioPresenter() {
		mAudioPresenter = new SingleAudioPresenter();
		mAudioPresenter.init(this);
		mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
			@Override
			public void onStop() {
				reSetData();
			}

			@Override
			public void onCompletion() {
				reSetData();
			}
		});
	}

	/**
	 * Both playing flags are cleared on every word, not just the one that played. The adapter is
	 * null until setData has run.
	 */
	private void reSetData() {
		for (int i = 0; i < info.data.detailModels.size(); i++) {
			info.data.detailModels.get(i).setPlaying(false);
			info.data.detailModels.get(i).setPlayingRec(false);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private void setData() {
		// Any exercise type other than 1 is labelled as reciting, so type 2 with 8 words shows
		// 背单词(8个).
		if (exerciseType == 1) {
			resultLength.setText("读单词(" + info.data.detailModels.size() + "个)");
		} else {
			resultLength.setText("背单词(" + info.data.detailModels.size() + "个)");
		}
		adapter = new EnWordResultListAdapter(this, bookId, unitName, mAudioPresenter, info);
		adapter.setHasRecord(true);
		listView.setAdapter(adapter);
		listView.setFocusable(false);
		mScrollView.scrollTo(0, 0);
		// 成绩判断
		CommonTools.setScoreImage(score, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4);
	}

	private void initView() {
		goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
		assist = (ImageView) findViewById(R.id.assist);
		scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
		scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
		scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
		scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		rlHead = (RelativeLayout) findViewById(R.id.rlHead);
		resultLength = (TextView) findViewById(R.id.gradeText);
		listView = (ListViewForScrollView) findViewById(R.id.result_list);
		mBtnRestart = findViewById(R.id.btn_restart);
		goBack.setOnClickListener(this);
		assist.setOnClickListener(this);
		mBtnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重做
				wordRestart();
			}
		});
	}

	/**
	 * Type 1 goes back to reading the words, type 2 to reciting them; scores start from 0.
	 */
	private void wordRestart() {
		// Scores are reset on the same info object that is sent, so the new round starts with
		// every word at 0.
		for (int i = 0; i < info.data.detailModels.size(); i++) {
			info.data.detailModels.get(i).setScore(0);
		}
		Intent intent;
		if (exerciseType == 1) {
			intent = new Intent(this, EnWordReadActivity.class);
		} else {
			intent = new Intent(this, EnWordReciteActivity.class);
		}
		// The record and unit data travel as extras. unitTitle comes from the launching intent and
		// is passed on unchanged.
		intent.putExtra("info", info);
		intent.putExtra("bookId", bookId);
		intent.putExtra("unitId", unitId);
		intent.putExtra("unitName", unitName);
		intent.putExtra("unitTitle", unitTitle);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.assist) {
			showScoreRuleDialog();
		} else if (id == com.evmevex.study.R.id.goBack) {
			// Back from the button finishes at once, with no confirmation dialog.
			finish();
		}
	}

	private void showScoreRuleDialog() {
		// The rule dialog is built on first use and then reused.
		if (scoreRuleDialog == null) {
			scoreRuleDialog = new ScoreRuleDialog(EnStudyWordResultActivity.this, 1);
		}
		scoreRuleDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The audio presenter is released when the screen is destroyed.
		mAudioPresenter.destroy();
	}
}
