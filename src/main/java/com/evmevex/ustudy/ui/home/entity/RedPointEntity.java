package com.evmevex.ustudy.ui.home.entity;

/**
 * Response of the study task count; data is the number of tasks shown on the home badge.
 */
public class RedPointEntity {
    private int code;
    private int data;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }
}
