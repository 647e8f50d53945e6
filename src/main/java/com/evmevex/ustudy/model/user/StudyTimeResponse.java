/*
 * Study-time response whose data holds today's and total time as separate hour and minute
 * integers.
 */
package com.evmevex.ustudy.model.user;

import com.evmevex.ustudy.model.BaseResponse;

public class StudyTimeResponse extends BaseResponse {
    
    public StudyTime data;
    
    public static class StudyTime {
        
        public int todayHour;
        public int todayMinute;
        public int totalHour;
        public int totalMinuteAll;
    }
}
