/*
 * Holds a character study response: a code, a message and a CharInfo with its list and score.
 * CnPracticeCharInfo.convertFromStudy turns it into practice data.
 */
package com.evmevex.ustudy.model.chinese;

import java.io.Serializable;
import java.util.ArrayList;

public class CnStudyCharInfo implements Serializable {

    public int code;
    public String msg;
    public CharInfo data;

    public static class CharInfo implements Serializable {
        public ArrayList<Char> resultList;
        public int score;
    }

    public static class Char implements Serializable {
        public int id;
        public String name;
        /**
         * Not copied by the practice conversion.
         */
        public int type;
        public String voiceUrl;
        public String pinyin;
        public String pictureUrl;

        public boolean right;
        public int positionInList = -1;
    }
}
