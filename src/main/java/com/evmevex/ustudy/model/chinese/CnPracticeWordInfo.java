/*
 * Holds a word practice set: a code, a message and a WordInfo with its Word list, score and
 * evaluation flags. Static factories build Words from wrong-word records or from a word study
 * response. Each Word splits its pinyin and picture urls into arrays. Like the character model, it
 * resolves a cached recording from its text.
 */
package com.evmevex.ustudy.model.chinese;

import android.text.TextUtils;

import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class CnPracticeWordInfo implements Serializable {

    public int code;
    public String msg;
    public WordInfo data;

    /**
     * Leaves score at 0, hasKnown false and positionInList -1 for every converted word.
     */
    public static CnPracticeWordInfo convertFromWrongWord(ArrayList<WordWrongDetailModels> words) {
        CnPracticeWordInfo result = new CnPracticeWordInfo();
        result.data = new WordInfo();
        result.data.words = new ArrayList<>(words.size());
        for (WordWrongDetailModels word : words) {
            result.data.words.add(new Word(word));
        }
        return result;
    }

    /**
     * Needs non-null data and resultList; copies the score, right as hasKnown, and list positions.
     */
    public static CnPracticeWordInfo convertFromStudy(CnStudyWordInfo wordInfo) {
        CnPracticeWordInfo result = new CnPracticeWordInfo();
        result.data = new WordInfo();
        result.data.score = wordInfo.data.score;
        result.data.words = new ArrayList<>(wordInfo.data.resultList.size());
        for (CnStudyWordInfo.Word word : wordInfo.data.resultList) {
            result.data.words.add(new Word(word));
        }
        return result;
    }

    public static class WordInfo implements Serializable {
        public ArrayList<Word> words;
        public boolean hasDone;
        public int evalType;
        public int score;
    }

    public static class Word implements Serializable {

        public int wordsId;
        public String text;
        public String voiceUrl;
        public String pinyin;
        public String mean;
        public String pictureUrl;
        public String sentence;
        public String antonym;
        public String synonym;

        public String recordPath;
        public boolean isPlayingRec;

        public boolean isPlaying;
        public int score;
        public String duration;
        public int time;
        public boolean hasKnown = false;
        public int positionInList = -1;

        public Word() {
        }

        public Word(WordWrongDetailModels word) {
            // Throws NumberFormatException for a non-numeric word id.
            wordsId = Integer.parseInt(word.getWordId());
            voiceUrl = word.getVoiceUrl();
            pinyin = word.pinyin;
            text = word.getName();
            pictureUrl = word.pictureUrl;
        }

        public Word(CnStudyWordInfo.Word word) {
            wordsId = word.id;
            voiceUrl = word.voiceUrl;
            pinyin = word.pinyin;
            text = word.name;
            pictureUrl = word.pictureUrl;
            hasKnown = word.right;
            positionInList = word.positionInList;
        }


        public String[] getPinyinArray() {
            // Splits on runs of whitespace, so xué xí gives two syllables. A leading space yields
            // an empty first element, and a null pinyin throws.
            return pinyin.split("\\s+");
        }

        public String[] getPictureArray() {
            // Splits the comma-separated urls; String.split drops trailing empty entries.
            return pictureUrl.split(",");
        }

        public int getWordLength() {
            // Counts UTF-16 units, so a character outside the Basic Multilingual Plane counts as
            // two.
            return text.length();
        }


        public String getRecordPath() {
            // Uses the same lookup as the character model: RECORD_PRACTICE_CACHE_FILE_PATH plus
            // read_ plus text. The path is cached only once the file exists, so an absent file is
            // checked again on each call.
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
            // True only when getRecordPath returns a non-empty path; the call may fill recordPath
            // as a side effect.
            return !TextUtils.isEmpty(getRecordPath());
        }
    }
}
