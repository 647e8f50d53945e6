/*
 * Shows the account login screen and runs each login attempt through a fixed chain of asynchronous
 * steps. The steps are a network check, a server-alive check, an update check and then a
 * city-specific login. Picking a city switches the screen between the name-and-password form and a
 * single Kunshan login button. The Kunshan button, the normal login button and any automatic login
 * all go through loginClick, and loginUser picks the login path from the selected city. One
 * loading dialog stays up from the start of the chain until a callback reports success, failure or
 * a required update.
 */
package com.evmevex.ustudy.ui.login.activtity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.BookResVersionApi;
import com.evmevex.ustudy.base.BaseAppCompatActivity;
import com.evmevex.ustudy.global.permit.WriteSdPermitPresenter;
import com.evmevex.ustudy.model.books.BookResVersionInfo;
import com.evmevex.ustudy.model.user.UpdateApkRepository;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.login.presenter.CheckAlivePresenter;
import com.evmevex.ustudy.ui.login.presenter.CheckUpdatePresenter;
import com.evmevex.ustudy.ui.login.presenter.CityPickerPresenter;
import com.evmevex.ustudy.ui.login.presenter.CompleteUserInfoPresenter;
import com.evmevex.ustudy.ui.login.presenter.InputClearPresenter;
import com.evmevex.ustudy.ui.login.presenter.KunshanLoginPresenter;
import com.evmevex.ustudy.ui.login.presenter.LoginEnabledPresenter;
import com.evmevex.ustudy.ui.login.presenter.PhoneLoginPresenter;
import com.evmevex.ustudy.ui.login.presenter.PwdTogglePresenter;
import com.evmevex.ustudy.ui.login.presenter.RegisterAutoLoginPresenter;
import com.evmevex.ustudy.ui.login.presenter.RememberMePresenter;
import com.evmevex.ustudy.ui.register.activity.Register1Activity;
import com.evmevex.ustudy.ui.register.activity.WebActivity;
import com.evmevex.ustudy.ui.user.forgetpwd.ForgetPwd1Activity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.Spreader;

import rx.Subscriber;

public class LocalLoginActivity extends BaseAppCompatActivity {

    private String TAG = LocalLoginActivity.class.getSimpleName();

    //清除保存的Fragment状态，避免重建时恢复Fragment

    private static final String FRAGMENTS_TAG = "android:fragments";
    /**
     * These are the Bundle keys under which the framework stores saved fragment state, and
     * onCreate clears them.
     */
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";

    //登录相关组件
    private TextView tvCityValue;
    private EditText etName;
    private ImageView ivNameClear;
    private TextView tvForget;
    private EditText etPwd;
    private ImageView ivHide;
    private ImageView ivRemember;
    private Button btLogin;
    private TextView tvRegister;
    private LinearLayout registerLayout;
    private Button mBtnKsLogin;
    private View mLayoutName;
    private View mLayoutPwd;
    private View mLayoutRemember;
    private CheckBox cbCheck;
    private TextView protocol,protocol2;

    /**
     * Created on the first showLoadDialog call and reused by later attempts, so dismissLoadDialog
     * only ever has one dialog to close.
     */
    private Dialog loadDialog;

    private CheckAlivePresenter mCheckAlivePresenter;
    private CheckUpdatePresenter mCheckUpdatePresenter;
    private PhoneLoginPresenter mPhoneLoginPresenter;
    private CompleteUserInfoPresenter mCompleteUserInfoPresenter;
    private CityPickerPresenter mCityPickerPresenter;
    private RememberMePresenter mRememberMePresenter;
    private WriteSdPermitPresenter mWriteSdPermitPresenter;
    private KunshanLoginPresenter mKunshanLoginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nulling both keys before super.onCreate means the fragment manager finds no saved
        // fragments to restore when the activity is recreated.
        if (null != savedInstanceState){
            savedInstanceState.putParcelable(FRAGMENTS_TAG,null);
            savedInstanceState.putParcelable(SUPPORT_FRAGMENTS_TAG,null);
        }
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object, and onDestroy removes it again.
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_local_login);
        findViews();
        initViews();
        initPresenter();
        // startLogin runs before checkAutoLogin, so a post-registration login is triggered first.
        // Any second loginClick from checkAutoLogin then meets the fast-click check in loginClick.
        startLogin();
        checkAutoLogin();
    }

    private void checkAutoLogin() {
        // Both stored values must be non-empty; otherwise the fields are left as they are and no
        // login starts.
        String name = Spreader.getSp().getString("LOCAL_USERNAME","");
        String pwd=Spreader.getSp().getString("LOCAL_PASSWORD","");
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)){
            etName.setText(name);
            etPwd.setText(pwd);
            loginClick();
        }
    }

    private void findViews() {
        btLogin = findViewById(R.id.btLogin);
        tvCityValue = findViewById(R.id.tvCityValue);
        ivNameClear = findViewById(R.id.ivNameClear);
        registerLayout = findViewById(R.id.llRegister);
        tvRegister = findViewById(R.id.tvRegister);
        etName = findViewById(com.evmevex.study.R.id.etName);
        tvForget = findViewById(R.id.tvForget);
        ivHide = findViewById(R.id.ivHide);
        etPwd = findViewById(R.id.etPwd);
        ivRemember = findViewById(R.id.ivRemember);
        mLayoutName = findViewById(R.id.layout_name);
        mLayoutPwd = findViewById(R.id.layout_pwd);
        mBtnKsLogin = findViewById(R.id.btn_ks_login);
        mLayoutRemember = findViewById(R.id.layout_remember);
        cbCheck = findViewById(R.id.cbCheck);
        protocol = findViewById(R.id.protocol);
        protocol2 = findViewById(R.id.protocol2);
        // The agreement flag is written as true after a successful Kunshan or phone login.
        if(Spreader.getSp().getBoolean("AGREE_LOGIN",false)){
            cbCheck.setChecked(true);
        }else{
            cbCheck.setChecked(false);
        }
    }

    private void initViews() {
        TextView tvTitle = findViewById(com.evmevex.study.R.id.tvTitle);
        tvTitle.setText("登录");
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("title", "语音学习网络系统用户协议");
                i.putExtra("type", WebActivity.REGISTER_PROTOCOL);
                i.setClass(LocalLoginActivity.this, WebActivity.class);
                startActivity(i);
            }
        });
        protocol2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("title", "语音学习网络系统隐私政策");
                i.putExtra("type", WebActivity.REGISTER_PRIVACY);
                i.setClass(LocalLoginActivity.this, WebActivity.class);
                startActivity(i);
            }
        });
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same one-second fast-click check as loginClick. Password recovery also needs
                // a city, judged only by whether the city text is non-empty.
                if (!CommonTools.isFastClick1000()) {
                    if(TextUtils.isEmpty(tvCityValue.getText().toString())){
                        Toast.makeText(LocalLoginActivity.this, "请先选择城市", Toast.LENGTH_SHORT).show();
                    }else{
                        startActivity(new Intent(LocalLoginActivity.this, ForgetPwd1Activity.class));
                    }
                }
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonTools.isFastClick1000()) {
                    startActivity(new Intent(LocalLoginActivity.this, Register1Activity.class));
                }
            }
        });
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginClick();
            }
        });
        // This button shares loginClick with btLogin, and loginUser sends it to the Kunshan login
        // because it is only visible when Kunshan is selected.
        mBtnKsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalLoginActivity.this.loginClick();
            }
        });
    }

    private void initPresenter() {
        mCityPickerPresenter = new CityPickerPresenter(this);
        // Each selection in the picker calls onCityChanged, so the form's visibility follows the
        // current city.
        mCityPickerPresenter.init(tvCityValue, tvCityValue, new CityPickerPresenter.OnPickerItemSelectedListener() {
            @Override
            public void onItemSelected() {
                LocalLoginActivity.this.onCityChanged();
            }
        });
        // Restores the previous city choice before the remember-me presenter fills in the last
        // user.
        mCityPickerPresenter.setLastSelected();
        InputClearPresenter.init(etName, etPwd, ivNameClear);
        new PwdTogglePresenter().init(etPwd, ivHide);
        // The login button's enabled state follows the contents of the name and password fields.
        new LoginEnabledPresenter().setLoginEnabledWatcher(etName, etPwd, btLogin);

        mCheckAlivePresenter = new CheckAlivePresenter(this);
        mCheckUpdatePresenter = new CheckUpdatePresenter(this);
        mPhoneLoginPresenter = new PhoneLoginPresenter(this);
        mKunshanLoginPresenter = new KunshanLoginPresenter();
        mKunshanLoginPresenter.addToActivity(this);
        mCompleteUserInfoPresenter = new CompleteUserInfoPresenter();
        mCompleteUserInfoPresenter.addToActivity(this);

        mRememberMePresenter = new RememberMePresenter(this);

        mRememberMePresenter.init(mLayoutRemember,ivRemember);
    }

    private void startLogin() {
        // Returns true when the launching intent carries data from a successful registration,
        // after filling the city, name and password fields. The login click is then performed at
        // once instead of restoring the remembered user.
        boolean isAutoLogin = RegisterAutoLoginPresenter.initDataAfterRegisterSuccessful(getIntent(), tvCityValue, etName, etPwd);
        if (isAutoLogin) {
            btLogin.performClick();
        } else {
            mRememberMePresenter.setLastUser(etName, etPwd);
        }
    }

    private void onCityChanged() {
        // Kunshan hides the name, password, remember-me and normal login views and shows only the
        // Kunshan button. The register link and forgot-password link follow the Jiangsu selection
        // separately.
        mLayoutName.setVisibility(mCityPickerPresenter.isKunshanSelected() ? View.GONE : View.VISIBLE);
        mLayoutPwd.setVisibility(mCityPickerPresenter.isKunshanSelected() ? View.GONE : View.VISIBLE);
        mLayoutRemember.setVisibility(mCityPickerPresenter.isKunshanSelected() ? View.GONE : View.VISIBLE);
        btLogin.setVisibility(mCityPickerPresenter.isKunshanSelected() ? View.GONE : View.VISIBLE);
        mBtnKsLogin.setVisibility(mCityPickerPresenter.isKunshanSelected() ? View.VISIBLE : View.GONE);
        registerLayout.setVisibility(mCityPickerPresenter.isJiangsuSelected() ? View.VISIBLE : View.GONE);
        tvForget.setVisibility(mCityPickerPresenter.isJiangsuSelected() ? View.VISIBLE : View.GONE);
    }

    private void loginClick() {
        // No loading dialog is shown when the network is down; only a toast appears. With a
        // network, a click within the fast-click window is ignored, so a double tap starts one
        // chain.
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_LONG).show();
        } else {
            if (!CommonTools.isFastClick1000()) {
                showLoadDialog();
                checkAlive();
            }
        }
    }

    private void checkAlive() {
        // First step of the chain. A dead server or a failed check ends the attempt and closes the
        // dialog.
        mCheckAlivePresenter.checkAlive(new CheckAlivePresenter.OnAliveCheckedCallback() {
            @Override
            public void onCheckedSuccess(boolean isAlive) {
                // The update check and the book resource check start together. Only the update
                // check's callback can continue to loginUser.
                if (isAlive) {
                    checkUpdate();
                    checkBookResVersion();
                }else{
                    dismissLoadDialog();
                }
            }

            @Override
            public void onCheckedError() {
                dismissLoadDialog();
            }
        });
    }

    private void checkUpdate() {
        mCheckUpdatePresenter.checkUpdate(new CheckUpdatePresenter.OnUpdateCheckedCallback() {
            @Override
            public void onCheckedSuccess(boolean needUpdate) {
                // When an update is needed the chain stops here with the dialog closed and no
                // login request sent.
                if (needUpdate) {
                    dismissLoadDialog();
                }else{
                    loginUser();
                }
            }
        });
    }

    /**
     * 检查课本资源版本
     * */
    private void checkBookResVersion(){
        // Runs alongside the login and does not hold the dialog. Errors and completion are
        // ignored, and only a received version can clear stored book resources.
        BookResVersionApi.getInstance().getBookResVersion(new Subscriber<BookResVersionInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BookResVersionInfo bookResVersionInfo) {
                // The server's version is handed to cleanBookResByVersionIfNeeded, which decides
                // whether cached book resources are cleared.
                SharedPreferencesTools.cleanBookResByVersionIfNeeded(LocalLoginActivity.this,bookResVersionInfo.getVersion());
            }
        });
    }

    private void loginUser() {
        // The branch depends only on the city selected at this moment, not on which button started
        // the chain.
        if (mCityPickerPresenter.isKunshanSelected()) {
            loginKs();
        } else {
            loginJs();
        }
    }

    private void loginKs() {
        mKunshanLoginPresenter.gotoKsLogin(new KunshanLoginPresenter.OnLoginCallback() {
            @Override
            public void onLoginSuccess() {
                dismissLoadDialog();
                // The Kunshan path does not use the name and password fields and records only the
                // agreement flag.
                Spreader.edit().putBoolean("AGREE_LOGIN",true).apply();
                gotoMain();
            }

            @Override
            public void onLoginError() {
                dismissLoadDialog();
            }

            @Override
            public void showLoadDialog() {
                LocalLoginActivity.this.showLoadDialog();

            }

            @Override
            public void dismissLoadDialog() {
                LocalLoginActivity.this.dismissLoadDialog();
            }
        });

    }

    private void loginJs() {
        // Name and password are read once, before the asynchronous call, so the callback uses the
        // values that were actually sent.
        String name = etName.getText().toString();
        String pwd = etPwd.getText().toString();
        mCityPickerPresenter.getSelectedCityCode();
        mPhoneLoginPresenter.login(name, pwd, new PhoneLoginPresenter.OnLoginCallback() {
            @Override
            public void onLoginSuccess(boolean needCompleteUserInfo) {
                Spreader.edit().putString("LOCAL_USERNAME",name);
                Spreader.edit().putString("LOCAL_PASSWORD",pwd);
                Spreader.edit().putBoolean("AGREE_LOGIN",true);
                Spreader.edit().apply();
                dismissLoadDialog();
                // The dialog is already closed before the complete-info dialog appears. In that
                // case the main screen opens only after the user finishes the extra information.
                if (needCompleteUserInfo) {
                    showCompleteDialog();
                } else {
                    gotoMain();
                }
            }

            @Override
            public void onLoginError() {
                dismissLoadDialog();
            }
        });
    }

    private void showCompleteDialog() {
        mCompleteUserInfoPresenter.showCompleteInfoDialog(new CompleteUserInfoPresenter.OnInfoCompleteCallback() {
            @Override
            public void onInfoCompleted() {
                gotoMain();
            }
        });
    }

    private void gotoMain() {
        // Finishing here takes the login screen off the back stack, so Back from the main screen
        // does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        }
        // The content view is inflated again on every call, so each attempt gets a fresh animation
        // view. The rlLoad part of the layout is hidden.
        View loadView = View.inflate(this, R.layout.dialog_network_process, null);
        loadView.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(loadView);
        ImageView mImageView=loadView.findViewById(R.id.loading_inim);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable= (AnimationDrawable) mImageView.getBackground();
        animationDrawable.start();
        loadDialog.show();
        // Touching outside cannot close the dialog, so it stays until a callback dismisses it.
        loadDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissLoadDialog() {
        // The null and isShowing checks let this run several times, such as from a callback and
        // then from onDestroy, without error.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog left open by a callback that had not yet returned, so the destroyed
        // activity does not keep a visible window.
        dismissLoadDialog();

        // Clears the click handler held by the shared update repository, then removes this
        // activity from the application's list.
        UpdateApkRepository.getInstance().setClick(null);
        YyxxApplication.getInstance().removeActivity(this);
    }
}
