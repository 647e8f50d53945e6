/*
 * Shows the recorded grades for one language as an expandable list. Each grade is a group and its
 * unit folder names are the children. The language comes from the "language_type" extra, and
 * MyRecordHelper supplies the grade list for it. Tapping a unit opens MyRecordDetailActivity with
 * that unit, its grade and the language. An empty layout replaces the list when the helper returns
 * null, or when a "grade_list_empty" broadcast arrives between onStart and onStop.
 */
package com.evmevex.ustudy.ui.record.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.ui.record.control.MyRecordHelper;
import com.evmevex.ustudy.ui.record.model.GradeBean;

import java.util.ArrayList;

public class MyRecordListActivity extends BaseActivity implements View.OnClickListener{
    @SuppressWarnings("unused")
    private static final String TAG = MyRecordListActivity.class.getSimpleName();
    private ExpandableListView mExpandableListView_index;
    private Context mContext;
    private ImageView imageView_go_back;
    private String languages;
    private ArrayList<GradeBean> gradeInfos;
    private MoreGradeAdapter mMoreGradeAdapter;
    private RelativeLayout rl_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ustudy_myrecord_index_layout);
        // initView must run first, because initData uses mExpandableListView_index and rl_empty,
        // which are only assigned there.
        initView();

        initData();

    }

    private void initData() {
        mContext = this;

        // 正在学习的专辑语言
        Intent intent = getIntent();
        languages = intent.getStringExtra("language_type");
        // 获取当前课本列表所有年级
        gradeInfos = MyRecordHelper.getSingleton().getGradeFolderNameByPath(languages);

        // Only a null result shows the empty layout; a non-null but empty list still takes this
        // branch, sets the adapter and expands no groups.
        if (null != gradeInfos) {
            mMoreGradeAdapter = new MoreGradeAdapter(this, gradeInfos, languages);
            mExpandableListView_index.setAdapter(mMoreGradeAdapter);
            // 展开ExpandableListView
            for (int i = 0; i < gradeInfos.size(); i++) {
                mExpandableListView_index.expandGroup(i);
            }
        }else{
            mExpandableListView_index.setVisibility(View.GONE);
            rl_empty.setVisibility(View.VISIBLE);
        }

        

    }

    private void initView() {
        imageView_go_back = (ImageView) findViewById(R.id.imageView_go_back);
        imageView_go_back.setOnClickListener(this);

        mExpandableListView_index = (ExpandableListView) findViewById(R.id.expandablelistview_index);
        // 去掉Group透明分割线
        mExpandableListView_index.setDivider(null);
        // 去掉 Group前面的小箭头
        mExpandableListView_index.setGroupIndicator(null);
        // 子节点条目点击监听器
        mExpandableListView_index.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 拿到传递过来的数据
                String UnitFolderName = gradeInfos.get(groupPosition).getUbal().get(childPosition);
                // 将具体某一课本路径传递给目标Activity
                Intent intent = new Intent(MyRecordListActivity.this, MyRecordDetailActivity.class);
                intent.putExtra("unit_folder_name", UnitFolderName);
                intent.putExtra("grade", gradeInfos.get(groupPosition).getGrade());
                intent.putExtra("language", languages);
                startActivity(intent);
                // Returning true reports the click as handled.
                return true;
            }
        });

        rl_empty = (RelativeLayout)findViewById(R.id.rl_empty);
    }
    
    /**
     * This lets the list be swapped for the empty layout after it has already been filled, when a
     * "grade_list_empty" broadcast arrives.
     */
    private BroadcastReceiver bcrInternal = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("grade_list_empty".equals(action)) {
                mExpandableListView_index.setVisibility(View.GONE);
                rl_empty.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("grade_list_empty");
        // The receiver is registered here and unregistered in onStop, so broadcasts are handled
        // only while the activity is started.
        registerReceiver(bcrInternal, filter);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(null!=bcrInternal){
            unregisterReceiver(bcrInternal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imageView_go_back:
            MyRecordListActivity.this.finish();
            break;

        default:
            break;
        }
    }
    

}
