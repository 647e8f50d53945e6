/*
 * Lets a signed-in user change the password by entering the old password and the new one twice.
 * Tapping the finish button runs local checks in a fixed order, each stopping at its first failure
 * with a toast. Only then is the request sent through RegisterApi.modifyPwd; a 200 reply calls
 * AppUtil.loginOut.
 */
package com.evmevex.ustudy.ui.user.changeuserInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.RegisterApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.utils.AppUtil;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import rx.Subscriber;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
    private EditText etOldPwd;
    private EditText etPwd;
    private EditText etAgain;
    private Button btNext;
    private RelativeLayout rlTitle;
    private RelativeLayout goBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_change_pwd);
        initView();
        initListener();
        tvTitle.setText("修改密码");
    }

    private void initView() {
        rlTitle = findViewById(com.evmevex.study.R.id.rlTitle);
        BarUtils.addMarginTopEqualStatusBarHeight(rlTitle);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        etPwd = findViewById(R.id.etPwd);
        etAgain = findViewById(R.id.etAgain);
        tvTitle = findViewById(com.evmevex.study.R.id.tvTitle);
        etOldPwd = findViewById(R.id.etOldPwd);
        btNext = findViewById(R.id.btFinish);
    }

    private void initListener() {
        goBack.setOnClickListener(this);
        btNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.btFinish:
                checkMsg();
                break;
        }
    }

    private void checkMsg() {
        // A tap is ignored whenever CommonTools.isFastClick1000() returns true, so rapid repeat
        // taps do not send duplicate requests.
        if (CommonTools.isFastClick1000()) {
            return;
        }
        // The fields are read untrimmed, so leading or trailing spaces count as part of each
        // password.
        String pwd = etPwd.getText().toString();
        String again =  etAgain.getText().toString();
        String oldPwd = etOldPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(again)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The two new entries must match exactly, since equals is case-sensitive, before the
        // format is checked.
        if (!pwd.equals(again)) {
            Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the new password goes through StringUtil.checkPassword; the old one is sent as
        // typed.
        if (StringUtil.checkPassword(pwd)) {
            changePwd(pwd,oldPwd);
        } else {
            Toast.makeText(this, "新密码格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    private void changePwd(String pwd, String oldPwd) {
        try {
            // The new password is passed before the old one; swapping these arguments would send
            // them the wrong way round.
            RegisterApi.getInstance().modifyPwd(this, pwd,oldPwd, new Subscriber<EmailResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(ChangePwdActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(EmailResponse emailResponse) {
                    if (emailResponse.getCode()==200) {
                        Toast.makeText(ChangePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        AppUtil.loginOut(ChangePwdActivity.this);
                    } else {
                        Toast.makeText(ChangePwdActivity.this,emailResponse.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
