package com.evmevex.ustudy.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.cache.AutoLogin;
import com.evmevex.ustudy.model.login.UserInfo;

public class AppUtil {

    /**
     * Logs out and forgets the saved password (the account or its password changed), then goes
     * back to the login screen.
     */
    public static void loginOut(Context context) {
        UserInfo.setUserInfo(context, "passWord", "");
        loginOutOnly(context);
    }

    /**
     * Drops the session the login stored and goes back to the login screen, closing every other
     * screen. The next login is not done automatically.
     */
    public static void loginOutOnly(Context context) {
        SPUtils.getInstance().remove("LOGIN_TOKEN");
        SPUtils.getInstance().remove("ID");
        UserInfo.setUserInfo(context, "loginToken", "");
        AutoLogin.writeAutoLoginTodo(false);
        Intent intent = new Intent();
        intent.setClassName(context, "com.evmevex.ustudy.ui.login.activtity.LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
