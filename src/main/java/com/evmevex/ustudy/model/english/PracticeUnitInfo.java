/*
 * Models a practice-unit response (code, msg, data): a book id and name plus units, each with
 * hasDialog and hasParagraph flags, titles and a resource URL.
 */
package com.evmevex.ustudy.model.english;

import java.io.Serializable;
import java.util.ArrayList;

public class PracticeUnitInfo implements Serializable {

    public int code;
    public String msg;
    public PracticeContent data;

    public static class PracticeContent implements Serializable {
        public int bookId;
        public String bookName;
        public ArrayList<Units> units;
    }

    public static class Units implements Serializable {
        public boolean hasDialog;
        public boolean hasParagraph;
        public int unitId;
        public String unitTitle;
        public String unitName;
        public String resourceUrl;
    }

}
