/*
 * Holds one module's results in two mirrored groups of fields, one for reading and one for
 * reciting. Each group has an average, a score, a done flag, an exercise name and an exercise id.
 * All of these are set and read through plain getters and setters, with no checks or derived
 * values. Averages and scores are kept as strings, so any number formatting is left to whoever
 * sets them.
 */
package com.evmevex.ustudy.model.english;

public class TextAdapterSourceBean {
    /**
     * Identifies the module that both the read group and the recite group belong to.
     */
    private int moduleId;
    private String moduleName;
    private String readAverage;//朗读成绩
    private String readScore;
    /**
     * This is an int rather than a boolean, and nothing here limits it to 0 or 1. The recite flag
     * below works the same way.
     */
    private int hasDoneRead;
    private String exerciseNameRead;
    private int readExerciseId;
    private String reciteAverage;//背诵成绩
    private String reciteScore;
    private int hasDoneRecite;
    private String exerciseNameRecite;
    private int reciteExerciseId;

    public int getReadExerciseId() {
        return readExerciseId;
    }

    public void setReadExerciseId(int readExerciseId) {
        this.readExerciseId = readExerciseId;
    }

    public int getReciteExerciseId() {
        return reciteExerciseId;
    }

    public void setReciteExerciseId(int reciteExerciseId) {
        this.reciteExerciseId = reciteExerciseId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getReadAverage() {
        return readAverage;
    }

    public void setReadAverage(String readAverage) {
        this.readAverage = readAverage;
    }

    public String getReciteAverage() {
        return reciteAverage;
    }

    public void setReciteAverage(String reciteAverage) {
        this.reciteAverage = reciteAverage;
    }

    public String getReadScore() {
        return readScore;
    }

    public void setReadScore(String readScore) {
        this.readScore = readScore;
    }

    public String getReciteScore() {
        return reciteScore;
    }

    public void setReciteScore(String reciteScore) {
        this.reciteScore = reciteScore;
    }

    public int getHasDoneRead() {
        return hasDoneRead;
    }

    public void setHasDoneRead(int hasDoneRead) {
        this.hasDoneRead = hasDoneRead;
    }

    public int getHasDoneRecite() {
        return hasDoneRecite;
    }

    public void setHasDoneRecite(int hasDoneRecite) {
        this.hasDoneRecite = hasDoneRecite;
    }

    public String getExerciseNameRead() {
        return exerciseNameRead;
    }

    public void setExerciseNameRead(String exerciseNameRead) {
        this.exerciseNameRead = exerciseNameRead;
    }

    public String getExerciseNameRecite() {
        return exerciseNameRecite;
    }

    public void setExerciseNameRecite(String exerciseNameRecite) {
        this.exerciseNameRecite = exerciseNameRecite;
    }

    /**
     * Lists every field in declaration order and wraps string values in single quotes. A null
     * string prints as the text null, e.g. readScore='null'.
     */
    @Override
    public String toString() {
        return "TextAdapterSourceBean{" +
                "moduleId=" + moduleId +
                ", moduleName='" + moduleName + '\'' +
                ", readAverage='" + readAverage + '\'' +
                ", readScore='" + readScore + '\'' +
                ", hasDoneRead=" + hasDoneRead +
                ", exerciseNameRead='" + exerciseNameRead + '\'' +
                ", readExerciseId=" + readExerciseId +
                ", reciteAverage='" + reciteAverage + '\'' +
                ", reciteScore='" + reciteScore + '\'' +
                ", hasDoneRecite=" + hasDoneRecite +
                ", exerciseNameRecite='" + exerciseNameRecite + '\'' +
                ", reciteExerciseId=" + reciteExerciseId +
                '}';
    }
}
