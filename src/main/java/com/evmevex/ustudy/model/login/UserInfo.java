/*
 * Keeps the signed-in user on the device and reads it back key by key. spUserInfo copies a user's
 * fields into one private preferences file in a single edit, and the static getUserInfo and
 * setUserInfo overloads read or write single keys from any code that has a Context. The int and
 * boolean readers inspect the stored object through getAll, so text is parsed and anything
 * unreadable falls back to the caller's default.
 */
package com.evmevex.ustudy.model.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The signed-in user. As an object it is the user in the login answers; its statics read and
 * write the copy kept in the "userInfo" preferences, which spUserInfo fills after a login.
 * A value may be read with another type than it was stored with (schoolId is stored as text by
 * some screens and read as a number by others), so the getters convert.
 */
public class UserInfo {
    private static final String SP_NAME = "userInfo";

    private int id;
    /**
     * Public fields without getters; spUserInfo stores idNum and idNumStr, while password and
     * newVersionUser are never written to preferences here.
     */
    public String idNum;
    public String idNumStr;
    public String password;
    public boolean newVersionUser;
    private String name;
    private String nickName;
    private String loginToken;
    private String cityPath;
    private String city;
    private String cityName;
    private int userType;
    private String grade;
    private String classId;
    private String schoolId;
    private String schoolName;
    private String tel;
    private String headIcon;
    private String stuStatus;
    private String personId;
    private int period;
    private int registerFrom;
    private int existFlag;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getCityPath() {
        return cityPath;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public int getUserType() {
        return userType;
    }

    public String getGrade() {
        return grade;
    }

    public String getClassId() {
        return classId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getTel() {
        return tel;
    }

    /**
     * Keeps the given user as the signed-in one. The login password is not in the answer, so
     * "passWord" is left as the login screen stored it.
     */
    public void spUserInfo(Context context, UserInfo user) {
        // Every key goes into one editor that the final apply commits, so the in-memory prefs
        // change in one step; apply writes to disk in the background and reports no failure. user
        // must be non-null, and its fields, not this object's, are stored.
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putInt("id", user.id);
        // nonNull stores null text as "", so a later getUserInfo(context, key, "x") returns ""
        // rather than "x" for these keys.
        editor.putString("idNum", nonNull(user.idNum));
        editor.putString("idNumStr", nonNull(user.idNumStr));
        // showNumber repeats idNum under a second key, not idNumStr.
        editor.putString("showNumber", nonNull(user.idNum));
        editor.putString("name", nonNull(user.name));
        editor.putString("nickName", nonNull(user.nickName));
        editor.putString("loginToken", nonNull(user.loginToken));
        editor.putString("cityPath", nonNull(user.cityPath));
        editor.putString("city", nonNull(user.city));
        editor.putString("cityName", nonNull(user.cityName));
        editor.putInt("userType", user.userType);
        editor.putString("grade", nonNull(user.grade));
        editor.putString("classId", nonNull(user.classId));
        // Stored as text; getUserInfo(context, "schoolId", 0) parses it, so "1203" reads as 1203
        // and "" reads as 0.
        editor.putString("schoolId", nonNull(user.schoolId));
        editor.putString("schoolName", nonNull(user.schoolName));
        editor.putString("tel", nonNull(user.tel));
        editor.putString("headIcon", nonNull(user.headIcon));
        editor.putString("stuStatus", nonNull(user.stuStatus));
        editor.putString("personId", nonNull(user.personId));
        editor.putInt("period", user.period);
        editor.putInt("registerFrom", user.registerFrom);
        editor.putInt("existFlag", user.existFlag);
        editor.apply();
    }

    public static String getUserInfo(Context context, String key, String defValue) {
        // getAll hands back the stored object whatever its type, so there is no ClassCastException
        // as with a typed getter; a non-null value becomes text, e.g. Integer 5 gives "5" and
        // Boolean true gives "true".
        Object value = getSp(context).getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static int getUserInfo(Context context, String key, int defValue) {
        Object value = getSp(context).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // Non-empty text is trimmed and parsed: " 42 " gives 42, while "4.5" or "abc" give
        // defValue; Long, Float and other stored types also give defValue.
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static boolean getUserInfo(Context context, String key, boolean defValue) {
        Object value = getSp(context).getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            // parseBoolean is true only for "true" in any letter case; other non-empty text such
            // as "1" gives false, not defValue.
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    public static void setUserInfo(Context context, String key, String value) {
        // Each setter applies its own edit; writing a key with another type replaces the stored
        // type, which the readers above accept.
        getSp(context).edit().putString(key, value).apply();
    }

    public static void setUserInfo(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static void setUserInfo(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Shows the user's head picture in the view; without one the view keeps its own image.
     */
    public static void setUserInfo(Context context, ImageView headView) {
        String headIcon = getUserInfo(context, "headIcon", "");
        // ImageLoader must be initialised before displayImage, so an uninitialised loader also
        // leaves the view unchanged.
        if (!TextUtils.isEmpty(headIcon) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(headIcon, headView);
        }
    }

    public static int getUserId(Context context) {
        // 0 when no user is stored or the stored id cannot be read as an int.
        return getUserInfo(context, "id", 0);
    }

    public static String getLoginToken(Context context) {
        return getUserInfo(context, "loginToken", "");
    }

    /**
     * userType 1 is a student, 2 a teacher.
     */
    public static boolean isStudent(Context context) {
        // Defaults to 1, so with no stored user or an unreadable userType the user counts as a
        // student.
        return getUserInfo(context, "userType", 1) == 1;
    }

    private static SharedPreferences getSp(Context context) {
        // Going through the application context means every caller reaches the same file, whatever
        // Context it passes.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        // Lists only some fields; loginToken, password, tel and nickName are left out.
        return "UserInfo{id=" + id + ", idNum=" + idNum + ", name=" + name + ", userType=" + userType
                + ", grade=" + grade + ", classId=" + classId + ", schoolId=" + schoolId
                + ", schoolName=" + schoolName + ", cityPath=" + cityPath + ", city=" + city + "}";
    }
}
