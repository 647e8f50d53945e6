/*
 * Personal-center payload with user details and an unread count; it carries its own code and msg
 * fields instead of extending BaseResponse.
 */
package com.evmevex.ustudy.model.user;

public class PersonCenterInfo {
    
    public UserInfo userInfo;
    public int unread;
    public int code;
    public String msg;
    
    /**
     * Types are mixed: isVip is an int flag, signed and canModGrade are booleans, and word counts
     * arrive as strings alongside an int wordNum.
     */
    public static class UserInfo {
        public String nickName;
        public String experience;
        public String headIcon;
        public int isVip;
        public int currentGrade;
        public int nextGrade;
        public int nextGradeExp;
        public String currentWordsNumber;
        public String totalWordsNumber;
        public int signNum;
        public int praiseNum;
        public boolean signed;
        public String studentNum;
        public String schoolName;
        public int wordNum;
        public boolean canModGrade;
    }
}
