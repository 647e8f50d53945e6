/*
 * Collects the phone number, image captcha, SMS code and password for the last registration step,
 * then submits them with the profile data passed in by the previous screen. Typing an 11-digit
 * phone number starts an asynchronous availability check that sets phoneValid. A 4-character image
 * code enables the SMS button, which sends the code along with the captcha uuid stored by
 * getCodeImage. Pressing next validates the fields locally, then verifies the SMS code on the
 * server, and only on success calls register, which posts a JSON body and hands off to auto-login.
 * Every network result arrives through an rx Subscriber that updates this activity's views and
 * fields.
 */
package com.evmevex.ustudy.ui.register.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.phoenix.baselib.util.DES;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.RegisterApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.register.SchoolResponse;
import com.evmevex.ustudy.model.register.VerCodeImageResponse;
import com.evmevex.ustudy.ui.login.presenter.RegisterAutoLoginPresenter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.Spreader;
import com.evmevex.ustudy.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;

/**
 * All clicks go through the single onClick below, which switches on the view id.
 */
public class Register2Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "Register2Activity";

    private EditText phoneNum;
    private EditText imgCodeText;
    private TextView msgCodeImg;
    private ImageView imageCode;
    private EditText msgCodeText;
    private ImageView backImg;
    private TextView title;
    private Button nextBtn;
    private EditText passWord;
    private CheckBox cbCheck;
    private TextView protocol;

    /**
     * Captcha id from the latest image, sent with the SMS request so the server can match the
     * typed image code to the image shown; it is reset to empty when the server rejects the image
     * code.
     */
    private String mUuid = "";

    /**
     * Resend countdown of 60000 ms that ticks every 1000 ms; it is started only after a successful
     * SMS send and cancelled in onDestroy.
     */
    private TimeCount timeCount = new TimeCount(1000 * 60, 1000);

    /**
     * These hold the input text as read at the last button press, so register sends the phone and
     * password from the last next click, not the live field contents.
     */
    private String phone;
    private String imgCodeStr = "";
    private String msgCodeStr = "";
    private String passWordStr = "";

    // 检查手机号是否可用
    private boolean phoneValid = false;

    /**
     * The same type is passed to both sendMsgCode and checkMsgCode, so the code is sent and
     * verified under one purpose; the phone validation call uses 1 instead.
     */
    private static final int CHECK_TYPE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application so exitMainActivity can close this screen after
        // registration succeeds; it is removed again in onDestroy.
        YyxxApplication.getInstance().addMainActivity(this);

        setContentView(R.layout.activity_register2);
        initView();
        setListener();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume loads a new captcha image and uuid each time the screen comes back
        // to the front, for example after viewing the protocol, so an image code typed earlier may
        // no longer match.
        getCodeImage();
    }

    private void initView() {
        backImg = findViewById(com.evmevex.study.R.id.goBack);
        title = findViewById(com.evmevex.study.R.id.tvTitle);
        phoneNum = findViewById(R.id.reg_phone);
        imgCodeText = findViewById(R.id.image_code_text);
        imageCode = findViewById(R.id.img_code);
        msgCodeText = findViewById(R.id.msg_code);
        msgCodeImg = findViewById(R.id.get_msg);
        passWord = findViewById(R.id.pass_word);
        nextBtn = findViewById(R.id.verify_next);
        cbCheck = findViewById(R.id.cbCheck);
        protocol = findViewById(R.id.protocol);
        title.setText("注册");

        // The agreement box starts checked only if a registration on this device has already
        // succeeded, because AGREE_REGISTER is written only in register's success branch.
        boolean isCheck = Spreader.getSp().getBoolean("AGREE_REGISTER", false);
        if (isCheck) {
            cbCheck.setChecked(true);
        } else {
            cbCheck.setChecked(false);
        }
    }

    /**
     * Extras that are missing leave the matching fields null.
     */
    private void getData() {
        if (getIntent() != null) {
            gradeCode = getIntent().getStringExtra("grade");
            userType = getIntent().getStringExtra("userType");
            cityName = getIntent().getStringExtra("registerCity");

            name = getIntent().getStringExtra("name");
            studyNum = getIntent().getStringExtra("studyNum");
            classCode = getIntent().getStringExtra("class");
            registerSchool = (SchoolResponse.SchoolModel) getIntent().getSerializableExtra("registerSchool");
        }
    }

    private void setListener() {
        backImg.setOnClickListener(this);
        protocol.setOnClickListener(this);
        imageCode.setOnClickListener(this);
        msgCodeImg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        phoneNum.addTextChangedListener(phoneWatcher);
        imgCodeText.addTextChangedListener(imgCodeWatcher);
        msgCodeText.addTextChangedListener(msgCodeWatcher);

        // The SMS button stays disabled until imgCodeWatcher sees a 4-character image code.
        msgCodeImg.setEnabled(false);
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit clears the previous result first, so a stale approval never carries over to
            // a changed number.
            phoneValid = false;
            // Only text of exactly 11 characters is checked; shorter or longer text leaves
            // phoneValid false.
            if (editable.length() == 11) {
                checkPhoneValid(editable.toString());
            }
        }
    };

    private TextWatcher imgCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Four characters enable and highlight the SMS button, and any other length greys it
            // out again; for example, deleting one character of a 4-character code disables it.
            if (editable.length() == 4) {
                msgCodeImg.setEnabled(true);
                msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
                msgCodeImg.setTextColor(Color.WHITE);
            } else {
                msgCodeImg.setEnabled(false);
                msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                msgCodeImg.setTextColor(0xffD4D4D4);
            }
        }
    };

    private TextWatcher msgCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The checks run in order and stop at the first failure with one toast; the server is
            // contacted only after all of them pass.
            case R.id.verify_next:// 下一步
                phone = phoneNum.getText().toString().trim();
                passWordStr = passWord.getText().toString().trim();
                imgCodeStr = imgCodeText.getText().toString().trim();
                msgCodeStr = msgCodeText.getText().toString().trim();
                if (StringUtil.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(imgCodeStr)) {
                    Toast.makeText(this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(msgCodeStr)) {
                    Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(passWordStr)) {
                    Toast.makeText(this, "请设置密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!StringUtil.checkPassword(passWordStr)) {
                    Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!cbCheck.isChecked()) {
                    Toast.makeText(this, "请阅读并同意服务协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Registration itself starts only from checkMsgCode's success callback.
                checkMsgCode(phone, CHECK_TYPE, msgCodeStr);
                break;
            case R.id.get_msg:// 获取短信验证码
                // Depends on the asynchronous phone check having already returned 200 for the
                // current text.
                if (!phoneValid) {
                    Toast.makeText(this, "手机号不正确或已被使用，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                phone = phoneNum.getText().toString().trim();
                imgCodeStr = imgCodeText.getText().toString().trim();
                sendMsgCode(phone, CHECK_TYPE, imgCodeStr, mUuid);
                break;
            case R.id.img_code:// 验证码
                // Tapping the image requests a fresh captcha and uuid.
                getCodeImage();
                break;
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.protocol:// 服务协议
                Intent intent = new Intent();
                intent.putExtra("title", "语音学习网络系统服务协议");
                // The type value tells WebActivity which page to load.
                intent.putExtra("type", WebActivity.REGISTER_PROTOCOL);
                intent.setClass(this, WebActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getCodeImage() {
        RegisterApi.getInstance().loadVerCode(new Subscriber<VerCodeImageResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the refresh icon is shown so the user can tap it to retry; mUuid
                // keeps its previous value.
                imageCode.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));
            }

            @Override
            public void onNext(VerCodeImageResponse verCodeImageResponse) {
                // The uuid is stored even when the bitmap is null.
                mUuid = verCodeImageResponse.uuid();
                if (verCodeImageResponse.bitmap != null) {
                    imageCode.setImageBitmap(verCodeImageResponse.bitmap);
                } else {
                    imageCode.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));
                }
            }
        });
    }

    private void checkPhoneValid(String phone) {
        // A number that fails the format check stops here with no network call, leaving phoneValid
        // false.
        if (!StringUtil.checkPhoneNumber(phone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        RegisterApi.getInstance().validate(phone, 1, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // phoneValid stays false after a network error, and the check only runs again
                // after the number is edited.
                Toast.makeText(Register2Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                if (emailResponse.getCode() == 200) {
                    Log.d(TAG, "checkPhoneValid phone can register");
                    phoneValid = true;
                } else {
                    phoneValid = false;
                    Toast.makeText(Register2Activity.this, "手机号已被使用，请重新输入", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendMsgCode(String phone, int type, String imgCode, String uuid) {
        RegisterApi.getInstance().sendMsgCode(phone, type, imgCode, uuid, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(Register2Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // On 200 the countdown starts and the button is made unclickable and grey until
                // TimeCount.onFinish restores it.
                if (emailResponse.getCode() == 200) {
                    timeCount.start();
                    msgCodeImg.setClickable(false);
                    msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                    msgCodeImg.setTextColor(0xffD4D4D4);
                    msgCodeText.requestFocus();
                } else if (emailResponse.getCode() == 40061) {
                    Toast.makeText(Register2Activity.this, "图片验证码不正确,请重新验证", Toast.LENGTH_SHORT).show();
                    getCodeImage();
                    imgCodeText.setText("");
                    mUuid = "";
                } else if (emailResponse.getCode() == 10006) {
                    Toast.makeText(Register2Activity.this, "手机号码不正确,请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code shows the server's message as it is.
                    Toast.makeText(Register2Activity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkMsgCode(String phone, int type, String msgCode) {
        RegisterApi.getInstance().checkMsgCode(phone, type, msgCode, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(Register2Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // Only 200 moves on to register; any other code shows the server's message and
                // leaves the form for correction.
                if (emailResponse.getCode() == 200) {
                    register();
                } else {
                    Toast.makeText(Register2Activity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    // 短信验证码重发倒计时
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds; for example, 42500 ms left shows 42s.
            msgCodeImg.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            msgCodeImg.setText("重新发送");
            msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
            msgCodeImg.setTextColor(Color.WHITE);
            // Restores the taps that sendMsgCode turned off with setClickable(false).
            msgCodeImg.setClickable(true);
        }
    }

    /**
     * Profile values copied from the intent by getData and sent unchanged by register; cityName is
     * used only for auto-login, while the request's city comes from shared preferences.
     */
    private String cityName;
    private String gradeCode;
    private String userType;
    private String name;
    private String studyNum;
    private String classCode;
    private SchoolResponse.SchoolModel registerSchool;

    private void register() {
        // This check runs before the button is disabled, so an offline attempt leaves next usable.
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.not_network_all), Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled while the request is in flight so it cannot be submitted twice; both onError
        // and onNext enable it again.
        nextBtn.setEnabled(false);

        Map<String, Object> maps = new HashMap<>();
        maps.put("phone", phone);
        try {
            // The password is sent DES-encrypted; if encryption throws, the map has no password
            // entry and the request is still sent.
            maps.put("password", DES.encryptDES(passWordStr, "DESKEY00"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        maps.put("city", SharedPreferencesTools.getSelectCity(getApplicationContext()));

        maps.put("grade", gradeCode);
        maps.put("userType", userType);
        maps.put("name", name);
        maps.put("stuStatus", studyNum);
        // registerSchool must have been passed by the previous screen, since its getters are
        // called directly here.
        maps.put("schoolId", registerSchool.getSchoolId());
        maps.put("school", registerSchool.getSchoolName());
        maps.put("clazz", classCode);
        Gson gson = new Gson();

        RequestBody requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(maps));

        RegisterApi.getInstance().register(requestBody, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                nextBtn.setEnabled(true);
                Toast.makeText(Register2Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                nextBtn.setEnabled(true);
                if (emailResponse.getCode() == 200) {
                    Log.d(TAG, " register success");
                    // The agreement is remembered only after success, which is what checks the box
                    // in advance next time.
                    Spreader.edit().putBoolean("AGREE_REGISTER", true).apply();
                    // The registered screens are closed first, and auto-login then uses the plain
                    // typed password rather than the encrypted one.
                    YyxxApplication.getInstance().exitMainActivity();
                    RegisterAutoLoginPresenter.autoLogin(Register2Activity.this, cityName, phone, passWordStr);
                } else {
                    Toast.makeText(Register2Activity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from touching views after the activity is
        // destroyed.
        timeCount.cancel();

        YyxxApplication.getInstance().removeActivity(this);
    }
}
