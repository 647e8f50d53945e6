/*
 * Lets the user type a new username, validates it, and sends it back to CompleteInfoActivity by
 * broadcasting "COMPLETE_USER_INFO" with a "nickName" extra, then closes. A clear icon empties the
 * field and is shown only while it has text.
 */
package com.evmevex.ustudy.ui.user.complete;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.utils.StringUtil;

/**
 *@action：完善用户昵称信息
 */
public class CompleteNicknameActivity extends BaseActivity {

    public static final String TAG = "CompleteNickname";

    private EditText nameText;
    private Button btnNext;
    private ImageView goBack;
    private ImageView clearImg;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_nickname);

        goBack = (ImageView)findViewById(com.evmevex.study.R.id.goBack);
        tvTitle = (TextView)findViewById(com.evmevex.study.R.id.tvTitle);
        nameText = (EditText) findViewById(R.id.name);
        btnNext = (Button) findViewById(R.id.btFinish);
        clearImg = (ImageView)findViewById(R.id.clearName);

        tvTitle.setText("修改用户名");

        nameText.addTextChangedListener(nameWatcher);

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This check uses the untrimmed text, so a name of only spaces gets past it and
                // reaches changeName as an empty string after trimming.
                if(nameText.getText().toString().isEmpty()){
                    Toast.makeText(CompleteNicknameActivity.this,"请输入姓名",Toast.LENGTH_LONG).show();
                }else{
                    changeName();
                }
            }
        });
        clearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameText.setText("");
            }
        });
    }
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is hidden whenever the field is empty, including after it is cleared.
            if (s.length() > 0) {
                clearImg.setVisibility(View.VISIBLE);
            } else {
                clearImg.setVisibility(View.GONE);
            }
        }
    };

    private void changeName(){
        String name = nameText.getText().toString().trim();
        // The trimmed name must pass StringUtil.checkUserName, otherwise nothing is broadcast and
        // the screen stays open.
        if(!StringUtil.checkUserName(name)){
            Toast.makeText(CompleteNicknameActivity.this,"用户名格式不正确",Toast.LENGTH_SHORT).show();
            return;
        }
        // The action string must match the filter CompleteInfoActivity registers, and the extra
        // key must be "nickName" for its refreshData to pick it up.
        Intent intent = new Intent("COMPLETE_USER_INFO");
        intent.putExtra("nickName",name);
        sendBroadcast(intent);
        finish();
    }
}
