/*
 * Keeps the auto-login checkbox image in step with the stored AutoLogin switch and, on launch, can
 * log in automatically from the first saved account. The image view's tag holds "1" or "0" as the
 * shown state, so init must run before setAutoLoginSwitch or toggle can use the image.
 * setAutoLoginSwitch should run before the first tap so the tag matches the stored switch.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.cache.AutoLogin;
import com.evmevex.ustudy.cache.LoginAccountList;

public class AutoLoginPresenter {

    private ImageView mIvAutoLogin;
    private Activity mActivity;

    public AutoLoginPresenter(final Activity activity){
        mActivity = activity;
    }

    public void init(View container, ImageView ivAutoLogin){
        mIvAutoLogin = ivAutoLogin;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setAutoLoginSwitch(){
        if (AutoLogin.readAutoLoginSwitch()){
            mIvAutoLogin.setImageResource(R.drawable.auto_login_selected);
            mIvAutoLogin.setTag("1");
        }else {
            mIvAutoLogin.setImageResource(R.drawable.auto_login_unselected);
            mIvAutoLogin.setTag("0");
        }
    }

    public void setAutoLoginTodo(EditText etAccount, EditText etPwd, View loginBtn){

        boolean isAutoLogin = AutoLogin.readAutoLoginSwitch();
        boolean isActionRecord = AutoLogin.readAutoLoginTodo();
        boolean hasRecord = LoginAccountList.hasAccount(); //是否有账号的登录记录，若没有，不自动登录
        if (isAutoLogin && isActionRecord && hasRecord) {
            etAccount.setText(LoginAccountList.readLoginAccountList().get(0).third);
            etPwd.setText(LoginAccountList.readLoginAccountList().get(0).second);
            loginBtn.performClick(); // 点击执行登录
        }
    }

    // 点击切换自动登录按钮
    private void toggle() {
        // The tag, not the stored switch, decides the current state; with no tag set the else
        // branch runs, so the first tap turns auto-login off.
        if ("0".equals((String) mIvAutoLogin.getTag())) { // 目前不自动登录
            mIvAutoLogin.setImageResource(R.drawable.auto_login_selected);
            mIvAutoLogin.setTag("1");
            AutoLogin.writeAutoLoginSwitch(true); // 修改本地登录策略，自动登录
        } else {
            mIvAutoLogin.setImageResource(R.drawable.auto_login_unselected);
            mIvAutoLogin.setTag("0");
            AutoLogin.writeAutoLoginSwitch(false); // 修改本地登录策略，不自动登录
        }
    }
}
