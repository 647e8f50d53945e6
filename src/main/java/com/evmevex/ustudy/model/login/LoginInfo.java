package com.evmevex.ustudy.model.login;

/**
 * Answer of the phone, Kunshan and TY logins: code, msg and the user.
 */
public class LoginInfo {
    private int code;
    private String msg;
    private UserInfo user;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getUser() {
        return user;
    }
}
