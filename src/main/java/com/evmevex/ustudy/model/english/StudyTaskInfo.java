/*
 * Holds the answer of the task list call as a tree: code and msg, then one page of missions, each
 * mission's exercises and, under an exercise, one entry per module. Every class in the tree
 * implements Serializable and its lists are typed as ArrayList, so the whole tree can be
 * serialized in one piece. No class has setters or constructors, so fields keep Java defaults (0,
 * false, null) unless they are written directly, for example by a reflection-based JSON reader.
 */
package com.evmevex.ustudy.model.english;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's tasks (missions), a page of them, with totalCount of all.
 */
public class StudyTaskInfo implements Serializable {
    /**
     * code and msg are stored, but the class never checks them; only code has a getter, so msg
     * cannot be read from outside.
     */
    private int code;
    private String msg;
    /**
     * Null when the answer carried no data; getData then returns null, so callers check it before
     * reaching missions.
     */
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * A static nested class, so it keeps no link to an outer StudyTaskInfo and can be created and
     * serialized alone; the same holds for each class below.
     */
    public static class DataEntity implements Serializable {
        private int totalCount;
        private ArrayList<MissionsEntity> missions;

        public int getTotalCount() {
            return totalCount;
        }

        /**
         * Returns the list this object holds, not a copy, so a caller's changes show in the model;
         * it is null when no list was set.
         */
        public ArrayList<MissionsEntity> getMissions() {
            return missions;
        }

        /**
         * A task: its exercises and how far the user got (percent).
         */
        public static class MissionsEntity implements Serializable {
            private String missionName;
            /** end time in ms */
            private long endDate;
            /** 1: shown */
            private int status;
            /**
             * Nothing in this class keeps it within 0..100 or checks it against the isdone of the
             * exercises.
             */
            private int finishPercent;
            private ArrayList<SubExerciseEntity> subExercise;

            public String getMissionName() {
                return missionName;
            }

            public long getEndDate() {
                return endDate;
            }

            public int getStatus() {
                return status;
            }

            public int getFinishPercent() {
                return finishPercent;
            }

            public ArrayList<SubExerciseEntity> getSubExercise() {
                return subExercise;
            }

            /**
             * An exercise of the task; a section or dialogue exercise may have one entry per
             * module in modules.
             */
            public static class SubExerciseEntity implements Serializable {
                private String exerciseName;
                private int isdone;
                /** 1 word, 2 section, 3 dialogue, 4 spelling */
                private int exerciseType;
                /** 1 listen, 2 read, 3 recite */
                private int optionType;
                private int score;
                /**
                 * bookId through resourceUrl locate this exercise's material; ModulesEntity has
                 * the same fields for one module, so when modules is present the values here and
                 * in the module entries may differ.
                 */
                private int bookId;
                private int moduleId;
                private String moduleName;
                private int unitId;
                private String unitName;
                private String unitTitle;
                private String resourceUrl;
                /**
                 * Null when no list was set; getModules returns this list itself, not a copy.
                 */
                private ArrayList<ModulesEntity> modules;

                public String getExerciseName() {
                    return exerciseName;
                }

                public int getIsdone() {
                    return isdone;
                }

                public int getExerciseType() {
                    return exerciseType;
                }

                public int getOptionType() {
                    return optionType;
                }

                public int getScore() {
                    return score;
                }

                public int getBookId() {
                    return bookId;
                }

                public int getModuleId() {
                    return moduleId;
                }

                public String getModuleName() {
                    return moduleName;
                }

                public int getUnitId() {
                    return unitId;
                }

                public String getUnitName() {
                    return unitName;
                }

                public String getUnitTitle() {
                    return unitTitle;
                }

                public String getResourceUrl() {
                    return resourceUrl;
                }

                public ArrayList<ModulesEntity> getModules() {
                    return modules;
                }

                /**
                 * Has the same fields as SubExerciseEntity without exerciseName and modules, so
                 * the tree ends at this level; exerciseType and optionType are plain ints, as in
                 * the parent.
                 */
                public static class ModulesEntity implements Serializable {
                    private String moduleName;
                    private int isdone;
                    private int exerciseType;
                    private int optionType;
                    private int score;
                    private int bookId;
                    private int moduleId;
                    private int unitId;
                    private String unitName;
                    private String unitTitle;
                    private String resourceUrl;

                    public String getModuleName() {
                        return moduleName;
                    }

                    public int getIsdone() {
                        return isdone;
                    }

                    public int getExerciseType() {
                        return exerciseType;
                    }

                    public int getOptionType() {
                        return optionType;
                    }

                    public int getScore() {
                        return score;
                    }

                    public int getBookId() {
                        return bookId;
                    }

                    public int getModuleId() {
                        return moduleId;
                    }

                    public int getUnitId() {
                        return unitId;
                    }

                    public String getUnitName() {
                        return unitName;
                    }

                    public String getUnitTitle() {
                        return unitTitle;
                    }

                    public String getResourceUrl() {
                        return resourceUrl;
                    }
                }
            }
        }
    }
}
