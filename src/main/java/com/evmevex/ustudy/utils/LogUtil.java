/*
 * Thin wrappers over android.util.Log that write only while the shared isDebug flag is true. The
 * single-argument overloads use a fixed default tag, and getLogInfo formats a stack frame's
 * location as a bracketed string.
 */
package com.evmevex.ustudy.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "way";

    /**
     * This is public and static, so setting it false anywhere silences every method here for the
     * whole process.
     */
    public static boolean isDebug = true;

    public static final String SEPARATOR = ",";

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    /**
     * Same as the one-argument forms, but the caller supplies the tag in place of the default.
     */
    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    //log getLogInfo
    public static String getLogInfo(StackTraceElement stackTraceElement) {
        // The file name may be null when the frame has no source info. The line number is negative
        // when unknown, and the code passes both through unchanged.
        String fileName = stackTraceElement.getFileName();
        String className = stackTraceElement.getClassName();//包名+类名
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append(" ");
        stringBuilder.append("fileName=")
                .append(fileName);
        stringBuilder.append(SEPARATOR);
        stringBuilder.append("className=")
                .append(className);
        stringBuilder.append(SEPARATOR);
        stringBuilder.append("methodName=")
                .append(methodName);
        stringBuilder.append(SEPARATOR);
        stringBuilder.append("lineNumber=")
                .append(lineNumber);

        stringBuilder.append(" ");
        stringBuilder.append("]");
        stringBuilder.append(" ");

        return stringBuilder.toString();
    }
}
