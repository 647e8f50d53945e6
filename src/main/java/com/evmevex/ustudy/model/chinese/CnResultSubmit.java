/*
 * Builds one result entry with id and right taken from a char, word, question or dictation word.
 * Only the question constructor fills userAnswer and computes right by comparing answers instead
 * of copying a flag.
 */
package com.evmevex.ustudy.model.chinese;

public class CnResultSubmit {

    public int id;
    public boolean right;
    public String userAnswer;

    public CnResultSubmit(CnPracticeCharInfo.Char c) {
        id = c.charId;
        right =  c.hasKnown;
    }

    public CnResultSubmit(CnPracticeWordInfo.Word word) {
        id = word.wordsId;
        right = word.hasKnown;
    }

    public CnResultSubmit(CnPracticeQuestionInfo.Question q) {
        id = q.questionId;
        right = q.isSelectRight();
        userAnswer = q.userAnswer;
    }

    public CnResultSubmit(CnPracticeDictationInfo.Word word) {
        id = word.wordsId;
        right = word.isCheckRight;
    }
}
