/*
 * Lets a signed-in user bind a new phone number in three checked steps. An image captcha is loaded
 * on each resume and its id is kept in mUuid. Typing a 4-character captcha enables the SMS button,
 * which sends the new number, captcha and mUuid and starts a 60-second countdown. Pressing next
 * first checks the SMS code and, only if the server accepts it, submits the number change. After
 * that change succeeds, AppUtil.loginOut is called. newPhoneNum, mUuid and the countdown are
 * shared between these callbacks, so the SMS step must happen before next is pressed.
 */
package com.evmevex.ustudy.ui.user.changeuserInfo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.RegisterApi;
import com.evmevex.ustudy.api.UserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.register.VerCodeImageResponse;
import com.evmevex.ustudy.utils.AppUtil;
import com.evmevex.ustudy.utils.StringUtil;

import rx.Subscriber;

/**
 * @Description:用户修改手机号码
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ChangePhone1Activity";
    private RelativeLayout rlTitle;
    private TextView tvCurrentPhone;
    private RelativeLayout goBack;
    private TextView tvTitle;
    private TextView phoneNum;
    private EditText imgCodeText;//图片验证码
    private ImageView imageCode;
    private EditText msgCodeText;//短信验证码
    private TextView msgCodeImg;
    private Button nextBtn;
    /**
     * Holds the number read from UserInfo under "tel" in onResume and is used only for the
     * "current number" label.
     */
    private String phoneStr;
    private String imgCodeStr;
    private String msgCodeStr;
    /**
     * Replaced by each captcha load and emptied after a 40061 response; it travels with the typed
     * captcha in sendMsgCode.
     */
    private String mUuid;//图形验证码返回的校验ID
    /**
     * Captured only when the SMS button is tapped; checkMsgCode and changePhoneNum both reuse this
     * value rather than re-reading the field.
     */
    private String newPhoneNum;
    /**
     * A single 60000 ms timer ticking every 1000 ms, created with the activity and cancelled in
     * onDestroy.
     */
    private TimeCount timeCount = new TimeCount(60 * 1000, 1000);//60s倒计时

    /**
     * Passed as the type to both sendMsgCode and checkMsgCode, so the send and check requests
     * always carry the same value.
     */
    private final static int CHECK_TYPE = 4;

    private TextWatcher imgCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any other length, such as 0, 3 or 5 characters, disables and greys the SMS button
            // again.
            if (s.length() == 4) {//输入四位数的图形验证码，获取短信验证码按钮才能点击
                msgCodeImg.setEnabled(true);
                msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
                msgCodeImg.setTextColor(Color.WHITE);
            } else {
                msgCodeImg.setEnabled(false);
                msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                msgCodeImg.setTextColor(0xffd4d4d4);
            }
        }
    };

    private TextWatcher msgCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_change_phone);
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new image and mUuid are fetched every time the screen resumes, so a captcha typed
        // before leaving must be typed again.
        getCodeImage();
        // An empty default leaves only the label text when no number is stored.
        phoneStr = UserInfo.getUserInfo(this, "tel", "");
        tvCurrentPhone.setText("当前绑定手机号：" + phoneStr);
    }

    private void initView() {
        rlTitle = findViewById(com.evmevex.study.R.id.rlTitle);
        tvCurrentPhone = findViewById(R.id.tvCurrentPhone);
        BarUtils.addMarginTopEqualStatusBarHeight(rlTitle);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        tvTitle = findViewById(com.evmevex.study.R.id.tvTitle);
        phoneNum = findViewById(R.id.phone_num);
        imgCodeText = findViewById(R.id.image_code_text);
        imageCode = findViewById(R.id.img_code);
        msgCodeText = findViewById(R.id.msg_code);
        msgCodeImg = findViewById(R.id.get_msg);
        nextBtn = findViewById(R.id.change_next);
        tvTitle.setText("设置手机号");
    }

    private void setListener() {
        goBack.setOnClickListener(this);
        imageCode.setOnClickListener(this);
        msgCodeImg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        imgCodeText.addTextChangedListener(imgCodeWatcher);
        msgCodeText.addTextChangedListener(msgCodeWatcher);
        // The button stays disabled until imgCodeWatcher sees exactly 4 characters.
        msgCodeImg.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_next:
                imgCodeStr = imgCodeText.getText().toString().trim();
                msgCodeStr = msgCodeText.getText().toString().trim();
                // The image code must be non-empty here, but only newPhoneNum and the SMS code are
                // sent for checking.
                if (StringUtil.isEmpty(imgCodeStr)) {
                    Toast.makeText(ChangePhoneActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtil.isEmpty(msgCodeStr)) {
                    Toast.makeText(ChangePhoneActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // If the phone field was edited after the SMS was sent, the number from the
                    // last SMS tap is still the one checked and changed.
                    checkMsgCode(newPhoneNum, CHECK_TYPE, msgCodeStr);
                }
                break;
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.img_code://刷新图形验证码
                getCodeImage();
                break;
            case R.id.get_msg://获取短信验证码
                // No format check is done locally; a bad number or captcha comes back as a non-200
                // code and its message is toasted.
                newPhoneNum = phoneNum.getText().toString().trim();
                imgCodeStr = imgCodeText.getText().toString().trim();
                sendMsgCode(newPhoneNum, CHECK_TYPE, imgCodeStr, mUuid);
                break;
        }
    }

    /**
     * 加载图形验证码
     */
    private void getCodeImage() {
        RegisterApi.getInstance().loadVerCode(new Subscriber<VerCodeImageResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Showing the refresh icon gives the user an image to tap, which calls
                // getCodeImage again.
                imageCode.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));
            }

            @Override
            public void onNext(VerCodeImageResponse response) {
                // The id is stored before the bitmap check, so a response without an image still
                // updates mUuid.
                mUuid = response.uuid();
                if (response.bitmap != null) {
                    imageCode.setImageBitmap(response.bitmap);
                } else {
                    imageCode.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));
                }
            }
        });
    }

    /**
     * 发送短信验证码
     *
     * @param mobile
     * @param type
     * @param captcha
     * @param uuid
     */
    private void sendMsgCode(String mobile, int type, String captcha, String uuid) {
        RegisterApi.getInstance().sendMsgCode(mobile, type, captcha, uuid, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ChangePhoneActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // On success the button is made unclickable with setClickable, not setEnabled, and
                // TimeCount.onFinish makes it clickable again.
                if (emailResponse.getCode() == 200) {
                    timeCount.start();//开始倒计时
                    msgCodeImg.setClickable(false);
                    msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                    msgCodeImg.setTextColor(0xffd4d4d4);
                    msgCodeText.requestFocus();
                } else if (emailResponse.getCode() == 40061) {
                    Toast.makeText(ChangePhoneActivity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    getCodeImage();//刷新图片验证码
                    imgCodeText.setText("");
                    mUuid = "";
                } else {
                    Toast.makeText(ChangePhoneActivity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 验证短信验证码
     *
     * @param phoneNum
     * @param type
     * @param smsCode
     */
    private void checkMsgCode(String phoneNum, int type, String smsCode) {
        RegisterApi.getInstance().checkMsgCode(phoneNum, type, smsCode, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ChangePhoneActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // Only code 200 leads on to changePhoneNum, so the number is changed only after
                // the SMS code is accepted.
                if (emailResponse.getCode() == 200) {
                    changePhoneNum();
                } else {
                    Toast.makeText(ChangePhoneActivity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 用户修改手机号
     */
    private void changePhoneNum() {
        UserApi.getInstance().changePhone(this, newPhoneNum, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "changePhoneNum onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "changePhoneNum onError" + e);
                Toast.makeText(ChangePhoneActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // On 200 the success toast is shown and AppUtil.loginOut is called; any other code
                // only toasts the server message.
                if (emailResponse.getCode() == 200) {
                    Toast.makeText(ChangePhoneActivity.this, "修改手机号成功", Toast.LENGTH_SHORT).show();
                    //退出登录
                    AppUtil.loginOut(ChangePhoneActivity.this);
                } else {
                    Toast.makeText(ChangePhoneActivity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick/onFinish calls from reaching this activity's views after
        // it is destroyed.
        timeCount.cancel();
    }


    /***
     * 验证码点击后倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so a tick at 59400 ms shows "重新发送(59s)".
            msgCodeImg.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // Restores the text, colours and clickability that sendMsgCode changed when the
            // countdown started.
            msgCodeImg.setText("重新发送");
            msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
            msgCodeImg.setTextColor(Color.WHITE);
            msgCodeImg.setClickable(true);
        }
    }
}
