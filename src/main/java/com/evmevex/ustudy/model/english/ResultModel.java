package com.evmevex.ustudy.model.english;

/**
 * A finished exercise as it is handed in (as JSON): who did it, where, the score, and in
 * contentJson the items with their scores.
 */
public class ResultModel {
    private int bookId;
    private String classId;
    private String gradeId;
    private int unitId;
    private int schoolId;
    private int userId;
    private int score;
    private String contentJson;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }
}
