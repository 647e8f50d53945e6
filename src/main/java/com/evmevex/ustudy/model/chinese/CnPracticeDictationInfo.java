/*
 * Holds a dictation practice set: a code, a message and a DictationInfo with its Word list and
 * score. Two static factories convert wrong-word records or a dictation study response into Words.
 * Each Word gets the id, voice url, pinyin and text; study data also supplies the list position
 * and correctness.
 */
package com.evmevex.ustudy.model.chinese;

import com.evmevex.ustudy.model.english.WordWrongDetailModels;

import java.io.Serializable;
import java.util.ArrayList;

public class CnPracticeDictationInfo implements Serializable {

    public int code;
    public String msg;
    public DictationInfo data;

    /**
     * Leaves score at 0, each positionInList at -1 and isCheckRight at its default true.
     */
    public static CnPracticeDictationInfo convertFromWrongWord(ArrayList<WordWrongDetailModels> words) {
        CnPracticeDictationInfo result = new CnPracticeDictationInfo();
        result.data = new DictationInfo();
        result.data.words = new ArrayList<>(words.size());
        for (WordWrongDetailModels word : words) {
            result.data.words.add(new Word(word));
        }
        return result;
    }

    /**
     * Needs non-null data and resultList; keeps order and copies the response score.
     */
    public static CnPracticeDictationInfo convertFromStudy(CnStudyDictationInfo dictationInfo) {
        CnPracticeDictationInfo result = new CnPracticeDictationInfo();
        result.data = new DictationInfo();
        result.data.score = dictationInfo.data.score;
        result.data.words = new ArrayList<>(dictationInfo.data.resultList.size());
        for (CnStudyDictationInfo.Word word : dictationInfo.data.resultList) {
            result.data.words.add(new Word(word));
        }
        return result;
    }

    public static class DictationInfo implements Serializable {
        public ArrayList<Word> words;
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

        public int score;
        public int time;

        public int positionInList = -1;

        /**
         * Starts true, so a word counts as correct unless something sets it false; CnResultSubmit
         * sends it as right.
         */
        public boolean isCheckRight = true;

        public Word() {
        }

        public Word(WordWrongDetailModels word) {
            // Throws NumberFormatException for a non-numeric word id.
            wordsId = Integer.parseInt(word.getWordId());
            voiceUrl = word.getVoiceUrl();
            pinyin = word.pinyin;
            text = word.getName();
        }

        public Word(CnStudyDictationInfo.Word word) {
            wordsId = word.id;
            voiceUrl = word.voiceUrl;
            pinyin = word.pinyin;
            text = word.name;
            positionInList = word.positionInList;
            // Overwrites the true default with the study result.
            isCheckRight = word.right;
        }
    }
}
