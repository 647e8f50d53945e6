/*
 * Holds the grade table as one lazily built singleton: names with codes 1 to 9, split into a 1–6
 * subset and a 7–9 subset. It turns a grade code into a phase, a name or a start year, and turns a
 * year back into a code, using TimeUtil's current year.
 */
package com.evmevex.ustudy.utils;

import com.phoenix.baselib.util.TimeUtil;
import com.evmevex.ustudy.model.user.GradeModel;

import java.util.ArrayList;
import java.util.List;

public class GradeUtil {

    /**
     * volatile lets the double-checked lock in getInstance hand out the instance only once it is
     * fully built.
     */
    private static volatile GradeUtil instance;
    /**
     * The three name arrays are indexed in parallel with gradeCodes, so index i always names code
     * i+1.
     */
    String[] grades = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};
    String[] gradeName = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};
    String[] gradeNameNoBracket = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};
    int[] gradeCodes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * These arrays split the full table at code 6; each name array lines up by index with its code
     * array.
     */
    String[] gradesForXX = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    String[] gradesForCZ = new String[]{"七年级", "八年级", "九年级"};
    int[] gradeCodesForXX = new int[]{1, 2, 3, 4, 5, 6};
    int[] gradeCodesForCZ = new int[]{7, 8, 9};

    private List<GradeModel> gradeModels = new ArrayList<>();
    private List<GradeModel> gradeModelsForXX;
    private List<GradeModel> gradeModelsForCZ;

    /**
     * Builds the three lists from the parallel arrays. Each loop runs to the name array's length,
     * so a name array longer than its code array would throw.
     */
    private GradeUtil() {

        for (int i = 0; i < grades.length; i++) {
            gradeModels.add(new GradeModel(grades[i], gradeCodes[i]));
        }

        gradeModelsForXX = new ArrayList<>();
        for (int i = 0; i < gradesForXX.length; i++) {
            gradeModelsForXX.add(new GradeModel(gradesForXX[i], gradeCodesForXX[i]));
        }

        gradeModelsForCZ = new ArrayList<>();
        for (int i = 0; i < gradesForCZ.length; i++) {
            gradeModelsForCZ.add(new GradeModel(gradesForCZ[i], gradeCodesForCZ[i]));
        }

    }

    public static GradeUtil getInstance() {
        if (instance == null) {
            synchronized (GradeUtil.class) {
                if (instance == null) {
                    instance = new GradeUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the internal array itself, so any change a caller makes is seen by every other user
     * of the singleton.
     */
    public String[] getGradeName() {
        return gradeName;
    }

    public List<GradeModel> getGradeModels() {
        return gradeModels;
    }

    public List<GradeModel> getGradeModelsForXX() {
        return gradeModelsForXX;
    }

    public List<GradeModel> getGradeModelsForCZ() {
        return gradeModelsForCZ;
    }

    /**
     * A null model throws NullPointerException. Codes up to 6 give phase 1, 7 to 9 give phase 2,
     * and anything higher gives 3; for example, code 8 gives 2.
     */
    public int getGradePhase(GradeModel gradeModel) {
        if (gradeModel.getCode() <= 6) {
            return 1;
        } else if (gradeModel.getCode() <= 9) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * If the current year is Y, code 3 gives Y-3, and code 8 gives Y-8+6 = Y-2.
     */
    public int getStartYear(GradeModel gradeModel) {
        int currentYear = TimeUtil.getCurrentYear();
        if (gradeModel.getCode() <= 6) {
            return currentYear - gradeModel.getCode();
        } else if (gradeModel.getCode() <= 9) {
            return currentYear - gradeModel.getCode() + 6;
        } else {
            return currentYear - gradeModel.getCode();
        }
    }

    /**
     * Linear search over the full list. It returns null for an unknown code such as 0 or 10, so
     * callers must check the result.
     */
    public GradeModel getGradeModel(int code) {
        for (int i = 0; i < gradeModels.size(); i++) {
            if (code == gradeModels.get(i).getCode()) {
                return gradeModels.get(i);
            }
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when the code is not found.
     */
    public String getGradeName(int code) {

        for (int i = 0; i < gradeCodes.length; i++) {
            if (code == gradeCodes[i]) {
                return gradeName[i];
            }
        }
        return "";
    }

    public String getGradeNameNoBracket(int code) {

        for (int i = 0; i < gradeCodes.length; i++) {
            if (code == gradeCodes[i]) {
                return gradeNameNoBracket[i];
            }
        }
        return "";
    }

    /**
     * For codes 1 to 6 this undoes getStartYear: Y-3 gives back 3. For later grades it does not,
     * because of the +6 there.
     */
    public int getGradeIdByYear(int year) {
        return TimeUtil.getCurrentYear() - year;
    }
}
