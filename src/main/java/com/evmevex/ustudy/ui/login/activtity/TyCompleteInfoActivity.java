/*
 * Collects a phone number, an SMS code and a password to complete the account named by the
 * personId extra. It then stores the returned user and opens the main screen. Typing the phone
 * number updates phoneValid through a TextWatcher, and that flag gates the send-code button. A
 * successful send starts a 60-second TimeCount that keeps the button disabled. The next button
 * checks the fields in a fixed order and shows the first problem as a toast. Only when all checks
 * pass does it call completeTyInfo, which sends the phone, password and code values that onClick
 * has just stored in fields.
 */
package com.evmevex.ustudy.ui.login.activtity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.login.LoginInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.CityModel;
import com.evmevex.ustudy.model.register.CityRepository;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.util.List;

import rx.Subscriber;

/**
 * Handles its own clicks for back, send-code and next, and onClick tells them apart by view id.
 */
public class TyCompleteInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TyCompleteInfoActivity";

    private ImageView backImg;
    private TextView title;
    private EditText phoneNum, msgCodeText, passWord, mEtConfirmPwd;
    private TextView msgCodeImg;
    private Button nextBtn;

    /**
     * Runs 60000 ms in 1000 ms ticks. Each tick shows whole seconds left by integer division, so
     * 45500 ms left shows "45s".
     */
    private TimeCount timeCount = new TimeCount(60000, 1000);

    /**
     * Filled by onClick just before completeTyInfo reads it, as are phone and passWordStr.
     */
    private String msgCodeStr = "";

    private List<CityModel> cityModels = CityRepository.getInstance().getCityModels(false);


    /**
     * Taken from the launching intent; if the extra is absent it stays null and is still sent as
     * is.
     */
    private String personId;
    private String phone;
    private String passWordStr = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_ty_complete_info);
        initView();
        setListener();
        getData();
    }

    private void initView() {
        backImg = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        title = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        phoneNum = (EditText) findViewById(R.id.reg_phone);
        msgCodeText = (EditText) findViewById(R.id.msg_code);
        msgCodeImg = (TextView) findViewById(R.id.get_msg);
        passWord = (EditText) findViewById(R.id.pass_word);
        mEtConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        nextBtn = (Button) findViewById(R.id.verify_next);
        title.setText("完善信息");
    }

    private void setListener() {
        backImg.setOnClickListener(this);
        msgCodeImg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        phoneNum.addTextChangedListener(phoneWatcher);
    }

    private void getData() {
        if (getIntent() != null) {
            personId = getIntent().getStringExtra("personId");

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.evmevex.study.R.id.goBack) {
            finish();
        } else if (id == R.id.get_msg) {
            // phoneValid is checked when the field reaches exactly 11 characters and is false for
            // any other length.
            if (!phoneValid) {
                Toast.makeText(TyCompleteInfoActivity.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            // The number is read again and trimmed here rather than taken from the watcher.
            phone = phoneNum.getText().toString().trim();
            sendMsgCode(phone);
        } else if (id == R.id.verify_next) {
            // Every field is trimmed before the checks, so a password made only of spaces counts
            // as empty.
            phone = phoneNum.getText().toString().trim();
            passWordStr = passWord.getText().toString().trim();
            String cofirmPassWord = mEtConfirmPwd.getText().toString().trim();
            msgCodeStr = msgCodeText.getText().toString().trim();

            // Only the first failing check shows a toast. For example, an empty code together with
            // mismatched passwords shows only the prompt for the SMS code.
            if (StringUtil.isEmpty(phone)) {
                Toast.makeText(TyCompleteInfoActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.isEmpty(msgCodeStr)) {
                Toast.makeText(TyCompleteInfoActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.isEmpty(passWordStr)) {
                Toast.makeText(TyCompleteInfoActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.isEmpty(cofirmPassWord)) {
                Toast.makeText(TyCompleteInfoActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            } else if (!StringUtil.checkPassword(passWordStr)) {
                Toast.makeText(TyCompleteInfoActivity.this, "密码格式不正确", Toast.LENGTH_SHORT).show();
            }  else if (!passWordStr.equals(cofirmPassWord)) {
                Toast.makeText(TyCompleteInfoActivity.this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            } else {
                completeTyInfo();
            }
        }
    }

    /**
     * Starts false, so sending a code is refused until a valid 11-character number has been typed.
     */
    private boolean phoneValid = false;

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only text of exactly 11 characters is checked, so the format toast shows when the
            // length reaches 11 and not on every keystroke. Deleting one digit from a valid number
            // drops it to 10 characters and clears phoneValid again.
            if (s.length() == 11) {
                checkPhoneValid(s.toString());
            } else {
                phoneValid = false;
            }
        }
    };

    private void checkPhoneValid(String newPhone) {
        if (!StringUtil.checkPhoneNumber(newPhone)) {
            phoneValid = false;
            Toast.makeText(TyCompleteInfoActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            phoneValid = true;
        }
    }
    /**
     * Asks the server to send an SMS code to the given number; the reply arrives in the Subscriber
     * below.
     */
    private void sendMsgCode(String mobile) {
        LoginApi.getInstance().getVerCodeForTy(mobile, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(TyCompleteInfoActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // Code 200 starts the countdown and disables the button until onFinish enables it
                // again. Code 10006 gets a fixed message, and any other code shows the server's
                // msg. Network errors are printed and shown in a toast.
                if (emailResponse.getCode() == 200) {
                    timeCount.start();
                    msgCodeImg.setClickable(false);
                    msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                    msgCodeImg.setTextColor(0xffd4d4d4);
                    // Moves focus to the code field so the received code can be typed straight
                    // away.
                    msgCodeText.requestFocus();
                } else if(emailResponse.getCode() == 10006){
                    Toast.makeText(TyCompleteInfoActivity.this,"手机号码不正确,请重新输入",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(TyCompleteInfoActivity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 定时器，用于重发获取短信验证码
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            msgCodeImg.setText("获取短信验证码");
            msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
            msgCodeImg.setTextColor(0xffffffff);
            msgCodeImg.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            msgCodeImg.setText("重新发送(" + millisUntilFinished / 1000 + "s)");

        }
    }

    /**
     * Connectivity is checked first, so a tap while offline shows a toast and sends no request.
     */
    private void completeTyInfo() {
        if (!CommonTools.isNetworkAvailable(TyCompleteInfoActivity.this)) {
            Toast.makeText(TyCompleteInfoActivity.this, getString(R.string.not_network_all), Toast.LENGTH_SHORT).show();
            return;
        }
        // The catch only covers exceptions thrown while issuing the call; failures during the
        // request arrive in onError instead.
        try {

            LoginApi.getInstance().completeTyInfo(personId, phone,  passWordStr, msgCodeStr,new Subscriber<LoginInfo>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                    Toast.makeText(TyCompleteInfoActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(LoginInfo info) {
                    // On success the user is saved, and the city and login paths come from the
                    // user's city code. Each path is written both to SharedPreferences and to the
                    // application object before the main screen opens.
                    if (info.getCode() == 200) {
                        UserInfo userInfoTemp = info.getUser();
                        Log.i(TAG, "结果：" + userInfoTemp.toString());
                        userInfoTemp.spUserInfo(TyCompleteInfoActivity.this.getApplicationContext(), userInfoTemp);
                        //存储到sharepreference
                        SharedPreferencesTools.setCityPath(TyCompleteInfoActivity.this.getApplicationContext(), "url", CityRepository.getInstance().getCityPathByCode(info.getUser().getCity()));
                        SharedPreferencesTools.setLoginPath(TyCompleteInfoActivity.this.getApplicationContext(), "url", CityRepository.getInstance().getLoginPathByCode(info.getUser().getCity()));
                        YyxxApplication.getInstance().setCityPath(CityRepository.getInstance().getCityPathByCode(info.getUser().getCity()));
                        YyxxApplication.getInstance().setLoginPath(CityRepository.getInstance().getLoginPathByCode(info.getUser().getCity()));
                        gotoMain();

                    } else {
                        Toast.makeText(TyCompleteInfoActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
                        // For this code the server's message is shown and the screen also closes;
                        // any other failure code leaves the user on the form.
                        if (info.getCode() == 40125) {
                            finish();

                        }
                    }
                }

            });
        } catch (Exception e) {
            Toast.makeText(TyCompleteInfoActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishing here keeps this form from coming back when the user presses back from the main
     * screen.
     */
    private void gotoMain() {
        startActivity(new Intent(TyCompleteInfoActivity.this, MainActivity.class));
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
        timeCount.cancel();
        YyxxApplication.getInstance().removeActivity(this);
    }
}
