/*
 * Shows the result of a text-section exercise on the same layout as the dialogue result. getData
 * takes the detail-model list out of the StudySituationDetailBean, and setData converts it to
 * sections, labels the page and sets record paths by read or recite mode, lists the sections and
 * draws the score images. The restart button opens the read or recite section activity by mode
 * with the same sections and context, then closes this screen.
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
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.ui.english.section.EnSectionReadActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionReciteActivity;
import com.evmevex.ustudy.ui.english.section.adapter.EnSectionResultAdapter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.CommonView.ListViewForScrollView;
import com.evmevex.ustudy.widget.ScoreRuleDialog;

import java.util.ArrayList;

public class EnStudySectionResultActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "EnStudySectionResultActivity";

	private ImageView goBack;
	private ListViewForScrollView listView;
	private EnSectionResultAdapter adapter;
	private TextView resultLength;
	private TextView redo;
	private ImageView assist;
	private View mBtnRestart;
	private ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4;
	private ScrollView mScrollView;
	private RelativeLayout rlHead, rlScoreText, rlScore;
	/**
	 * Replaced in getData by the bean's detail-model list.
	 */
	private ArrayList<StudySituationDetailBean.DetailModels> info = new ArrayList<>();
	private ArrayList<PracticeSectionInfo.Section> sectionList;
	private int score;
	private int exerciseType;
	private int exerciseID;
	private int bookId;// 书的id
	private int moduleId;
	private int unitId;
	private String unitName;
	private String unitTitle;
	private String moduleName;
	private Dialog scoreRuleDialog;
	private int optionType;//2跟读课文，其他为背诵课文
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the dialogue result layout, so the same view ids are looked up in initView.
		setContentView(R.layout.activity_en_study_dialog_result);
		// Views before setData and intent data before setData, since setData needs both.
		initView();
		getData();
		setData();

	}

	private void getData() {
		Intent intent = getIntent();
		// DETAIL_OBJECT is required, or this line fails.
		info=((StudySituationDetailBean) intent.getSerializableExtra("DETAIL_OBJECT")).getData().getDetailModels();
		exerciseType = intent.getIntExtra("DETAIL_EXERCISETYPE", 0);
		score = intent.getIntExtra("DETAIL_SCORE", 0);
		exerciseID=intent.getIntExtra("DETAIL_EXERCISEID", 0);
		// The default is the field's current value, still 0 at this point.
		bookId=intent.getIntExtra("bookId", bookId);
		moduleName=intent.getStringExtra("moduleName");
		unitName=intent.getStringExtra("unitName");
		unitTitle=intent.getStringExtra("unitTitle");
		moduleId=intent.getIntExtra("moduleId", 0);
		unitId=intent.getIntExtra("unitId", 0);
		// A missing extra gives 2, the read-section mode.
		optionType = intent.getIntExtra("optiontype", 2);
	}

	private void setData(){
		// The converted sections feed both the adapter and sectionRestart.
		sectionList= PracticeSectionInfo.convertFromStudySection(info);
		if (optionType == 2) {
			// The count comes from the detail models, not sectionList; 4 models in mode 2 give
			// "读课文(4个)". Other modes use the recite label and recite paths; both path setters take
			// moduleId and moduleName.
			resultLength.setText("读课文(" + info.size() + "个)");
			PracticeSectionInfo.setSectionReadRecordPath(sectionList,moduleId,moduleName);
		}else{
			resultLength.setText("背课文(" + info.size() + "个)");
			PracticeSectionInfo.setSectionReciteRecordPath(sectionList,moduleId,moduleName);
		}

		adapter = new EnSectionResultAdapter(this, sectionList, bookId, unitName);
		listView.setAdapter(adapter);
		listView.setFocusable(false);
		// The list is made unfocusable and the scroll view reset so the page opens at the score
		// header.
		mScrollView.scrollTo(0, 0);
		// 成绩判断
		CommonTools.setScoreImage(score, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4);

	}



	private void initView() {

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
		redo=(TextView) findViewById(R.id.redo);
		listView = (ListViewForScrollView) findViewById(R.id.result_list);
		mBtnRestart = findViewById(R.id.btn_restart);
		goBack.setOnClickListener(this);
		mBtnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重做
				sectionRestart();
			}
		});
		assist.setOnClickListener(this);
	}
	/**
	 * optionType 2 restarts in EnSectionReadActivity, any other value in EnSectionReciteActivity.
	 */
	private void sectionRestart(){
		Intent intent = new Intent();
		if(optionType ==2){
			intent.setClass(this, EnSectionReadActivity.class);
		}else{
			intent.setClass(this, EnSectionReciteActivity.class);
		}

		intent.putExtra("info",sectionList);
		intent.putExtra("bookId",bookId);
		intent.putExtra("moduleId",moduleId);
		intent.putExtra("unitId",unitId);
		intent.putExtra("unitName",unitName);
		intent.putExtra("moduleName",moduleName);
		intent.putExtra("unitTitle",unitTitle);
		startActivity(intent);
		// finish() keeps this result screen off the back stack.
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


	/**
	 * Created on first tap with mode 2 and reused afterwards.
	 */
	private void showScoreRuleDialog() {
		if (scoreRuleDialog == null) {
			scoreRuleDialog = new ScoreRuleDialog(EnStudySectionResultActivity.this, 2);
			scoreRuleDialog.show();
		} else {
			scoreRuleDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both checks guard against fields that were never assigned.
		if(info!=null)
			info.clear();
		if(adapter!=null)
			adapter.destroy();
	}
}
