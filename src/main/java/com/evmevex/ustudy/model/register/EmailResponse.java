package com.evmevex.ustudy.model.register;

/**
 * Plain answer of the account and profile calls: code and msg.
 */
public class EmailResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
