/*
 * Lets the user pick teacher or student and sends the choice back by broadcast. Tapping a row
 * shows its check mark, writes its label into the text field and sets userType to 2 for teacher or
 * 1 for student. That text change, through userTypeWatcher, enables the Next button. Next
 * broadcasts COMPLETE_USER_INFO with changeType and userType, then closes the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;

public class CompleteUserTypeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "CompleteUserTypeActivity";
    private ImageView backImg;
    private TextView title;
    private EditText userTypeEdit;
    private RelativeLayout teacherLayout;
    private RelativeLayout stuLayout;
    private ImageView teacherCheck;
    private ImageView stuCheck;
    private Button nextBtn;

    /**
     * Each row sets this before its setText call, and the watcher reads it during that call; with
     * the order swapped, the first tap would leave Next disabled.
     */
    private boolean userTypeSelected = false;
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_user_type);

        initView();
        setListener();
    }

    private void initView(){
        backImg = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        title = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        userTypeEdit = (EditText) findViewById(R.id.user_type);
        teacherLayout = (RelativeLayout) findViewById(R.id.teacher_layout);
        stuLayout = (RelativeLayout) findViewById(R.id.stu_layout);
        teacherCheck = (ImageView) findViewById(R.id.teacher_check);
        stuCheck = (ImageView) findViewById(R.id.stu_check);
        nextBtn = (Button) findViewById(R.id.city_next);
        // Next stays disabled until userTypeWatcher sees a text change after a row tap, so the
        // starting userType of 0 is never broadcast.
        nextBtn.setEnabled(false);

        title.setText("注册");
    }

    private void setListener(){
        backImg.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);
        stuLayout.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        userTypeEdit.addTextChangedListener(userTypeWatcher);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.teacher_layout:
                userTypeSelected = true;
                teacherCheck.setVisibility(View.VISIBLE);
                stuCheck.setVisibility(View.GONE);
                userTypeEdit.setText("老师");
                userType = 2;
                break;
            case R.id.stu_layout:
                userTypeSelected = true;
                teacherCheck.setVisibility(View.GONE);
                stuCheck.setVisibility(View.VISIBLE);
                userTypeEdit.setText("学生");
                userType = 1;
                break;
            case R.id.city_next:
                Intent intent = new Intent("COMPLETE_USER_INFO");
                // changeType is put as the String "true" rather than a boolean, and userType as an
                // int.
                intent.setPackage(getPackageName());
                intent.putExtra("changeType","true");
                intent.putExtra("userType",userType);
                sendBroadcast(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private TextWatcher userTypeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing into the field by hand does not enable Next, because only a row tap sets
            // userTypeSelected; once it is set, every later text change applies the enabled style
            // again.
            if (userTypeSelected) {
                nextBtn.setBackgroundResource(R.drawable.register_bt_bg);
                nextBtn.setTextColor(0xFFFFFFFF);
                nextBtn.setEnabled(true);
            }
        }
    };
}
