/*
 * Models a spelling/dictation practice response (code, msg, data) holding a list of Word items.
 * Each Word keeps server fields plus the client-side answer, score and right/wrong state. Two
 * converters build a whole PracticeSpellInfo, one from wrong-word models and one from study detail
 * models. Their code and msg keep default values, and so do the content's bookId and unitId.
 */
package com.evmevex.ustudy.model.english;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 复习巩固-练听写
 */

public class PracticeSpellInfo implements Serializable {

    public int code;
    public String msg;
    public PracticeSpellContent data;

    public static class PracticeSpellContent implements Serializable {
        public int bookId;
        public int unitId;
        public ArrayList<Word> detailModels;
    }

    public static class Word implements Serializable {

        public int id;
        public int moduleId;
        public String text; // 英文单词
        public String mean; // 中文翻译
        public String voiceUrl;
        public String pictureUrl;
        public String soundMark;

        public int type;

        /**
         * Empty rather than null before the user answers.
         */
        private String userAnswer = "";

        public String getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        private int score;
        private boolean isRight;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public boolean isRight() {
            return isRight;
        }

        public void setRight(boolean right) {
            isRight = right;
        }

        /**
         * Neither converting constructor sets this field, so it stays 0 unless setWordId is
         * called.
         */
        private int wordId;

        public int getWordId() {
            return wordId;
        }

        public void setWordId(int wordId) {
            this.wordId = wordId;
        }

        /**
         * moduleId takes the integer parsed from getWordId(). Integer.parseInt throws
         * NumberFormatException when that string is null or not a decimal integer. pictureUrl is
         * read directly from the public field, and type and soundMark are left unset.
         */
        public Word(WordWrongDetailModels detailModels) {
            this.id = detailModels.getId();
            this.moduleId = Integer.parseInt(detailModels.getWordId());
            this.text = detailModels.getName();
            this.mean = detailModels.getMean();
            this.voiceUrl = detailModels.getVoiceUrl();
            this.pictureUrl = detailModels.pictureUrl;
        }

        /**
         * Copies id, moduleId, text, mean, voiceUrl and pictureUrl. type and soundMark stay at
         * their defaults.
         */
        public Word(StudySituationDetailBean.DetailModels detailModel) {
            this.id = detailModel.getId();
            this.moduleId = detailModel.getModuleId();
            this.text = detailModel.getText();
            this.mean = detailModel.getMean();
            this.voiceUrl = detailModel.getVoiceUrl();
            this.pictureUrl = detailModel.getPictureUrl();
        }

        public Word() {

        }


    }

    /**
     * Returns the whole PracticeSpellInfo rather than just the list, with code 0, msg null and a
     * content whose bookId and unitId are 0. A bad word id in any item aborts the whole conversion
     * with NumberFormatException.
     */
    public static PracticeSpellInfo convertFromWrongWord(ArrayList<WordWrongDetailModels> detailModels) {
        PracticeSpellInfo practiceInfo = new PracticeSpellInfo();
        practiceInfo.data = new PracticeSpellContent();
        practiceInfo.data.detailModels = new ArrayList<>(detailModels.size());
        for (WordWrongDetailModels detailItem : detailModels) {
            practiceInfo.data.detailModels.add(new Word(detailItem));
        }
        return practiceInfo;
    }

    /**
     * Same as convertFromWrongWord but with input from detail.getData().getDetailModels(), one
     * Word per model in order.
     */
    public static PracticeSpellInfo convertFromStudySpell(StudySituationDetailBean detail) {
        PracticeSpellInfo practiceInfo = new PracticeSpellInfo();
        practiceInfo.data = new PracticeSpellContent();
        practiceInfo.data.detailModels = new ArrayList<>(detail.getData().getDetailModels().size());
        for (StudySituationDetailBean.DetailModels detailItem : detail.getData().getDetailModels()) {
            practiceInfo.data.detailModels.add(new Word(detailItem));
        }
        return practiceInfo;
    }

}
