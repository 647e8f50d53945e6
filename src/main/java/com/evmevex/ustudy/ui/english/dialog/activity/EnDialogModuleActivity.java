package com.evmevex.ustudy.ui.english.dialog.activity;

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
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.ui.english.dialog.adapter.EnDialogModuleAdapter;

import java.util.ArrayList;

import rx.Subscriber;

public class EnDialogModuleActivity extends BaseActivity {
    private static final String TAG = "EnDialogModuleActivity";
    private ImageView goBack;
    private TextView titleText;
    private ListView listView;
    private EnDialogModuleAdapter adapter;
    private int bookId;
    private int unitId;
    private String unitName;
    private String unitTitle;
    private PracticeDialogueInfo info;
    private ArrayList<PracticeDialogueInfo.Modules> moduleList = new ArrayList<>();
    private ArrayList<ArrayList<PracticeDialogueInfo.DialogDetail>> dialogList = new ArrayList<>();

    private static final int HANDLE_MODULE_DATA = 10000;
    /**
     * Created during field initialisation on the main thread, so messages are handled on the main
     * looper and view updates happen there, whatever thread onNext runs on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLE_MODULE_DATA) {
                //更新列表内容
                adapter = new EnDialogModuleAdapter(EnDialogModuleActivity.this, info.data.moduleModels);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                setListData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_dialog_module);

        // The title view must be found before getIntentData, which writes the unit title into it.
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        titleText = findViewById(com.evmevex.study.R.id.tvTitle);
        listView = findViewById(R.id.module_list);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getIntentData();
        getModuleData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A module with no lines shows a toast. For a non-empty module, its first line's
                // moduleId must equal the row's module id; setListData groups lines that way, so
                // the check matches.
                if (dialogList.get(position).size() != 0 && moduleList.size() != 0) {
                    Intent intent = new Intent();
                    if (dialogList.get(position).get(0).moduleId == moduleList.get(position).moduleId) {
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        intent.putExtra("unitTitle", unitTitle);
                        intent.putExtra("moduleId", moduleList.get(position).moduleId);
                        intent.putExtra("moduleName", moduleList.get(position).moduleName);
                        intent.putExtra("info", dialogList.get(position));
                        intent.setClass(EnDialogModuleActivity.this, EnDialogListenActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(EnDialogModuleActivity.this, "该模块没有对话内容", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        bookId =intent.getIntExtra("bookId",0);
        unitId = intent.getIntExtra("unitId", 0);
        unitName = getIntent().getStringExtra("unitName");
        unitTitle = getIntent().getStringExtra("unitTitle");
        // The title is the unit name followed by a fixed suffix.
        titleText.setText(unitName + "_对话");

    }

    private void getModuleData() {
        EnglishApi.getInstance().getDialogList(EnDialogModuleActivity.this,
                bookId,
                unitId,
                new Subscriber<PracticeDialogueInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed request the error is logged and the screen closes, because
                        // no list can be built.
                        Log.e(TAG, "拉取关卡数据失败 " + e);
                        finish();
                    }

                    @Override
                    public void onNext(PracticeDialogueInfo practiceDialogInfo) {
                        if (practiceDialogInfo.code == 200) {
                            info = practiceDialogInfo;
                            mHandler.sendEmptyMessage(HANDLE_MODULE_DATA);
                        } else {
                            Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    /**
     * Creates one empty list per module and then puts each detail into every module with the same
     * moduleId, keeping the server order. For example, modules [5, 7] and detail moduleIds 7, 5, 7
     * give [[second], [first, third]]. A detail whose moduleId matches no module is left out.
     */
    private void setListData() {
        moduleList = info.data.moduleModels;
        for (int i = 0; i < moduleList.size(); i++) {
            ArrayList<PracticeDialogueInfo.DialogDetail> list = new ArrayList<>();
            dialogList.add(list);
        }
        ArrayList<PracticeDialogueInfo.DialogDetail> listDetail = info.data.getDetailModels();
        for (int i = 0; i < listDetail.size(); i++) {
            for (int j = 0; j < moduleList.size(); j++) {
                if (moduleList.get(j).moduleId == listDetail.get(i).moduleId) {
                    dialogList.get(j).add(listDetail.get(i));
                }
            }
        }
    }

}
