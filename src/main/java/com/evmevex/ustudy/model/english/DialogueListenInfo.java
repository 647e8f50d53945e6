/*
 * Holds dialogue listening data together with the user's progress figures (grades, experience,
 * current and next level, next module). The dialog list carries one DialogListen per line. Each
 * DialogListen mixes public fields filled from the data source with private per-line state that
 * the client sets through accessors: sequence, score, local recording path, score array, score
 * text and a styled SpannableString. toString prints only part of the public fields.
 */
package com.evmevex.ustudy.model.english;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 对话数据
 */

public class DialogueListenInfo implements Serializable {


   public String moduleName; //moduleName
   public int currentGrade; //currentGrade
   public int currentGradeExp; //currentGradeExp
   public int nextGrade; //nextGrade  
   public int nextGradeExp; //nextGradeExp  
   public int userExp; //userExp  
   public int nextLevelNum; //nextLevelNum  
   public int nextLevelId; //nextLevelId  
   public int nextLevelOrder; //nextLevelOrder  
   public int currentLevelNum; //currentLevelNum  
   public int currentLevelOrder; //currentLevelOrder  
   public int levelType; //levelType  
   public int winedUxueNum; //winedUxueNum  
   public int levelUxueNum; //levelUxueNum
   public int nextModuleNum;
   public String nextModuleName; // 下一环节名字
   public int nextLevelType;

    /**
     * Dialogue lines, each with its own voice URL, role, text and optional fill-in-the-blank data.
     */
    public List<DialogListen> dialog;

    public static class DialogListen {

        public String voiceUrl;
        public boolean hasBlank;
        public String blankSentence ; //带坑的句子
        public String role;
        public int sentenceId;
        public String localVoiceUrl;
        public int startPosition;
        public String text;
        public String[] words;
        public String rightWord; //答对的词语
        public String mean;
        /**
         * These two start as empty strings rather than null, so reading them before any assignment
         * gives "".
         */
        public String currentText = "";
        public String replaceText = "";


        public DialogListen() {

        }

        /**
         * The fields from here down are private client-side state with getters and setters.
         * toString does not print them.
         */
        private int sequence;
        /**
         * Starts at -1 rather than 0, so a line that has never been given a score reads -1 and not
         * 0.
         */
        private double score = -1;
        /**
         * Empty, not null, until a local recording path is set.
         */
        private String localAudio = "";
        private int[] scores;
        private String scoreStr;
        private SpannableString spannable;

        public int getSequence() {
            return sequence;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }
        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getLocalAudio() {
            return localAudio;
        }

        public void setLocalAudio(String localAudio) {
            this.localAudio = localAudio;
        }

        public SpannableString getSpannable() {
            return spannable;
        }

        public void setSpannable(SpannableString spannable) {
            this.spannable = spannable;
        }

        public int[] getScores() {
            return scores;
        }

        public void setScores(int[] scores) {
            this.scores = scores;
        }

        public String getScoreStr() {
            return scoreStr;
        }

        public void setScoreStr(String scoreStr) {
            this.scoreStr = scoreStr;
        }

        @Override
        public String toString() {
            // Prints voiceUrl, hasBlank, role, sentenceId, text and words only. sentenceId is
            // wrapped in quotes even though it is an int. words goes through Arrays.toString, so
            // its elements are listed, and a null array prints as null.
            return "DialogListen{" + "voiceUrl='" + voiceUrl + '\'' + ", hasBlank=" + hasBlank + ", role='" + role + '\'' + ", sentenceId='" + sentenceId + '\'' + ", text='" + text + '\'' + ", words=" + Arrays.toString(words) + '}';
        }

        /**
         * 跟读方向
         */
        public String direction = "";

    }

}
