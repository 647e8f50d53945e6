/*
 * Masks phone and student numbers for display, keeping some leading and trailing characters and
 * replacing the characters between them with asterisks.
 */
package com.evmevex.ustudy.utils;

public class StringUtils {
    public static String modifyPhoneNumber(String number) {
        // Keeps the first 3 and last 4 characters and always inserts exactly four stars. For
        // example, "13812345678" becomes "138****5678". Input shorter than 4 characters makes
        // substring throw.
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4, number.length());
    }

    public static String modifyStudentNumber(String number) {
        // Numbers of up to 6 characters are returned unchanged, since a 2-character prefix plus a
        // 4-character suffix would leave nothing to hide.
        if (number.length() <= 6) {
            return number;
        }
        String prefix = number.substring(0, 2);
        String suffix = number.substring(number.length() - 4, number.length());
        // The middle is everything between the 2-character prefix and the 4-character suffix. For
        // example, "2023001234" gives prefix "20", a 4-character middle and suffix "1234",
        // producing "20****1234". The output keeps the original length.
        String center = number.substring(2, number.length() - 4);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(prefix);

        for (int i = 0; i < center.length(); i++) {
            stringBuilder.append("*");
        }
        stringBuilder.append(suffix);
        return stringBuilder.toString();
    }
}
