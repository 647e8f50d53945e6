/*
 * Holds a word study response whose Words feed CnPracticeWordInfo.convertFromStudy, where right
 * becomes hasKnown and positionInList is carried over.
 */
package com.evmevex.ustudy.model.chinese;

import java.io.Serializable;
import java.util.ArrayList;

public class CnStudyWordInfo implements Serializable {

    public int code;
    public String msg;
    public WordInfo data;

    public static class WordInfo implements Serializable {
        public ArrayList<Word> resultList;
        public int score;
    }

    public static class Word implements Serializable {
        public int id;
        public String name;
        public String voiceUrl;
        public String pinyin;
        public String pictureUrl;

        public boolean right;
        /**
         * type is dropped during that conversion.
         */
        public int type;
        public int positionInList = -1;
    }
}
