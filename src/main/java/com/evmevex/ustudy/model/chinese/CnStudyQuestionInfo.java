/*
 * Holds a question study response: a code, a message and a list of Questions with a score,
 * converted by CnPracticeQuestionInfo.convertFromStudy.
 */
package com.evmevex.ustudy.model.chinese;

import java.io.Serializable;
import java.util.ArrayList;

public class CnStudyQuestionInfo implements Serializable {

    public int code;
    public String msg;
    public QuestionInfo data;

    public static class QuestionInfo implements Serializable {
        public ArrayList<Question> resultList;
        public int score;
    }

    public static class Question implements Serializable {
        public int id;
        public String voiceUrl;
        public String content;            //题干
        public String answer;             //答案
        public String confuse;            //混淆选项
        public String pinyin;             //拼音
        public String userAnswer;         //用户选中的答案

        /**
         * right and type are not copied into practice questions; correctness is computed again
         * there from answer and userAnswer.
         */
        public boolean right;
        public int type;
        public int positionInList = -1;
    }
}
