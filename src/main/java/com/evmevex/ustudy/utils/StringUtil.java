package com.evmevex.ustudy.utils;

import com.evmevex.ustudy.global.Constants;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean checkPhoneNumber(String phone) {
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean checkPassword(String pwd) {
        return pwd != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", pwd);
    }

    /**
     * 1 to 16 Chinese characters, letters, digits or underscores.
     */
    public static boolean checkUserName(String name) {
        return name != null && Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,16}$", name);
    }

    /**
     * Drops tabs, carriage returns and line breaks.
     */
    public static String replaceSpecialStr(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[\\t\\r\\n]", "");
    }

    /**
     * Local cache path of a book's file: ROOT_FILE_PATH + bookId + "/" + unitName + "/" + the
     * url's last segment.
     */
    public static String translateUrl2NativeUri(String url, int bookId, String unitName) {
        String[] names = url.split("/");
        return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + names[names.length - 1];
    }
}
