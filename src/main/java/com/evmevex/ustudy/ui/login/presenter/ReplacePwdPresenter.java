/*
 * Runs a password-reset dialog. It inflates the dialog, wires its buttons, and chains network
 * calls through RegisterApi and UserApi using rx Subscribers. Showing the dialog loads an image
 * captcha and keeps its uuid in mUuid. Requesting an SMS code first validates the phone, then
 * sends the captcha text and uuid. Confirming checks the fields locally and calls resetPwd. The
 * view fields are set only in showReplacePwdDialog, so every other method relies on it having run
 * first.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.RegisterApi;
import com.evmevex.ustudy.api.UserApi;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.register.VerCodeImageResponse;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import rx.Subscriber;

public class ReplacePwdPresenter {

    public static final String TAG = "ReplacePwdPresenter";

    private Dialog mDialog;
    private ImageView mIvImgCode;
    private EditText mEtImgCode;
    private TextView mBtnGetMsgCode;
    private EditText mEtPhone;
    private EditText mEtMsgCode;
    private EditText mEtPwd1;
    private EditText mEtPwd2;
    /**
     * Uuid of the last captcha response, sent with the SMS request; it is reset to empty when the
     * server rejects the captcha (40061).
     */
    private String mUuid;
    private Activity mActivity;
    /**
     * Passed as the type argument of sendMsgCode by checkPhoneValid.
     */
    private static final int CODE_TYPE = 3;
    /**
     * One timer is reused for each send: 60000 ms total, ticking every 1000 ms, so onTick shows
     * whole seconds left, e.g. 45000 / 1000 → "45s".
     */
    private TimeCount timeCount = new TimeCount(60000, 1000);

    public ReplacePwdPresenter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Each call builds a new Dialog and reassigns every view field, so callbacks from an earlier
     * request act on the latest dialog's views.
     */
    public void showReplacePwdDialog() {
        mDialog = new Dialog(mActivity, R.style.dialog);
        View view = View.inflate(mActivity, R.layout.dialog_replace_pwd, null);
        mDialog.setContentView(view);
        mEtPhone = mDialog.findViewById(R.id.et_phone);
        mEtImgCode = mDialog.findViewById(R.id.et_img_code);
        mIvImgCode = mDialog.findViewById(R.id.iv_img_code);
        mEtMsgCode = mDialog.findViewById(R.id.et_msg_code);
        mBtnGetMsgCode = mDialog.findViewById(R.id.btn_get_msg_code);
        mEtPwd1 = mDialog.findViewById(R.id.et_pwd1);
        mEtPwd2 = mDialog.findViewById(R.id.et_pwd2);

        mIvImgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImgCodeImage();
            }
        });
        mBtnGetMsgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkWhenGetMsgCode();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWhenReplace();

            }
        });
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        // The captcha is requested after the views are bound, because its callbacks write to
        // mIvImgCode.
        getImgCodeImage();
    }

    /**
     * 发起请求获取图片验证码
     */
    private void getImgCodeImage() {
        // A failed request and a missing bitmap both show the refresh icon; tapping the image view
        // calls this method again to retry.
        RegisterApi.getInstance().loadVerCode(new Subscriber<VerCodeImageResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mIvImgCode.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.refresh_icon));
            }

            @Override
            public void onNext(VerCodeImageResponse bitmapResponse) {
                // The uuid is stored even when the bitmap is null, so it can later be sent with a
                // captcha the user never saw.
                mUuid = bitmapResponse.uuid();
                if (bitmapResponse.bitmap != null) {
                    mIvImgCode.setImageBitmap(bitmapResponse.bitmap);
                } else {
                    mIvImgCode.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.refresh_icon));
                }
            }
        });
    }

    /**
     * 获取手机验证码之前的判断
     */
    private void checkWhenGetMsgCode() {
        // Drops the tap when CommonTools.isFastClick1000 returns true, so repeated taps don't
        // start duplicate requests.
        if(CommonTools.isFastClick1000()){
            return;
        }
        // The phone is taken as typed, while the captcha text is trimmed.
        String phoneNumber = mEtPhone.getText().toString();
        String imgCode = mEtImgCode.getText().toString().trim();
        if (StringUtil.isEmpty(phoneNumber)) {
            Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtil.checkPhoneNumber(phoneNumber)) {
            Toast.makeText(mActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(imgCode)) {
            Toast.makeText(mActivity, "请输入图形验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The network is reached only after all three local checks pass; checkPhoneValid then
        // decides whether an SMS is sent.
        checkPhoneValid(phoneNumber, imgCode);
    }

    /**
     * 确定重置之前的一系列检查
     */
    private void checkWhenReplace() {
        // Same early return as checkWhenGetMsgCode, so repeated taps don't send duplicate reset
        // requests.
        if(CommonTools.isFastClick1000()){
            return;
        }
        String phoneNumber = mEtPhone.getText().toString();
        String msgCode = mEtMsgCode.getText().toString();
        String pwd1 = mEtPwd1.getText().toString();
        String pwd2 = mEtPwd2.getText().toString();
        if (StringUtil.isEmpty(phoneNumber)) {
            Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtil.checkPhoneNumber(phoneNumber)) {
            Toast.makeText(mActivity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(msgCode)) {
            Toast.makeText(mActivity, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Passwords are checked with TextUtils and are not trimmed, so spaces count as content.
        if (TextUtils.isEmpty(pwd1)) {
            Toast.makeText(mActivity, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            Toast.makeText(mActivity, "请再次输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equality is checked before format, so a mismatch is reported even when both entries are
        // also malformed.
        if (!pwd1.equals(pwd2)) {
            Toast.makeText(mActivity, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtil.checkPassword(pwd1)) {
            Toast.makeText(mActivity, "新密码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Argument order is password, phone, SMS code, matching replacePwd's parameters.
        replacePwd(pwd1,phoneNumber,msgCode);

    }

    /**
     * 检查手机号是否已注册，已注册则获取短信验证码
     * @param phoneNumber
     */
    private void checkPhoneValid(final String phoneNumber, final String imgCode) {
        // Here the codes read in reverse of a register check: 200 stops with "not registered", and
        // only 40076 goes on to sendMsgCode with the phone, captcha text and current mUuid.
        RegisterApi.getInstance().validate(phoneNumber, 1, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse validResponse) {
                if (validResponse.getCode() == 200) {
                    Log.d(TAG, "forget password check phone Valid ");
                    Toast.makeText(mActivity, "手机号尚未注册", Toast.LENGTH_SHORT).show();
                } else if (validResponse.getCode() == 40076) {
                    //可能需要判断若已经获取了验证码，且为获取的手机号一致，则不在重新获取验证码
                    sendMsgCode(phoneNumber,CODE_TYPE,imgCode,mUuid);

                } else {
                    // Any other code shows the server's own message.
                    Toast.makeText(mActivity, validResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 获取短信
     * @param phoneNumber
     */
    private void sendMsgCode(final String phoneNumber, int type, String imgCode, String uuid) {
        // 200 starts the countdown and disables the button; 40061 reloads the captcha and clears
        // its input and uuid; 10006 reports a bad phone; anything else shows the server message.
        RegisterApi.getInstance().sendMsgCode(phoneNumber, type, imgCode, uuid, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "sendMsgCode onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "sendMsgCode onError" + e);
                Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                if (emailResponse.getCode() == 200) {
                    //验证码获取成功
                    timeCount.start();
                    // The button stays unclickable from here until TimeCount.onFinish, and onTick
                    // sets it again on each tick.
                    mBtnGetMsgCode.setClickable(false);
                    mBtnGetMsgCode.setBackgroundResource(R.drawable.login_bt_un_bg);
                    // Grey text pairs with the disabled background; onFinish restores white.
                    mBtnGetMsgCode.setTextColor(0xffd4d4d4);
                    mEtMsgCode.requestFocus();

                } else if (emailResponse.getCode() == 40061) {
                    //图片验证码输入错误
                    Toast.makeText(mActivity, "图片验证码不正确,请重新验证", Toast.LENGTH_SHORT).show();
                    // A fresh captcha is requested before mUuid is cleared; its onNext sets mUuid
                    // again when the response arrives.
                    getImgCodeImage();
                    mEtImgCode.setText("");
                    mUuid = "";
                } else if (emailResponse.getCode() == 10006) {
                    //手机号码不正确
                    Toast.makeText(mActivity, "手机号码不正确,请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 发起请求修改密码，传递新密码，手机号，短信验证码
     */
    private void replacePwd(String pwd, String phoneNumber, String verCode) {
        // The catch covers only exceptions thrown while starting resetPwd; failures of the request
        // itself arrive in onError.
        try {
            UserApi.getInstance().resetPwd(pwd, phoneNumber, verCode, new Subscriber<EmailResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                    e.printStackTrace();
                    Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(EmailResponse emailResponse) {
                    if (emailResponse.getCode() == 200) {
                        //修改成功
                        Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show();
                        // The dialog closes only on success, so on failure the user keeps the
                        // entered fields and can correct them.
                        mDialog.dismiss();
                    } else {
                        //修改失败
                        Toast.makeText(mActivity, emailResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class so the countdown can update mBtnGetMsgCode directly; it is started only by a
     * successful sendMsgCode.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the button's text, background, white text and clickability after the 60
            // seconds end.
            mBtnGetMsgCode.setText("获取验证码");
            mBtnGetMsgCode.setBackgroundResource(R.drawable.register_bt_bg);
            mBtnGetMsgCode.setTextColor(0xffffffff);
            mBtnGetMsgCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Re-disabling on every tick keeps the button locked for the whole countdown.
            mBtnGetMsgCode.setClickable(false);
            mBtnGetMsgCode.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
