/*
 * Wraps a response code, a message and a Data part for one handed-in exercise. Data holds two
 * lists of the same item type, and each item carries its text, meaning, media addresses, role,
 * score and the user's answer. The nested classes are Serializable as well, because Java
 * serialization needs every field's type to be serializable.
 */
package com.evmevex.ustudy.model.english;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One handed-in exercise, item by item: detailModels are the items the user did, allModels all
 * items of the exercise (a whole dialogue, where the user did one role).
 */
public class StudySituationDetailBean implements Serializable {
    private int code;
    private String msg;
    /**
     * Stays null unless it is set, and getData returns it without a check.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private ArrayList<DetailModels> detailModels;
        /**
         * Public and read directly; unlike detailModels it has no getter.
         */
        public ArrayList<DetailModels> allModels;

        public ArrayList<DetailModels> getDetailModels() {
            return detailModels;
        }
    }

    public static class DetailModels implements Serializable {
        private int id;
        private int type;
        /**
         * moduleId, scores, phoneticSymbol and characteristic are public fields; only moduleId
         * also has a getter.
         */
        public int moduleId;
        private String text;
        private String mean;
        private String voiceUrl;
        private String pictureUrl;
        private String role;
        /**
         * One score for the whole item, alongside the per-word list below.
         */
        private int score;
        /** per-word scores of a sentence */
        public List<Integer> scores;
        public String phoneticSymbol;
        public String characteristic;
        private String userAnswer;
        /**
         * Like any boolean field it defaults to false, so an item where it was never set reads as
         * not right.
         */
        private boolean right;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getModuleId() {
            return moduleId;
        }

        public String getText() {
            return text;
        }

        public String getMean() {
            return mean;
        }

        public String getVoiceUrl() {
            return voiceUrl;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getRole() {
            return role;
        }

        public int getScore() {
            return score;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public boolean isRight() {
            return right;
        }
    }
}
