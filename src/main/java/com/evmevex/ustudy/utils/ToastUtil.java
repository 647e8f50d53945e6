package com.evmevex.ustudy.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * One toast at a time: a new message replaces the one showing.
 */
public class ToastUtil {
    private static Toast toast;

    /**
     * duration is Toast.LENGTH_SHORT/LENGTH_LONG, or a time in milliseconds (over 2000 counts as
     * long).
     */
    public static void show(Context context, String msg, int duration) {
        int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), msg, length);
        toast.show();
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, @StringRes int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, @StringRes int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }
}
