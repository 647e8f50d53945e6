/*
 * Answer of the notice call: code, msg and data with title, time and content, all text; noticeTime
 * stays a string and is not parsed here.
 */
package com.evmevex.ustudy.model.user;

import java.io.Serializable;

/**
 * The system notice.
 */
public class Notice implements Serializable {
    private int code;
    private String msg;
    private NoticeData data;

    public int getCode() {
        return code;
    }

    public NoticeData getData() {
        // Null when the answer had no notice.
        return data;
    }

    public static class NoticeData implements Serializable {
        private String noticeTitle;
        private String noticeTime;
        private String noticeContent;

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public String getNoticeTime() {
            return noticeTime;
        }

        public String getNoticeContent() {
            return noticeContent;
        }
    }
}
