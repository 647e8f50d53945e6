/*
 * Shows the result of a dialogue exercise. The intent supplies a StudySituationDetailBean and the
 * book, unit and module context. setData turns the bean into two dialogue lists, labels the page
 * and sets record paths by read or recite mode, lists the role dialogues through
 * EnDialogResultAdapter and draws the score images. The restart button opens
 * EnDialogListenActivity with the same context and the full dialogue list, then closes this
 * screen.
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
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogListenActivity;
import com.evmevex.ustudy.ui.english.dialog.adapter.EnDialogResultAdapter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.CommonView.ListViewForScrollView;
import com.evmevex.ustudy.widget.ScoreRuleDialog;

import java.util.ArrayList;

public class EnStudyDialogResultActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "EnStudyDialogResultActivity";

	private ImageView goBack;
	private ListViewForScrollView listView;
	private EnDialogResultAdapter adapter;
	private TextView resultLength;
	private View mBtnRestart;
	private ImageView assist;
	private ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4;
	private ScrollView mScrollView;
	private RelativeLayout rlHead, rlScoreText, rlScore;

	private int score;
	private ArrayList<PracticeDialogueInfo.DialogDetail> roleDialogs;
	private int exerciseType;
	private int exerciseID;
	private int bookId;// 书的id
	private int moduleId;
	private String moduleName;
	private Dialog scoreRuleDialog;
	private String unitName;
	/**
	 * Source for both converted lists in setData.
	 */
	private StudySituationDetailBean mData;
	private int optionType = 2;// 2读对话，其他为背对话
	/**
	 * Full converted dialogue list, passed on when restarting; the list view shows roleDialogs
	 * instead.
	 */
	private ArrayList<PracticeDialogueInfo.DialogDetail> dialogs;
	private String unitTitle;
	private int unitId;
	private int roleIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_en_study_dialog_result);
		// Placeholders that setData replaces; they keep roleDialogs non-null until then.
		roleDialogs = new ArrayList<PracticeDialogueInfo.DialogDetail>();
		dialogs=new ArrayList<PracticeDialogueInfo.DialogDetail>();
		// initView must precede setData, which writes to resultLength, listView and mScrollView;
		// getData must precede setData, which converts mData.
		initView();
		getData();
		setData();

	}

	private void getData() {
		Intent intent = getIntent();
		mData=(StudySituationDetailBean) intent.getSerializableExtra("DETAIL_OBJECT");

		exerciseType = intent.getIntExtra("DETAIL_EXERCISETYPE", 0);
		score = intent.getIntExtra("DETAIL_SCORE", 0);
		exerciseID=intent.getIntExtra("DETAIL_EXERCISEID", 0);
		// The default is the field's current value, still 0 here because nothing has assigned it
		// yet.
		bookId=intent.getIntExtra("bookId", bookId);
		moduleName=intent.getStringExtra("moduleName");
		unitName=intent.getStringExtra("unitName");
		moduleId=intent.getIntExtra("moduleId", 0);
		roleIndex = intent.getIntExtra("roleIndex", 1);

		unitId=intent.getIntExtra("unitId", 0);
		unitTitle=intent.getStringExtra("unitTitle");

		// A missing extra gives 2, the read-dialogue mode.
		optionType = intent.getIntExtra("optiontype", 2);
	}

	private void setData(){
		dialogs=PracticeDialogueInfo.convertFromStudyDialog(mData);
		roleDialogs = PracticeDialogueInfo.convertFromStudyRoleDialog(mData);
		// Mode 2 uses the read label and read record paths; any other value uses the recite label
		// and recite paths keyed by moduleName. For example, 3 role dialogues in mode 2 are
		// labelled "读对话(3个)".
		if (optionType == 2) {
			resultLength.setText("读对话(" + roleDialogs.size() + "个)");
			PracticeDialogueInfo.setDialogReadRecordPath(roleDialogs);
		} else {
			resultLength.setText("背对话(" + roleDialogs.size() + "个)");
			PracticeDialogueInfo.setDialogReciteRecordPath(roleDialogs, moduleName);
		}
		adapter = new EnDialogResultAdapter(this, roleDialogs, bookId, unitName);
		listView.setAdapter(adapter);

		listView.setFocusable(false);
		// The list is made unfocusable and the scroll view reset so the page opens at the score
		// header.
		mScrollView.scrollTo(0, 0);
		// 成绩判断
		CommonTools.setScoreImage(score, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4);
	}

	private void initView() {

		// goBack uses an id from com.evmevex.study.R, not the app's R, and onClick compares
		// against that same id.
		goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
		assist=(ImageView) findViewById(R.id.assist);

		scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
		scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
		scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
		scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		rlHead = (RelativeLayout) findViewById(R.id.rlHead);
		rlScoreText = (RelativeLayout) findViewById(R.id.rlScoreText);
		rlScore = (RelativeLayout) findViewById(R.id.rlScore);
		resultLength = (TextView) findViewById(R.id.gradeText);
		listView = (ListViewForScrollView) findViewById(R.id.result_list);
		goBack.setOnClickListener(this);
		mBtnRestart = findViewById(R.id.btn_restart);
		mBtnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重做
				dialogRestart();
			}
		});
		assist.setOnClickListener(this);
	}

	/**
	 * Restart sends dialogs, not roleDialogs, and finish() keeps this result screen off the back
	 * stack.
	 */
	private void dialogRestart() {
		Intent intent=new Intent();
		intent.putExtra("bookId",bookId);
		intent.putExtra("unitId",unitId);
		intent.putExtra("unitName",unitName);
		intent.putExtra("unitTitle",unitTitle);
		intent.putExtra("moduleId",moduleId);
		intent.putExtra("moduleName",moduleName);
		intent.putExtra("info",dialogs);
		intent.setClass(this,EnDialogListenActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.assist) {
			showScoreRuleDialog();
		} else if (id == com.evmevex.study.R.id.goBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// adapter is created in setData during onCreate and released here.
		super.onDestroy();
		if(roleDialogs!=null){
			roleDialogs.clear();
		}
		adapter.destroy();
	}
	/**
	 * Created on first tap with mode 2 and reused, so later taps show the same dialog instance.
	 */
	private void showScoreRuleDialog() {
		if (scoreRuleDialog == null) {
			scoreRuleDialog = new ScoreRuleDialog(EnStudyDialogResultActivity.this, 2);
			scoreRuleDialog.show();
		} else {
			scoreRuleDialog.show();
		}
	}

}
