/*
 * Wraps wrong-word data in a code, a message and a WrongWordData that holds a book id and a list
 * of UnitWordWrongModels. All access goes through plain getters and setters.
 */
package com.evmevex.ustudy.model.english;

import java.io.Serializable;
import java.util.ArrayList;

public class WrongWordInfo implements Serializable {
    private int code;
    private String msg;
    private WrongWordData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public WrongWordData getData() {
        return data;
    }

    public void setData(WrongWordData data) {
        this.data = data;
    }

    public static class WrongWordData implements Serializable {
        private int bookId;
        private ArrayList<UnitWordWrongModels> unitWordWrongModels;

        /**
         * The accessor pair is named wrongWordUnits although the field is unitWordWrongModels. The
         * list is returned and stored by reference.
         */
        public ArrayList<UnitWordWrongModels> getWrongWordUnits() {
            return unitWordWrongModels;
        }

        public void setWrongWordUnits(ArrayList<UnitWordWrongModels> unitWordWrongModels) {
            this.unitWordWrongModels = unitWordWrongModels;
        }

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

    }
}
