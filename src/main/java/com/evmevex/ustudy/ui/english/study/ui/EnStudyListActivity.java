/*
 * Lists the study units of the user's current book and opens EnStudyDetailActivity for units that
 * have exercises. initData reads the current book id from SharedPreferences under the user id as a
 * string and asks StudyHelper for the units. The reply comes back through handler, which stores
 * units and binds the adapter. Item clicks index into that same units list.
 */
package com.evmevex.ustudy.ui.english.study.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.english.StudyUnitInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.study.control.StudyHelper;
import com.evmevex.ustudy.ui.english.study.ui.adapter.EnStudyAdapter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.io.Serializable;
import java.util.List;

public class EnStudyListActivity extends BaseActivity {
	private static final String TAG = EnStudyListActivity.class.getSimpleName();
	private Context mContext;
	private ListView studyList;
	private EnStudyAdapter mEnStudyAdapter;
	private ImageView goBack;
	private TextView titleText;
	private int bookID;

	private StudyUnitInfo info;
	private List<StudyUnitInfo.StudyUnit> units;

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only NEXT has a case; other codes from StudyHelper fall through.
			switch (msg.what) {
				case StudyHelper.NEXT:
					info = (StudyUnitInfo) msg.getData().getSerializable(StudyHelper.DATA_RESOURCE);
					if (info != null) {
						units = info.getData().getUnits();
						// A null or empty unit list leaves the ListView without an adapter.
						if (units != null && units.size() > 0) {
							mEnStudyAdapter = new EnStudyAdapter(mContext, units);
							studyList.setAdapter(mEnStudyAdapter);

						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_en_study_list);
		// initView runs first so studyList exists before the request that the handler answers into
		// it.
		initView();
		initData();
	}

	private void initData() {
		mContext = EnStudyListActivity.this;
		// The key is the user id as text, e.g. 42 becomes "42".
		String key = UserInfo.getUserId(this)+"";
		bookID = SharedPreferencesTools.getCurrBookId(mContext,key);
		StudyHelper.getSingleton().getData(mContext, bookID,handler);
	}

	private void initView() {
		goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
		titleText.setText("学习情况");

		studyList = (ListView) findViewById(R.id.study_list);
		studyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes units directly because the adapter was built from that list; a
				// unit without exercises ignores the click.
				if (units.get(position).isHasExercise()) {
					String unitTitle = units.get(position).getUnitTitle();
					List<StudyUnitInfo.Exercise> datas = units.get(position).getExercises();
					Intent intent = new Intent(EnStudyListActivity.this, EnStudyDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("STUDY_SITUATION_UNIT_TITLE", unitTitle);
					// The exercise list must be Serializable at runtime for this cast to succeed.
					bundle.putSerializable("STUDY_SITUATION_UNIT_EXERCISE", (Serializable) datas);
					bundle.putInt("bookId", bookID);
					bundle.putInt("unit_id", units.get(position).getId());
					bundle.putString("unit_name", units.get(position).getName());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
}
