package com.evmevex.ustudy.model.english;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's English results of a book, unit by unit.
 */
public class StudyUnitInfo implements Serializable {
    private int code;
    private String msg;
    private StudyData data;

    public int getCode() {
        return code;
    }

    public StudyData getData() {
        return data;
    }

    public static class StudyData implements Serializable {
        private ArrayList<StudyUnit> units;

        public ArrayList<StudyUnit> getUnits() {
            return units;
        }
    }

    public static class StudyUnit implements Serializable {
        private int id;
        private String name;
        private String unitTitle;
        /**
         * Public, so that Kotlin reads it as unit.hasExercise; Java calls isHasExercise().
         */
        public boolean hasExercise;
        private ArrayList<Exercise> exercises;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUnitTitle() {
            return unitTitle;
        }

        public boolean isHasExercise() {
            return hasExercise;
        }

        public ArrayList<Exercise> getExercises() {
            return exercises;
        }
    }

    /**
     * One exercise of a unit (读单词, 背单词, 听写, 读课文, 背课文, 读对话, 背对话): the user's score
     * when hasDone is 1, and the class average.
     */
    public static class Exercise implements Serializable {
        private int exerciseId;
        private String exerciseName;
        private int moduleId;
        private String moduleName;
        private int hasDone;
        private int score;
        private String average;

        public int getExerciseId() {
            return exerciseId;
        }

        public String getExerciseName() {
            return exerciseName;
        }

        public int getModuleId() {
            return moduleId;
        }

        public String getModuleName() {
            return moduleName;
        }

        public int getHasDone() {
            return hasDone;
        }

        public int getScore() {
            return score;
        }

        public String getAverage() {
            return average;
        }
    }
}
