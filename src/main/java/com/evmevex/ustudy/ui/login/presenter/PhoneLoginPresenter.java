/*
 * Logs in with a phone number and SMS code through LoginApi. On code 200 it saves the login token,
 * id and user info, then tells the caller whether the user is an existing one. A network failure,
 * a non-200 code, or an exception thrown while starting the request each end in onLoginError.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.model.login.LoginInfo;
import com.evmevex.ustudy.model.login.UserInfo;

import rx.Subscriber;

/**
 * <p>Title: 手机验证码方式登录交互类</p>
 */

public class PhoneLoginPresenter {

    public interface OnLoginCallback {
        void onLoginSuccess(boolean isOldUser);

        void onLoginError();
    }

    private String TAG = "JiangsuLoginPresenter";
    /**
     * Used for the toasts and for the application context when user info is saved.
     */
    private Activity mActivity;

    public PhoneLoginPresenter(Activity activity) {
        mActivity = activity;
    }

    public void login(String loginName, String smsCode, final OnLoginCallback listener) {
        try {
            LoginApi.getInstance().loginByPhone(loginName, smsCode, new Subscriber<LoginInfo>() {
                @Override
                public void onCompleted() {
                    Log.d(TAG, "login onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG, "login onError" + e);
                    Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                    if (listener != null) {
                        listener.onLoginError();
                    }
                }

                @Override
                public void onNext(LoginInfo loginInfo) {
                    // Any other code shows the server's message as a toast before reporting the
                    // error.
                    if (loginInfo.getCode() == 200) {
                        UserInfo user = loginInfo.getUser();
                        Log.i(TAG, "结果：" + user.toString());

                        //登陆账户之后，保存 Token，id信息
                        SPUtils.getInstance().put("LOGIN_TOKEN", user.getLoginToken());
                        SPUtils.getInstance().put("ID", user.getId());
                        user.spUserInfo(mActivity.getApplicationContext(), user);

                        //判断登陆用户是否为新用户
                        if (null != listener) {
                            // The flag is negated: a user with newVersionUser true is reported as
                            // isOldUser false.
                            listener.onLoginSuccess(!loginInfo.getUser().newVersionUser);
                        }
                    } else {
                        Toast.makeText(mActivity, loginInfo.getMsg(), Toast.LENGTH_LONG).show();
                        if (listener != null) {
                            listener.onLoginError();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously by loginByPhone reach here; failures during the
            // request arrive in onError.
            if (listener != null) {
                listener.onLoginError();
            }
        }
    }
}
