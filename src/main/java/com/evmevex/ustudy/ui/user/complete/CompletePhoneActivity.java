/*
 * Collects a new phone number, confirms it by SMS, then hands it back by broadcast. Typing an
 * 11-character number runs a format check and then a server check that sets phoneValid. Typing a
 * 4-character picture code enables the send button, and the send call carries the number,
 * CHECK_TYPE, the picture code and the uuid of the last loaded picture. A 200 reply starts a
 * 60-second TimeCount that blocks resending. Next checks that all three fields are filled,
 * verifies the SMS code with the server and, on 200, broadcasts the number and closes the screen.
 */
package com.evmevex.ustudy.ui.user.complete;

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

public class CompletePhoneActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "CompletePhoneActivity";

    private ImageView goBack;
    private TextView tvTitle;
    private EditText phoneNum;
    private EditText imgCodeText;
    private EditText msgCodeText;
    private TextView msgCodeImg;
    private ImageView imageCode;
    private Button nextBtn;

    private String phoneStr;
    private String imgCodeStr;
    private String msgCodeStr;

    /**
     * Sent with both the SMS-code send and the SMS-code check.
     */
    private static final int CHECK_TYPE = 2;
    /**
     * Runs 60000 ms in 1000 ms steps, so onTick fires about once a second for a minute; the same
     * instance is restarted on each successful send.
     */
    private TimeCount timeCount = new TimeCount(60000, 1000);
    /**
     * Set true only by the server reply in checkPhoneValid, and cleared on every edit of the number.
     * It starts false, so the SMS code cannot be requested until that reply returns 200.
     */
    private boolean phoneValid = false;

    /**
     * Uuid of the picture code now on screen; each getCodeImage reply replaces it, and sendMsgCode
     * sends it with the typed picture code.
     */
    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_phone);

        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading the picture here rather than in onCreate fetches a fresh picture and uuid each
        // time the screen returns to the foreground.
        getCodeImage();
    }

    private void initView(){
        // These two ids come from com.evmevex.study.R, not the app's own R. The goBack case in
        // onClick must use the same class.
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        tvTitle = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);

        phoneNum = (EditText) findViewById(R.id.phone_num);
        imgCodeText = (EditText) findViewById(R.id.image_code_text);
        imageCode = (ImageView) findViewById(R.id.img_code);
        msgCodeText = (EditText) findViewById(R.id.msg_code);
        msgCodeImg = (TextView) findViewById(R.id.get_msg);
        nextBtn = (Button) findViewById(R.id.change_next);

        tvTitle.setText("添加手机号");
    }

    private void setListener(){
        goBack.setOnClickListener(this);
        imageCode.setOnClickListener(this);
        msgCodeImg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        phoneNum.addTextChangedListener(phoneWatcher);
        imgCodeText.addTextChangedListener(imgCodeWatcher);
        msgCodeText.addTextChangedListener(msgCodeWatcher);

        // The send button starts disabled; only imgCodeWatcher enables it, once the picture code
        // has exactly 4 characters.
        msgCodeImg.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.img_code:
                getCodeImage();
                break;
            case R.id.get_msg:
                phoneStr = phoneNum.getText().toString().trim();
                imgCodeStr = imgCodeText.getText().toString().trim();
                // This one toast covers a number the server rejected, a reply still pending, a bad
                // format caught by checkPhoneValid, and a number shorter than 11 characters that
                // was never checked.
                if(!phoneValid){
                    Toast.makeText(CompletePhoneActivity.this,"手机号不正确或已被使用，请重新输入",Toast.LENGTH_SHORT).show();
                    break;
                }
                sendMsgCode(phoneStr,CHECK_TYPE,imgCodeStr,mUuid);
                break;
            case R.id.change_next:
                phoneStr = phoneNum.getText().toString().trim();
                imgCodeStr = imgCodeText.getText().toString().trim();
                msgCodeStr = msgCodeText.getText().toString().trim();
                // The fields are checked in order and only the first empty one is reported; the
                // picture code is checked for presence here but is not sent with the SMS check.
                if(StringUtil.isEmpty(phoneStr)){
                    Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isEmpty(imgCodeStr)){
                    Toast.makeText(this,"请输入图片验证码",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isEmpty(msgCodeStr)){
                    Toast.makeText(this,"请输入短信验证码",Toast.LENGTH_SHORT).show();
                    break;
                }

                checkMsgCode(phoneStr,CHECK_TYPE,msgCodeStr);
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
                // On a network failure the picture becomes a refresh icon, and tapping it calls
                // getCodeImage again through onClick.
                imageCode.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));
            }

            @Override
            public void onNext(VerCodeImageResponse verCodeImageResponse) {
                // mUuid is taken even when the bitmap is missing, so the stored uuid always
                // follows the latest reply.
                mUuid = verCodeImageResponse.uuid();
                if (verCodeImageResponse.bitmap != null) {
                    imageCode.setImageBitmap(verCodeImageResponse.bitmap);
                } else {
                    imageCode.setImageDrawable(getResources().getDrawable(R.drawable.refresh_icon));
                }
            }
        });
    }

    private void checkPhoneValid(final String phone) {
        // A bad format stops here without a request, so phoneValid stays false from the watcher's
        // reset.
        if (!StringUtil.checkPhoneNumber(phone)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        RegisterApi.getInstance().validate(phone, 1, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "checkPhoneValid onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "checkPhoneValid onError" + e);
                Toast.makeText(CompletePhoneActivity.this,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // Only code 200 sets the flag; any other code clears it and shows the server's
                // message, and a network error leaves it at the false the watcher set.
                if(emailResponse.getCode() == 200){
                    Log.d(TAG, "checkPhoneValid phone can change");
                    phoneValid = true;
                }else {
                    phoneValid = false;
                    Toast.makeText(CompletePhoneActivity.this,emailResponse.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendMsgCode(String phone, int type, String code, String uuid) {
        RegisterApi.getInstance().sendMsgCode(phone, type, code, uuid, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "sendMsgCode onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "sendMsgCode onError" + e);
                Toast.makeText(CompletePhoneActivity.this,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                if (emailResponse.getCode() == 200) {
                    // Starting the timer and making the view unclickable stops repeat sends until
                    // TimeCount.onFinish restores it; focus moves to the SMS field for the next
                    // entry.
                    timeCount.start();
                    msgCodeImg.setClickable(false);
                    msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                    msgCodeImg.setTextColor(0xFFD4D4D4);
                    msgCodeText.requestFocus();
                }else if (emailResponse.getCode() == 40061) {
                    Toast.makeText(CompletePhoneActivity.this,emailResponse.getMsg(),Toast.LENGTH_SHORT).show();
                    getCodeImage();
                    imgCodeText.setText("");
                    mUuid = "";
                }else{
                    Toast.makeText(CompletePhoneActivity.this,emailResponse.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkMsgCode(String phone,int type, String code){
        RegisterApi.getInstance().checkMsgCode(phone,type,code, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "checkMsgCode onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "checkMsgCode onError" + e);
                Toast.makeText(CompletePhoneActivity.this,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // Only a 200 reply moves on to changePhoneNum; any other code shows the server's
                // message and keeps the screen open.
                if(emailResponse.getCode() == 200){
                    changePhoneNum();
                }else {
                    Toast.makeText(CompletePhoneActivity.this, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void changePhoneNum(){
        // setPackage limits delivery to receivers in this app; the number goes under "tel" and
        // comes from phoneStr as captured on the last Next click.
        Intent intent = new Intent("COMPLETE_USER_INFO");
        intent.setPackage(getPackageName());
        intent.putExtra("tel",phoneStr);
        sendBroadcast(intent);
        finish();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            msgCodeImg.setText("重新发送");
            msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
            msgCodeImg.setTextColor(0xFFFFFFFF);
            msgCodeImg.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, so 59400 ms left shows "重新发送(59s)"; onFinish then
            // replaces the text.
            msgCodeImg.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit clears phoneValid. Only an exact length of 11 triggers the check, and each
            // well-formed 11-digit number sends another request.
            phoneValid = false;
            // For example, typing a number digit by digit checks only when the 11th digit lands,
            // and a 12th digit clears the flag without a new check.
            if (s.length() == 11) {
                checkPhoneValid(s.toString());
            }
        }
    };

    private TextWatcher imgCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the length is checked, not the characters, so a 3- or 5-character entry
            // disables and greys the button again.
            if (s.length() == 4) {
                msgCodeImg.setEnabled(true);
                msgCodeImg.setBackgroundResource(R.drawable.register_bt_bg);
                msgCodeImg.setTextColor(0xFFFFFFFF);
            } else {
                msgCodeImg.setEnabled(false);
                msgCodeImg.setBackgroundResource(R.drawable.login_bt_un_bg);
                msgCodeImg.setTextColor(0xFFD4D4D4);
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending onTick and onFinish callbacks, so they no longer update
        // msgCodeImg after the activity is destroyed.
        timeCount.cancel();
    }
}
