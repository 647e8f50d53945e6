/*
 * Carries a fresh registration into the login screen. autoLogin packs the city, phone and password
 * into extras and opens LocalLoginActivity. initDataAfterRegisterSuccessful reads the same extras
 * back on the login side.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evmevex.ustudy.ui.login.activtity.LocalLoginActivity;

/**
 * <p>Title:处理注册后自动登录的交互类</p>
 */

public class RegisterAutoLoginPresenter {

    /**
     * 注册成功之后自动登陆
     *
     * @param cityName 选择的城市
     * @param phone    注册的手机号
     * @param passWord 注册的密码
     */
    public static void autoLogin(Activity activity, String cityName, String phone, String passWord) {
        Intent intent = new Intent();
        intent.setClass(activity, LocalLoginActivity.class);
        //注册成功之后携带的数据信息
        intent.putExtra("registerSuccess", true);
        intent.putExtra("registerCity", cityName);
        intent.putExtra("registerPhone", phone);
        intent.putExtra("registerPwd", passWord);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LocalLoginActivity instead
        // of stacking a second one, and finish closes the registration screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 注册成功之后初始化数据
     *
     * @param intent   携带的数据
     */
    public static boolean initDataAfterRegisterSuccessful(Intent intent, TextView cityView, EditText etPhone, EditText etPwd) {
        //判断城市的显示同时登陆
        boolean isRegisterSuccessful = intent.getBooleanExtra("registerSuccess", false);
        // Without the flag, the views are left untouched and false is returned, so the caller can
        // tell a normal launch from one that follows registration.
        if (isRegisterSuccessful) {
            String registerCity = intent.getStringExtra("registerCity");
            String phone = intent.getStringExtra("registerPhone");
            String showPassword = intent.getStringExtra("registerPwd");
            cityView.setText(registerCity);
            etPhone.setText(phone);
            etPwd.setText(showPassword);
        }
        return isRegisterSuccessful;
    }
}
