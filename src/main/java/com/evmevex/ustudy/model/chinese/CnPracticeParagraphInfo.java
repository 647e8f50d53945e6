/*
 * Holds a paragraph reading practice: a code, a message and a ParagraphInfo with evaluation flags,
 * a score, ordered sentences and a unit picture. Each Sentence keeps its text, audio and pinyin
 * along with recording and playback state.
 */
package com.evmevex.ustudy.model.chinese;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CnPracticeParagraphInfo implements Serializable {

    public int code;
    public String msg;
    public ParagraphInfo data;

    public static class ParagraphInfo implements Serializable {
        public int evalType;
        public boolean hasDone;
        public int score;
        public ArrayList<Sentence> paragraph;
        public UnitInfo unit;
    }

    public static class Sentence implements Serializable {

        public int sentenceId;

        public String text;
        public String voiceUrl;
        public int score;
        public int time;
        public long duration;
        public String pinyin;

        public String textLeft;
        public String pinyinLeft;

        public String recordPath;
        public boolean isPlaying = false;
        public boolean isCurrent = false;

        public String getShowText() {
            // Removes every '|' character, matched as a regex literal, so 我|爱 becomes 我爱. Throws
            // NullPointerException when text is null.
            return text.replaceAll("\\|", "");
        }
    }

    public static class UnitInfo implements Serializable {
        /**
         * Gson maps the JSON key picture_url onto this field.
         */
        @SerializedName("picture_url")
        public String pictureUrl;
    }
}
