/*
 * Holds a status code, a message and a list of books, each a mutable record of book fields. Only
 * the type field is private and is reached through a getter and setter. toString prints a subset
 * of the fields.
 */
package com.evmevex.ustudy.model.books;

import java.util.Date;
import java.util.List;

public class ChangeBooksInfo {

    public int code;
    public String msg;
    public List<Book> result;


    public static class Book {

        public int id;
        public String name;
        public String picture_url;
        public int off_line;
        public String off_line_pc;
        public String off_line_ios;
        public String off_line_android;
        public int isDelete;
        public int use_flag;
        public String grade;
        public int useCase;
        public int hasModule;
        public int userBookId;
        public String publishing;
        public int publishId;
        public String versionYear;

        public String content;
        /**
         * Boxed, so unlike the int fields it stays null when no value was assigned.
         */
        public Integer levels;

        private int type;
        public int progressRate;
        public int bookId;
        public int semester;
        public Date updateTime;
        /**
         * Boxed like levels, so callers must check for null before unboxing it.
         */
        public Integer passedLevelNumber;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // The label bookId prints the id field, not the bookId field, and only some fields
            // appear.
            return "ResultList{" +
                    ", bookId=" + id +
                    ", bookName='" + name + '\'' +
                    ", use_flag=" + use_flag +
                    ", type=" + type +
                    ", grade='" + grade + '\'' +
                    ", publishId=" + publishId +
                    ", publishing='" + publishing + '\'' +
                    ", pictureUrl='" + picture_url + '\'' +
                    ", versionYear='" + versionYear + '\'' +
                    ", hasMoudule=" + hasModule +
                    '}';
        }
    }
}
