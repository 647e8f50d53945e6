/*
 * Answer of the school list call: code, msg and the schools, each a text id with a name. Only
 * SchoolModel implements Serializable, so a single school can be put in a Bundle while the
 * response itself cannot.
 */
package com.evmevex.ustudy.model.register;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Schools of a city.
 */
public class SchoolResponse {
    private int code;
    private String msg;
    private ArrayList<SchoolModel> schools;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<SchoolModel> getSchools() {
        return schools;
    }

    public static class SchoolModel implements Serializable {
        private String schoolId;
        private String schoolName;

        public String getSchoolId() {
            return schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }
    }
}
