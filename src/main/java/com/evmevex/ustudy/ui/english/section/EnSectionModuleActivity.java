/*
 * Loads a unit's text modules from the server and lists them, then opens the reading screen for a
 * tapped module with that module's sentences. The book, unit and unit names come from the
 * launching intent and drive both the title and the request. A successful response is stored in
 * info and handed to mHandler, which binds the module list and groups every sentence under its
 * module. Taps look up moduleList and sectionList by the same index, so both lists must stay in
 * module order.
 */
package com.evmevex.ustudy.ui.english.section;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.ui.english.section.adapter.EnSectionModuleAdapter;

import java.util.ArrayList;

import rx.Subscriber;

public class EnSectionModuleActivity extends BaseActivity {
    private static final String TAG = "EnSectionModuleActivity";

    private static final int HANDLE_MODULE_DATA = 10000;

    private ImageView goBack;
    private TextView titleText;
    private ListView listView;
    private EnSectionModuleAdapter adapter;
    /**
     * bookId and unitId default to 0 when the intent lacks them, and both are sent to
     * getSectionList.
     */
    private int bookId;
    private int unitId;
    private String unitName;
    private String unitTitle;
    private PracticeSectionInfo info;
    /**
     * Replaced by the server's module list in setListData; entry i belongs to row i of the list
     * view.
     */
    private ArrayList<PracticeSectionInfo.Modules> moduleList = new ArrayList<>();
    /**
     * Group i holds the sentences of moduleList entry i, filled by setListData.
     */
    private ArrayList<ArrayList<PracticeSectionInfo.Section>> sectionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_dialog_module);
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        titleText = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        listView = (ListView) findViewById(R.id.module_list);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after the title view is found, because it writes the title, and before
        // getModuleData, which reads bookId and unitId.
        getIntentData();
        //从服务器获取数据
        getModuleData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // A module with no matching sentences stays in the list but opens nothing.
                if (sectionList.get(position).size() == 0) {
                    Toast.makeText(EnSectionModuleActivity.this, "该模块没有课文内容", Toast.LENGTH_LONG).show();
                    return;
                }
                // setListData only adds sentences whose moduleId equals their module's id, so this
                // check passes for any non-empty group.
                if (sectionList.get(position).get(0).moduleId == moduleList.get(position).moduleId) {
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("unitId", unitId);
                    intent.putExtra("unitName", unitName);
                    intent.putExtra("unitTitle", unitTitle);
                    intent.putExtra("moduleId", moduleList.get(position).moduleId);
                    intent.putExtra("moduleName", moduleList.get(position).moduleName);
                    // The sentence group travels as a Serializable ArrayList;
                    // EnSectionReadActivity reads it back with the key "info".
                    intent.putExtra("info", sectionList.get(position));
                    intent.setClass(EnSectionModuleActivity.this, EnSectionActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        bookId = intent.getIntExtra("bookId", 0);
        unitId = intent.getIntExtra("unitId", 0);
        unitName = getIntent().getStringExtra("unitName");
        unitTitle = getIntent().getStringExtra("unitTitle");
        titleText.setText(unitName + "_" + "课文");
    }

    /**
     * Created on the main thread, so the adapter and list are touched there even when the
     * subscriber runs elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MODULE_DATA:
                    adapter = new EnSectionModuleAdapter(EnSectionModuleActivity.this, info.data.moduleModels);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Runs after the adapter is set; the groups it builds are needed only when a
                    // row is tapped.
                    setListData();
                    break;
            }
        }
    };

    private void getModuleData() {
        EnglishApi.getInstance().getSectionList(this, bookId, unitId, new Subscriber<PracticeSectionInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取关卡数据失败 " + e);
                finish();
            }

            @Override
            public void onNext(PracticeSectionInfo sectionInfo) {
                // Any code other than 200 shows an error and closes the screen, as does a network
                // error.
                if (sectionInfo.code == 200) {
                    info = sectionInfo;
                    mHandler.sendEmptyMessage(HANDLE_MODULE_DATA);
                } else {
                    Toast.makeText(EnSectionModuleActivity.this.getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Builds one empty group per module, then puts each sentence into the group whose module id
     * matches. For example, modules with ids [5, 7] and sentences with module ids [5, 7, 5] give
     * groups [[s0, s2], [s1]]. A sentence that matches no module is dropped, and one that matches
     * two modules with the same id goes into both.
     */
    private void setListData() {
        moduleList = info.data.moduleModels;
        for (int i = 0; i < moduleList.size(); i++) {
            ArrayList<PracticeSectionInfo.Section> list = new ArrayList<>();
            sectionList.add(list);
        }

        ArrayList<PracticeSectionInfo.Section> allSectionList = info.data.getDetailModels();
        for (int i = 0; i < allSectionList.size(); i++) {
            for (int j = 0; j < moduleList.size(); j++) {
                if (moduleList.get(j).moduleId == allSectionList.get(i).moduleId) {
                    sectionList.get(j).add(allSectionList.get(i));
                }
            }
        }
    }
}
