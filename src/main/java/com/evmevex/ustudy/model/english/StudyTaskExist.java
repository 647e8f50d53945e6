package com.evmevex.ustudy.model.english;

/**
 * Whether the user has an unfinished task: data.
 */
public class StudyTaskExist {
    private int code;
    private String msg;
    private boolean data;

    public int getCode() {
        return code;
    }
}
