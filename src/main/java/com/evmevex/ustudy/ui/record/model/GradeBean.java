/*
 * Holds one grade label and its list of entry strings. MoreGradeAdapter shows the grade as a group
 * header and splits each list entry on underscores into a unit part and a text part for a child
 * row.
 */
package com.evmevex.ustudy.ui.record.model;

import java.util.ArrayList;

public class GradeBean {
    private String grade;
    //数组列表
    private ArrayList<String> ubal;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public ArrayList<String> getUbal() {
        return ubal;
    }

    public void setUbal(ArrayList<String> ubal) {
        this.ubal = ubal;
    }

    @Override
    public String toString() {
        return "GradeBean{" +
                "grade='" + grade + '\'' +
                ", ubal=" + ubal +
                '}';
    }
}
