/*
 * Holds a study overview: a code, a message and a list of units. Each unit has names, a resource
 * url, an exercise flag and per-exercise details that reuse CnStudyDetailInfo.Detail.
 */
package com.evmevex.ustudy.model.chinese;

import java.io.Serializable;
import java.util.ArrayList;

public class CnStudyInfo implements Serializable {

    public int code;
    public String msg;
    public StudyInfo data;

    public static class StudyInfo implements Serializable {
        public ArrayList<Unit> units;
    }

    public static class Unit implements Serializable{
        public int unitId;
        public String unitName;
        public String title;
        public String resourceUrl;
        public boolean hasExercise;
        public ArrayList<CnStudyDetailInfo.Detail> exerciseDetailList;
    }
}
