/*
 * Holds a practice book summary: a code, a message and content with the book id, name, cover url
 * and units. Each unit records its id, names and resource url, plus four flags for character,
 * word, paragraph and dictation practice.
 */
package com.evmevex.ustudy.model.chinese;

import java.io.Serializable;
import java.util.ArrayList;

public class CnPracticeUnitInfo implements Serializable {

    public int code;
    public String msg;
    public PracticeContent data;

    public static class PracticeContent implements Serializable {
        public int bookId;
        public String bookName;
        public String bookCoverPicUrl;
        public ArrayList<Units> units;
    }

    public static class Units implements Serializable {
        public int unitId;
        public String unitName;
        public String resourceUrl;
        public String title;
        public boolean hasChar;
        public boolean hasWords;
        public boolean hasParagraph;
        public boolean hasDictation;
    }
}
