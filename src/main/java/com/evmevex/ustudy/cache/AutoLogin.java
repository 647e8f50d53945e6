package com.evmevex.ustudy.cache;

import com.blankj.utilcode.util.SPUtils;

/**
 * Auto-login settings: the switch the user sets on the login screen, whether the next start
 * should log in by itself (set by a login made with the switch on, cleared by logging out), and
 * whether the third-party account protocol was agreed to.
 */
public class AutoLogin {
    private static final String SP_NAME = "AutoLogin";

    public static boolean readAutoLoginSwitch() {
        return SPUtils.getInstance(SP_NAME).getBoolean("autoLoginSwitch", false);
    }

    public static void writeAutoLoginSwitch(boolean on) {
        SPUtils.getInstance(SP_NAME).put("autoLoginSwitch", on);
    }

    public static boolean readAutoLoginTodo() {
        return SPUtils.getInstance(SP_NAME).getBoolean("autoLoginTodo", false);
    }

    public static void writeAutoLoginTodo(boolean todo) {
        SPUtils.getInstance(SP_NAME).put("autoLoginTodo", todo);
    }

    public static boolean readAgreeProtocol() {
        return SPUtils.getInstance(SP_NAME).getBoolean("agreeProtocol", false);
    }

    public static void writeAgreeProtocol(boolean agree) {
        SPUtils.getInstance(SP_NAME).put("agreeProtocol", agree);
    }
}
