/*
 * Reads string values from the application's manifest meta-data; the Weixin app ID is the one key
 * exposed. Each lookup goes through one private helper that asks the PackageManager for the app's
 * own ApplicationInfo.
 */
package com.evmevex.ustudy.global.share.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest.xml中application的meta-data
 */
public class ManifestUtil {

    /**
     * 微信AppID，meta-data "WEIXIN_APPKEY"
     */
    public static String getWeixinKey(Context context) {
        return getMetaData(context, "WEIXIN_APPKEY");
    }

    /**
     * Returns null when the key is absent.
     */
    private static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required, or metaData stays null and every lookup falls through to
            // the null return.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Bundle.getString also gives null when the key is missing or holds a non-string
                // value.
                return ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the exception is only printed, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }
}
