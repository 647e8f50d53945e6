/*
 * Shows the instruction screen before the word-select practice. When opened, it sets the
 * word-select flag in shared preferences. Its start button forwards the unit and question extras
 * to CnWordSelectActivity and then closes this screen.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

/**
 * 语文看词选字的说明页
 */

public class CnWordSelectHelpActivity extends BaseFragmentActivity {
    private View mBtnStart;
    private String unitName;
    private int unitId= -1  ,bookId = -1;
    public CnPracticeQuestionInfo mQuestionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_word_select_help);
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = this.getIntent();
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        mQuestionInfo = (CnPracticeQuestionInfo) intent.getSerializableExtra("info");
        // The flag is set as soon as this screen opens, before the user taps start.
        SharedPreferencesTools.setWordSelected(this,true);
    }

    private void initViews() {
        mBtnStart = findViewById(R.id.btn_start);
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoWordSelect();
            }
        });
    }

    /**
     * Forwards unitId, bookId, unitName and the questions, then finishes so Back from the practice
     * skips this screen.
     */
    private void gotoWordSelect() {
        Intent intent = new Intent(this,CnWordSelectActivity.class);
        intent.putExtra("info",mQuestionInfo);
        intent.putExtra("unitId",unitId);
        intent.putExtra("bookId",bookId);
        intent.putExtra("unitName",unitName);
        startActivity(intent);
        finish();
    }
}
