/*
 * Converts dp to pixels and reads the screen width in pixels, both from the display metrics.
 */
package com.evmevex.ustudy.widget.indicator.buildins;

import android.content.Context;

/**
 * 尺寸换算
 */
public final class UIUtil {

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for positive values: 5 dp at density 1.5
        // is 7.5 → 8.
        return (int) (dpValue * density + 0.5);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
