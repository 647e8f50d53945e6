/*
 * Loads the dialogue modules of one unit and opens EnDialogListenActivity for the tapped module,
 * passing that module's lines. EnglishApi.getDialogList is called with the intent's bookId and
 * unitId. A reply with code 200 is stored in info and handed to mHandler, which builds the list
 * adapter and groups the detail lines by module in setListData; an error or any other code closes
 * the screen. moduleList and dialogList share indices with the list rows, so row n maps to
 * moduleList entry n and dialogList entry n.
 */
package com.evmevex.ustudy.ui.english.dialog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.ui.english.dialog.adapter.EnDialogRoleAdapter;

import java.util.ArrayList;

public class EnDialogChooseRoleActivity extends BaseActivity {
	private static final String TAG = "EnDialogModuleActivity";
    private ImageView goBack;
    private TextView titleText;
    private ListView listView;
    private EnDialogRoleAdapter adapter;
    private int bookId;
    private int moduleId;
    private int unitId;
    private String unitName;
    private String unitTitle;
    private String moduleName;
    /**
     * Dialogue lines received under the "info" extra; getData replaces this initial empty list.
     */
    private ArrayList<PracticeDialogueInfo.DialogDetail> info = new ArrayList<>();

    private ArrayList<String> roleList=new ArrayList<>();
    private View btnStartRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_dialog_role);
        getData();
        findViews();
        initViews();


    }

    private void getData() {
        Intent intent = getIntent();
        // The caller builds roleList as the distinct roles of the dialogue in order of first
        // appearance, and the adapter shows exactly these.
        roleList = getIntent().getStringArrayListExtra("roleList");
        bookId = intent.getIntExtra("bookId", 0);
        moduleId = intent.getIntExtra("moduleId", 0);
        moduleName = intent.getStringExtra("moduleName");
        unitTitle = getIntent().getStringExtra("unitTitle");
        unitId = intent.getIntExtra("unitId", 0);
        unitName = intent.getStringExtra("unitName");
        info = (ArrayList<PracticeDialogueInfo.DialogDetail>) intent.getSerializableExtra("info");

    }

    private void findViews() {
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        titleText = findViewById(com.evmevex.study.R.id.tvTitle);
        listView=findViewById(R.id.role_list);
        btnStartRead = findViewById(R.id.btn_start_read);

    }

    private void initViews() {
        titleText.setText("请选择角色");
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnStartRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserSelectedRole();
            }
        });
        // The adapter needs roleList, unitName and bookId, which is why onCreate runs getData
        // before findViews and initViews.
        adapter=new EnDialogRoleAdapter(this,roleList,unitName,bookId);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty selection only shows the prompt toast and changes nothing. Otherwise every line's
     * flag is overwritten rather than only set: with selected roles [B] and line roles A, B, A,
     * the flags become false, true, false, so earlier choices do not carry over.
     */
    private void setUserSelectedRole() {
        ArrayList<String> selectRoleList = adapter.getSelectRoleList();
        if (selectRoleList.size() <= 0) {
            ToastUtils.showShort("请选择角色");
            return;
        }
        for (PracticeDialogueInfo.DialogDetail d:info) {
            d.isUserSelectedRole = selectRoleList.contains(d.role);
        }
        gotoDialogRead();
    }

    private void gotoDialogRead() {
        Intent intent = new Intent(this, EnDialogReadActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitTitle", unitTitle);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("info", info);
        startActivity(intent);
        // Because this screen finishes, leaving the reading screen goes back to whatever opened
        // role selection, not to this list.
        finish();
    }
}
