package com.evmevex.ustudy.model.english;

import android.widget.TextView;

import java.io.Serializable;

/**
 * One wrong word (English) or wrong item (Chinese) of a unit. isPlaying, isPlayingRec, hasDone
 * and score only live on the device, while the correction screens use them.
 */
public class WordWrongDetailModels implements Serializable {
    private int id;
    /** id of the word itself, a number in text */
    private String wordId;
    private int bookId;
    private String name;
    private String mean;
    private String voiceUrl;
    private String userAnswer;
    public String pictureUrl;
    public String phoneticSymbol;
    public String characteristic;
    /** Chinese: pinyin of the item; for a question, its stem ('#' marks a gap, '|' splits) */
    public String pinyin;
    public String content;
    /** answers of a question, split by '|' */
    public String answer;
    public String confuse;

    public boolean hasDone;
    public int score;
    private boolean isPlaying;
    private boolean isPlayingRec;

    public int getId() {
        return id;
    }

    public String getWordId() {
        return wordId;
    }

    public int getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getMean() {
        return mean;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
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

    /**
     * The question stem with each gap filled by its answer in full-width brackets: stem "我#你"
     * with answer "爱" shows "我（爱）你".
     */
    public void showRightAnswer2(TextView tv) {
        String text = content.replaceAll("\\|", "");
        String[] answers = answer.split("\\|");
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '#') {
                sb.append("（").append(answers[index]).append("）");
                index++;
            } else {
                sb.append(ch);
            }
        }
        tv.setText(sb.toString());
    }
}
