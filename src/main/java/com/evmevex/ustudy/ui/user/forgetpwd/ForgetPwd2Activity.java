/*
 * Runs the second step of password recovery, taking the phone number and SMS code that
 * ForgetPwd1Activity passed as extras. The user types the new password twice, and the local checks
 * must all pass before UserApi.resetPwd is called. On success the screen returns
 * ForgetPwd1Activity.RESET_PWD_REQUEST as its result and finishes, which also closes the first
 * screen. Each password field shows a clear icon only while it has text, and tapping the icon
 * empties the field.
 */
package com.evmevex.ustudy.ui.user.forgetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.UserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import rx.Subscriber;

/**
 * 忘记密码---验证成功后进入设置
 */

public class ForgetPwd2Activity extends BaseActivity implements View.OnClickListener {

    private EditText etPwd;
    private EditText etAgain;
    private Button btNext;
    private ImageView newClear;
    private ImageView newAgainClear;
    private ImageView goBack;
    private TextView tvTitle;

    /**
     * Read once in initView and passed unchanged to resetPwd. These fields are null when the
     * intent lacks the extras.
     */
    private String phone;
    private String msgCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_second);
        initView();
        initListener();
        // Must run after initView, because tvTitle is looked up there.
        tvTitle.setText("忘记密码");
    }

    private void initView() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        msgCode = intent.getStringExtra("msgCode");
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        etPwd = findViewById(R.id.etPwd);
        etAgain = findViewById(R.id.etAgain);
        tvTitle = findViewById(com.evmevex.study.R.id.tvTitle);
        btNext = findViewById(R.id.btFinish);
        newClear = findViewById(R.id.newClear);
        newAgainClear = findViewById(R.id.newClearAgain);
    }

    private void initListener() {
        goBack.setOnClickListener(this);
        btNext.setOnClickListener(this);
        newClear.setOnClickListener(this);
        newAgainClear.setOnClickListener(this);
        etPwd.addTextChangedListener(newPwdWatcher);
        etAgain.addTextChangedListener(newPwdAgainWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.btFinish:
                checkMsg();
                break;
            case R.id.newClear:
                etPwd.setText("");
                break;
            case R.id.newClearAgain:
                etAgain.setText("");
                break;
        }
    }

    private void checkMsg() {
        // A tap is dropped whenever CommonTools.isFastClick1000 returns true.
        if (CommonTools.isFastClick1000()) {
            return;
        }
        // Unlike the fields in the first step these values are not trimmed, so spaces count as
        // part of the password.
        String newPwd = etPwd.getText().toString();
        String newPwdAgain = etAgain.getText().toString();
        // The checks run in order and stop at the first failure. For example, "abc" and "abd" give
        // the mismatch toast, and checkPassword never runs.
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPwdAgain)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPwd.equals(newPwdAgain)) {
            Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first value is format-checked, because equality with the second was already
        // confirmed.
        if (StringUtil.checkPassword(newPwd)) {
            changePwd(newPwd, phone, msgCode);
        } else {
            Toast.makeText(this, "新密码格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    private void changePwd(String pwd, String phone, String msgCode) {
        // The catch handles only exceptions thrown while starting the request, and request
        // failures arrive in onError.
        try {
            UserApi.getInstance().resetPwd(pwd, phone, msgCode, new Subscriber<EmailResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Toast.makeText(ForgetPwd2Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(EmailResponse emailResponse) {
                    if (emailResponse.getCode() == 200) {
                        Toast.makeText(ForgetPwd2Activity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        // ForgetPwd1Activity finishes only on this result code, so both screens
                        // close after a successful reset.
                        setResult(ForgetPwd1Activity.RESET_PWD_REQUEST);
                        finish();
                    } else {
                        // On failure the screen stays open with the server's message, so the user
                        // can change the password and try again.
                        Toast.makeText(ForgetPwd2Activity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emptying the field through newClear fires this watcher with length 0, which hides the icon
     * again.
     */
    private TextWatcher newPwdWatcher = new TextWatcher() { //有内容时显示清除按钮
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                newClear.setVisibility(View.VISIBLE);
            } else {
                newClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Works the same as newPwdWatcher, but for the confirmation field and its newAgainClear icon.
     */
    private TextWatcher newPwdAgainWatcher = new TextWatcher() { //有内容时显示清除按钮
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                newAgainClear.setVisibility(View.VISIBLE);
            } else {
                newAgainClear.setVisibility(View.GONE);
            }
        }
    };
}
