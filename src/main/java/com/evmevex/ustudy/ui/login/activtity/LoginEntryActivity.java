/*
 * Acts as the first login screen and offers two routes: the local account login screen and a
 * Tianyu login run by TianyuLoginPresenter. Both routes are blocked until the agreement checkbox
 * is ticked. Its initial state comes from the same AGREE_LOGIN preference that LocalLoginActivity
 * sets after a successful login. A Tianyu login leads to the main screen either directly or after
 * account creation, which reports back through onActivityResult. Back has to be pressed twice
 * within one second to close the screen.
 */
package com.evmevex.ustudy.ui.login.activtity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.login.presenter.TianyuLoginPresenter;
import com.evmevex.ustudy.ui.register.activity.WebActivity;
import com.evmevex.ustudy.utils.Spreader;

public class LoginEntryActivity extends BaseActivity{

    private String TAG = "LoginActivity";

    //清除保存的Fragment状态，避免重建时恢复Fragment
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";

    //登录相关组件
    private Button mBtnLocalLogin;
    private Button mBtnTyLogin;
    private CheckBox cbCheck;
    private TextView protocol,protocol2;
    private TianyuLoginPresenter mTianyuLoginPresenter;

    //退出程序时间
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same fragment-state clearing as in LocalLoginActivity, done before super.onCreate so
        // nothing is restored.
        if (null != savedInstanceState) {
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
            savedInstanceState.putParcelable(SUPPORT_FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_login_entry);
        findViews();
        initViews();
        // The presenter is attached after the views are set up, and gotoTyLogin relies on it being
        // attached.
        mTianyuLoginPresenter = new TianyuLoginPresenter();
        mTianyuLoginPresenter.addToActivity(this);
    }

    private void findViews() {
        mBtnLocalLogin = findViewById(R.id.btn_local_login);
        mBtnTyLogin = findViewById(R.id.btn_ty_login);
        cbCheck = findViewById(R.id.cbCheck);
        protocol = findViewById(R.id.protocol);
        protocol2 = findViewById(R.id.protocol2);
        if(Spreader.getSp().getBoolean("AGREE_LOGIN",false)){
            cbCheck.setChecked(true);
        }else{
            cbCheck.setChecked(false);
        }
    }

    private void initViews() {
        mBtnLocalLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both login buttons check the box at click time, so unticking it after launch
                // blocks login again.
                if(!cbCheck.isChecked()){
                    Toast.makeText(LoginEntryActivity.this, "请阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
                    return;
                }
                gotoLocalLogin();
            }
        });

        mBtnTyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cbCheck.isChecked()){
                    Toast.makeText(LoginEntryActivity.this, "请阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
                    return;
                }
                gotoTyLogin();
            }
        });
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("title", "语音学习网络系统用户协议");
                i.putExtra("type", WebActivity.REGISTER_PROTOCOL);
                i.setClass(LoginEntryActivity.this, WebActivity.class);
                startActivity(i);
            }
        });
        protocol2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("title", "语音学习网络系统隐私政策");
                i.putExtra("type", WebActivity.REGISTER_PRIVACY);
                i.setClass(LoginEntryActivity.this, WebActivity.class);
                startActivity(i);
            }
        });
    }

    private void gotoLocalLogin(){
        // This screen is not finished, so Back from the local login screen returns here.
        startActivity(new Intent(LoginEntryActivity.this,LocalLoginActivity.class));
    }

    private void gotoTyLogin(){
        mTianyuLoginPresenter.gotoTyLogin(new TianyuLoginPresenter.OnLoginCallback() {
            @Override
            public void onLoginSuccess(boolean isOldUser) {
                // A true flag opens account creation instead of the main screen. The result of
                // that screen arrives in onActivityResult.
                if (isOldUser) {
                    CreateAccountActivity.go(LoginEntryActivity.this);
                } else {
                    gotoMain();
                }
            }

            // Failure and the loading callbacks do nothing here, so this screen shows no loading
            // indicator or error for the Tianyu login.
            @Override
            public void onLoginError() {
            }

            @Override
            public void showLoadDialog() {
            }

            @Override
            public void dismissLoadDialog() {
            }
        });
    }

    private void gotoMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CreateAccountActivity finishes with 51 once the account is made.
        if (requestCode == 34 && resultCode == 51) {
            // Any other request and result pair leaves the user on this screen.
            gotoMain();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YyxxApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key goes to exit() and super.onKeyDown is skipped for it, so one press does not
        // close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //退出程序
    private void exit() {
        // exitTime starts at 0, so the first press always shows the toast. For example, a press at
        // 5000 ms stores 5000, a press at 5600 ms gives 600, which is not over 1000, and so finish
        // runs. A press at 6200 ms instead shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

}
