/*
 * Holds a practice word list and builds one from two other word sources. Each static convert
 * method creates the info object and its PracticeWordContent, then fills detailModels with one
 * WordDetail per source entry, in source order. The WordDetail constructors do the field mapping.
 * These methods fill only detailModels, so code, bookId and unitId stay 0 and msg and moduleModels
 * stay null. WordDetail also carries per-item score, duration and playing flags that callers
 * change through its setters.
 */
package com.evmevex.ustudy.model.english;

import java.io.Serializable;
import java.util.ArrayList;

public class PracticeWordInfo implements Serializable {
    public int code;
    public PracticeWordContent data;
    public String msg;

    public PracticeWordContent getData() {
        return data;
    }

    public void setData(PracticeWordContent data) {
        this.data = data;
    }

    /**
     * The list is read once and sized exactly. An empty list gives an empty, non-null
     * detailModels, and a null list throws NullPointerException at list.size().
     */
    public static PracticeWordInfo convertFromWrongWord(ArrayList<WordWrongDetailModels> list) {
        PracticeWordInfo info = new PracticeWordInfo();
        info.data = new PracticeWordContent();
        info.data.detailModels = new ArrayList<>(list.size());
        for (WordWrongDetailModels wordDetailModels : list) {
           info.data.detailModels.add(new WordDetail(wordDetailModels));
        }
        return info;
    }

    /**
     * Gives the same result as passing a one-element list to the list overload.
     */
    public static PracticeWordInfo convertFromWrongWord(WordWrongDetailModels wordDetailModels) {
        PracticeWordInfo info = new PracticeWordInfo();
        info.data = new PracticeWordContent();
        info.data.detailModels = new ArrayList<>(1);
        info.data.detailModels.add(new WordDetail(wordDetailModels));
        return info;
    }

    /**
     * Needs bean, bean.getData() and its detail list to be non-null, since the list is read once
     * for the capacity and again for the loop.
     */
    public static PracticeWordInfo convertFromStudyWord(StudySituationDetailBean bean) {
        PracticeWordInfo info = new PracticeWordInfo();
        info.data = new PracticeWordContent();
        info.data.detailModels = new ArrayList<>(bean.getData().getDetailModels().size());
        for (StudySituationDetailBean.DetailModels detailModels : bean.getData().getDetailModels()) {
            info.data.detailModels.add(new WordDetail(detailModels));
        }
        return info;
    }

    public static class PracticeWordContent implements Serializable {
        public int bookId;
        public int unitId;
        public ArrayList<Modules> moduleModels;
        public ArrayList<WordDetail> detailModels;

        public ArrayList<WordDetail> getDetailModels() {
            return detailModels;
        }

        public void setDetailModels(ArrayList<WordDetail> detailModels) {
            this.detailModels = detailModels;
        }
    }

    public static class Modules implements Serializable {
        public int moduleId;
        public String moduleName;
        public int bookId;
        public int unitId;
    }

    public static class WordDetail implements Serializable {
        public int id;
        public int moduleId;
        public String text;//单词文本
        public String mean;//单词释义
        public String voiceUrl;//单词发音
        public String phoneticSymbol;//音标
        public String characteristic;
        public String pictureUrl;//单词图片
        public String soundMark;
        public int type; //题目类型
        /**
         * Neither constructor sets this, so it keeps -1 until a caller assigns a position.
         */
        public int positionInList = -1;
        private int score;
        /**
         * Defaults to an empty string instead of null, so getDuration returns "" before any
         * setDuration call.
         */
        private String duration = "";
        private boolean isPlaying;
        private boolean isPlayingRec;

        public WordDetail() {

        }

        /**
         * Maps a study-situation entry, including its score. The fields type, soundMark,
         * positionInList and duration keep their defaults.
         */
        public WordDetail(StudySituationDetailBean.DetailModels detailModels) {
            this.id = detailModels.getId();
            this.moduleId = detailModels.getModuleId();
            this.text = detailModels.getText();
            this.mean = detailModels.getMean();
            this.voiceUrl = detailModels.getVoiceUrl();
            this.pictureUrl = detailModels.getPictureUrl();
            this.phoneticSymbol = detailModels.phoneticSymbol;
            this.characteristic = detailModels.characteristic;
            this.score = detailModels.getScore();
        }

        /**
         * Maps a wrong-word entry, filling moduleId by parsing getWordId() with Integer.parseInt,
         * e.g. "42" gives 42. A non-numeric or null word id throws NumberFormatException. Text
         * comes from getName(), and score is not copied, so it stays 0.
         */
        public WordDetail(WordWrongDetailModels detailModels) {
            this.id = detailModels.getId();
            this.moduleId = Integer.parseInt(detailModels.getWordId());
            this.text = detailModels.getName();
            this.mean = detailModels.getMean();
            this.voiceUrl = detailModels.getVoiceUrl();
            this.pictureUrl = detailModels.pictureUrl;
            this.phoneticSymbol = detailModels.phoneticSymbol;
            this.characteristic = detailModels.characteristic;
            this.isPlaying = false;
            this.isPlayingRec = false;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }

        public boolean isPlayingRec() {
            return isPlayingRec;
        }

        public void setPlayingRec(boolean playingRec) {
            isPlayingRec = playingRec;
        }


    }
}
