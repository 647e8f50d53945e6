/*
 * Runs the first step of password recovery, where the user enters a phone number, a 4-character
 * image captcha and an SMS code. A new captcha image and its uuid load on every resume and
 * whenever the image is tapped. Tapping the SMS button first checks the phone number locally and
 * then asks the server whether it is registered. If it is, the code is sent with the typed captcha
 * and mUuid, and a 60-second countdown blocks repeat taps. Tapping next verifies the SMS code on
 * the server and opens ForgetPwd2Activity with the phone number and code. The steps must run in
 * this order because each one reads fields that an earlier step filled in.
 */
package com.evmevex.ustudy.ui.user.forgetpwd;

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
import com.evmevex.ustudy.api.RegisterApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.register.VerCodeImageResponse;
import com.evmevex.ustudy.utils.StringUtil;

import rx.Subscriber;

/**
 * 忘记密码
 */

public class ForgetPwd1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the request code for ForgetPwd2Activity and also compared against the result code in
     * onActivityResult. ForgetPwd2Activity returns it as its result code on success.
     */
    public static final int RESET_PWD_REQUEST = 1003; //修改密码请求
    /**
     * Passed unchanged to both sendMsgCode and checkMsgCode, so sending and checking the code
     * always use the same category.
     */
    private static final int CHECK_TYPE = 3; //验证码类目，3是修改密码
    public static final String TAG = "ForgetPwd1Activity";

    private EditText phoneNum;
    private EditText imgCodeText;    //图片验证码
    private ImageView imageCode;     //图片
    private EditText msgCodeText;   //短信验证码
    private TextView msgCodeImg;    //短信获取按钮
    private Button nextBtn;        //下一步按钮
    private ImageView goBack;
    private TextView tvTitle;

    private String phoneStr;
    private String imgCodeStr;
    private String msgCodeStr;
    /**
     * Replaced by each successful captcha load, sent with the typed captcha in sendMsgCode, and
     * cleared when the server rejects the captcha.
     */
    private String mUuid;  //图片验证码的

    /**
     * Counts down 60000 ms in 1000 ms ticks and is created once per activity, so every successful
     * send reuses this instance.
     */
    private TimeCount timeCount = new TimeCount(60000, 1000);
    /**
     * Only phoneWatcher writes this flag. It is true only while the text is exactly 11 characters
     * and passes StringUtil.checkPhoneNumber.
     */
    private boolean phoneValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_first);
        initView();
        setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from ForgetPwd2Activity, so mUuid follows
        // the image that was fetched most recently.
        getCodeImage();
    }

    private void initView() {
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        tvTitle = findViewById(com.evmevex.study.R.id.tvTitle);
        phoneNum = findViewById(R.id.phone_num);
        imgCodeText = findViewById(R.id.image_code_text);
        imageCode = findViewById(R.id.img_code);
        msgCodeText = findViewById(R.id.msg_code);
        msgCodeImg = findViewById(R.id.get_msg);
        nextBtn = findViewById(R.id.change_next);
        tvTitle.setText("忘记密码");
    }

    private void setListener() {
        goBack.setOnClickListener(this);
        imageCode.setOnClickListener(this);
        msgCodeImg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        phoneNum.addTextChangedListener(phoneWatcher);
        imgCodeText.addTextChangedListener(imgCodeWatcher);
        msgCodeText.addTextChangedListener(msgCodeWatcher);
        // The SMS button starts disabled, and imgCodeWatcher enables it only once the captcha
        // field holds exactly 4 characters.
        msgCodeImg.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_next:
                // Saved into fields so that checkMsgCode's success callback can forward the values
                // as they were at tap time, even if the user edits them later.
                phoneStr = phoneNum.getText().toString().trim();
                imgCodeStr = imgCodeText.getText().toString().trim(); //图片验证码
                msgCodeStr = msgCodeText.getText().toString().trim();
                // Checks the phone, the captcha and then the SMS code, and only the first empty
                // one gets a toast. The captcha is required here although checkMsgCode does not
                // send it.
                if (StringUtil.isEmpty(phoneStr)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(imgCodeStr)) {
                    Toast.makeText(this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(msgCodeStr)) {
                    Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                } else {
                    checkMsgCode(phoneStr, CHECK_TYPE, msgCodeStr); //验证码校验
                }
                break;
            case R.id.get_msg:
                phoneStr = phoneNum.getText().toString().trim();
                // Saved so that checkPhoneValid's callback can pass the captcha text on to
                // sendMsgCode.
                imgCodeStr = imgCodeText.getText().toString().trim();
                //判断手机号是否注册
                if (!phoneValid) {
                    Toast.makeText(this, "手机号不正确或已被使用，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkPhoneValid(phoneStr);
                break;
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.img_code:  //刷新图片验证码
                getCodeImage();
                break;
            default:
                break;
        }
    }

    private TextWatcher phoneWatcher = new TextWatcher() { //手机号验证
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            // Only an exact length of 11 is validated. For example, 10 or 12 characters clear the
            // flag silently, while 11 characters that fail the format check also show a toast.
            if (s.length() == 11) {
                if (!StringUtil.checkPhoneNumber(s.toString())) {
                    phoneValid = false;
                    Toast.makeText(ForgetPwd1Activity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    phoneValid = true;
                }
            } else {
                phoneValid = false;
            }
        }

    };

    private TextWatcher imgCodeWatcher = new TextWatcher() { //图片验证码输入满4位时启用短信获取按钮
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            // The length must be exactly 4: 3 or 5 characters disable the button again. This
            // watcher switches enabled and the colours, while the countdown switches clickable, so
            // editing the captcha during a countdown changes the look but does not allow a tap.
            if (s.length() == 4) {
                msgCodeImg.setEnabled(true);
                msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
                msgCodeImg.setTextColor(0xffffffff);
            } else {
                msgCodeImg.setEnabled(false);
                msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                msgCodeImg.setTextColor(0xffd4d4d4);
            }
        }
    };

    private TextWatcher msgCodeWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Fetches a captcha image and its uuid. After a failure or an empty bitmap the refresh icon is
     * shown, and tapping it calls this method again. An error leaves mUuid unchanged.
     */
    private void getCodeImage() {
        RegisterApi.getInstance().loadVerCode(new Subscriber<VerCodeImageResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                imageCode.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));
            }

            @Override
            public void onNext(VerCodeImageResponse codeImage) {
                // The uuid is stored even when no bitmap arrives.
                mUuid = codeImage.uuid();
                if (codeImage.bitmap != null) {//不为空时才设置图片,为空时显示刷新图标
                    imageCode.setImageBitmap(codeImage.bitmap);
                } else {
                    imageCode.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));
                }
            }
        });
    }

    /**
     * The first of two chained requests. Only response code 40076 continues to sendMsgCode, every
     * other code ends with a toast, and a network error also only shows a toast.
     */
    private void checkPhoneValid(String phone) {
        RegisterApi.getInstance().validate(phone, 1, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(ForgetPwd1Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                //  code==200:该手机没注册
                if (emailResponse.getCode() == 200) {
                    Log.d(TAG, "forget password check phone Valid ");
                    Toast.makeText(ForgetPwd1Activity.this, "手机号尚未注册", Toast.LENGTH_SHORT).show();
                }  //code==40076:该手机号已经注册，手机号可以使用    发送短信
                else if (emailResponse.getCode() == 40076) {
                    // Reads mUuid when the response arrives rather than when the button was
                    // tapped, so a captcha reload in between sends the newer uuid.
                    sendMsgCode(phone, CHECK_TYPE, imgCodeStr, mUuid);
                } else {     //其他情况下，需要操作者重新进行手机号的输入
                    Toast.makeText(ForgetPwd1Activity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requests the SMS code. A 200 response starts the countdown, 40061 makes the user redo the
     * captcha, 10006 reports a bad number, and any other code shows the server's message.
     */
    private void sendMsgCode(String phone, int type, String pic_code, String uuid) {
        RegisterApi.getInstance().sendMsgCode(phone, type, pic_code, uuid, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "sendMsgCode onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "sendMsgCode onError" + e);
                Toast.makeText(ForgetPwd1Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                if (emailResponse.getCode() == 200) {
                    timeCount.start();
                    // Uses clickable instead of enabled, so only TimeCount.onFinish makes the
                    // button tappable again, 60 seconds later.
                    msgCodeImg.setClickable(false);
                    msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                    msgCodeImg.setTextColor(0xffd4d4d4);
                    msgCodeText.requestFocus();
                } else if (emailResponse.getCode() == 40061) {
                    Toast.makeText(ForgetPwd1Activity.this, "图片验证码不正确,请重新验证", Toast.LENGTH_SHORT).show();
                    getCodeImage();  //重新加载图片
                    // Setting empty text fires imgCodeWatcher with length 0, which disables the
                    // SMS button until 4 new characters are typed.
                    imgCodeText.setText("");
                    // Cleared so the rejected image's uuid is not reused, and a successful reload
                    // sets it again.
                    mUuid = "";
                } else if (emailResponse.getCode() == 10006) {
                    Toast.makeText(ForgetPwd1Activity.this, "手机号码不正确,请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetPwd1Activity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //做短信验证码校验
    private void checkMsgCode(String phone, int type, String code) {
        // Only a 200 response moves on to the next screen. The request carries the phone number,
        // the category and the code, but not the captcha.
        RegisterApi.getInstance().checkMsgCode(phone, type, code, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "checkMsgCode onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "checkMsgCode onError" + e);
                Toast.makeText(ForgetPwd1Activity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                if (emailResponse.getCode() == 200) {
                    //下一步
                    Intent intent2 = new Intent();
                    intent2.setClass(ForgetPwd1Activity.this, ForgetPwd2Activity.class);
                    // These extra keys must match the ones ForgetPwd2Activity.initView reads.
                    intent2.putExtra("phone", phoneStr);
                    intent2.putExtra("msgCode", msgCodeStr);
                    startActivityForResult(intent2, RESET_PWD_REQUEST);
                } else {
                    Toast.makeText(ForgetPwd1Activity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESET_PWD_REQUEST){
            finish();
        }
    }

    /**
     * 计时器，获取短信验证码时需要
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 59400 ms shows "重新发送(59s)".
            msgCodeImg.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // Restores the active colours and the clickability that sendMsgCode removed, so a new
            // code can be requested.
            msgCodeImg.setText("重新发送");
            msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
            msgCodeImg.setTextColor(0xffffffff);
            msgCodeImg.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that later ticks do not update a destroyed screen's button.
        timeCount.cancel();
    }
}
