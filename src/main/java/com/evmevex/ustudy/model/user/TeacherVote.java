package com.evmevex.ustudy.model.user;

/**
 * Teachers' praise of a student: data is the count.
 */
public class TeacherVote {
    private int code;
    private String msg;
    private int data;

    public int getCode() {
        return code;
    }
}
