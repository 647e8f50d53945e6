/*
 * Holds a list of exercise details, each with an id, type, score, average and completion flag.
 */
package com.evmevex.ustudy.model.chinese;

import java.io.Serializable;
import java.util.ArrayList;

public class CnStudyDetailInfo implements Serializable {

    public int code;
    public String msg;
    public ArrayList<Detail> data;

    public static class Detail implements Serializable {
        /**
         * An int here, while the practice models use a boolean hasDone.
         */
        public int hasDone;
        public int exerciseId;
        public int type;
        public int score;
        public int avg;
    }
}
