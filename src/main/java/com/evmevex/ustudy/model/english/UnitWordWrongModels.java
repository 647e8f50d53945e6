package com.evmevex.ustudy.model.english;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The wrong words of one unit. bookId and unitId are numbers in text.
 */
public class UnitWordWrongModels implements Serializable {
    private String bookId;
    private String unitId;
    private String unitName;
    public String unitTitle;
    private ArrayList<WordWrongDetailModels> wrongWords;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public ArrayList<WordWrongDetailModels> getWrongWords() {
        return wrongWords;
    }

    public void setWrongWords(ArrayList<WordWrongDetailModels> wrongWords) {
        this.wrongWords = wrongWords;
    }

    /**
     * Forgets what the user answered to every word, before the words are done again.
     */
    public void clearUserAnswer() {
        if (wrongWords == null) {
            return;
        }
        for (WordWrongDetailModels word : wrongWords) {
            word.setUserAnswer(null);
        }
    }
}
