/*
 * Checks the masking of login account numbers: an 11-digit phone number keeps its first three and
 * last four digits, an 8-digit student number keeps its first two and last four, and a 6-digit one
 * is left whole.
 */
package com.evmevex.ustudy.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void masksAccountNumbersShownOnTheLoginScreens() {
        assertEquals("138****5678", StringUtils.modifyPhoneNumber("13812345678"));
        assertEquals("12**5678", StringUtils.modifyStudentNumber("12345678"));
        assertEquals("123456", StringUtils.modifyStudentNumber("123456"));
    }
}
