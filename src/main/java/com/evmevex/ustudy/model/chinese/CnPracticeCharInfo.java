/*
 * Holds a character practice set: a status code, a message and a CharInfo with the list of Char
 * entries and its score. The two static factories build such a set either from wrong-word records
 * or from a study response, copying id, audio, pinyin, text and picture into each Char. Each Char
 * also carries playback, scoring and recording state. It resolves its recording lazily from a
 * cache directory by its text.
 */
package com.evmevex.ustudy.model.chinese;

import android.text.TextUtils;

import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class CnPracticeCharInfo implements Serializable {

    public int code;
    public String msg;
    public CharInfo data;

    /**
     * Leaves score, hasDone and evalType at their defaults and each positionInList at -1; an empty
     * list gives an empty chars list.
     */
    public static CnPracticeCharInfo convertFromWrongWord(ArrayList<WordWrongDetailModels> words) {
        CnPracticeCharInfo result = new CnPracticeCharInfo();
        result.data = new CharInfo();
        result.data.chars = new ArrayList<>(words.size());
        for (WordWrongDetailModels word : words) {
            result.data.chars.add(new Char(word));
        }
        return result;
    }

    /**
     * Requires charInfo.data and its resultList to be non-null; copies the score and keeps list
     * order.
     */
    public static CnPracticeCharInfo convertFromStudy(CnStudyCharInfo charInfo) {
        CnPracticeCharInfo result = new CnPracticeCharInfo();
        result.data = new CharInfo();
        result.data.score = charInfo.data.score;
        result.data.chars = new ArrayList<>(charInfo.data.resultList.size());
        for (CnStudyCharInfo.Char c : charInfo.data.resultList) {
            result.data.chars.add(new Char(c));
        }
        return result;
    }

    public static class CharInfo implements Serializable {
        public ArrayList<Char> chars;
        public boolean hasDone;
        public int evalType;
        public int score;
    }

    public static class Char implements Serializable {
        public int charId;
        public String voiceUrl;
        public String text;
        public String charType;
        public String pinyin;
        public String strokeNum;
        public String charRadical;
        public String charSequence;
        public String words;
        public String structure;
        public String pictureUrl;
        public String structureUrl;
        public String gifUrl;

        public String recordPath;
        public boolean isPlayingRec;

        public boolean isPlaying;
        public int score;
        public String duration;
        public int time;
        public boolean hasKnown = false;
        public int positionInList = -1;

        public Char() {
        }

        public Char(WordWrongDetailModels word) {
            // Throws NumberFormatException when the word id is not a decimal integer.
            charId = Integer.parseInt(word.getWordId());
            voiceUrl = word.getVoiceUrl();
            pinyin = word.pinyin;
            text = word.getName();
            pictureUrl = word.pictureUrl;
        }

        public Char(CnStudyCharInfo.Char c) {
            charId = c.id;
            voiceUrl = c.voiceUrl;
            pinyin = c.pinyin;
            text = c.name;
            pictureUrl = c.pictureUrl;
            // The study flag right becomes hasKnown, which CnResultSubmit later sends as right.
            hasKnown = c.right;
            positionInList = c.positionInList;
        }

        public String getRecordPath() {
            // Caches the path only once the file exists, so a missing file is looked up again on
            // every call. A Char and a CnPracticeWordInfo.Word with the same text resolve to the
            // same file name.
            if (TextUtils.isEmpty(recordPath)) {
                String path = Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + text;
                File f = new File(path);
                if (f.exists()) {
                    recordPath = f.getAbsolutePath();
                }
            }
            return recordPath;
        }

        public boolean hasRecord() {
            return !TextUtils.isEmpty(getRecordPath());
        }

    }
}
