package com.evmevex.ustudy.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general preferences. edit() always hands out the same editor, so puts made through
 * several edit() calls are written together by the next apply() or commit().
 */
public class Spreader {
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    public static void init(Application application) {
        sp = application.getSharedPreferences("spreader", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public static SharedPreferences getSp() {
        return sp;
    }

    public static SharedPreferences.Editor edit() {
        return editor;
    }
}
