package com.evmevex.ustudy.global;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Storage folders, each ending in "/", under the app's external files folder (its internal files
 * folder when there is no external storage). They are made when this class is first used, so
 * callers may make one more level with mkdir.
 */
public class Constants {

    private static final String APP_FILE_PATH = appFilePath();

    /** Book resources: ROOT_FILE_PATH + bookId + "/" + unitName + "/" + file */
    public static final String ROOT_FILE_PATH = dir(APP_FILE_PATH + "ustudy/");
    /** Second cache folder, cleared with ROOT_FILE_PATH by 删除缓存 */
    public static final String ROOT_FILE_PATH2 = dir(appCachePath());

    /** Oral evaluation recordings of the H5 pages, one folder per recording */
    public static final String RECORD_PATH = dir(APP_FILE_PATH + "record/");
    /** Recordings made while practising, replayed on the result screens */
    public static final String RECORD_PRACTICE_CACHE_FILE_PATH = dir(APP_FILE_PATH + "practice/");
    /** My recordings: + userId + "/" + chinese|english + "/" + grade + "/" + unit folder */
    public static final String RECORD_SDCARD_FILE_PATH = dir(APP_FILE_PATH + "myrecord/");
    /** Recordings gathered for one share */
    public static final String RECORD_SDCARD_CACHE_FILE_PATH = dir(APP_FILE_PATH + "myrecord_cache/");
    /** Zips of shared recordings */
    public static final String RECORD_SDCARD_ZIP_FILE_PATH = dir(APP_FILE_PATH + "myrecord_zip/");
    /** Temporary copy of a recording being replayed */
    public static final String RECORD_SDCARD_REPLAY_TMP_PATH = dir(APP_FILE_PATH + "myrecord_replay/");

    public static final String DOWNLOAD_APK_PATH = dir(APP_FILE_PATH + "download/apk/");
    public static final String DOWNLOAD_IMAGE_PATH = dir(APP_FILE_PATH + "download/image/");
    public static final String DOWNLOAD_FILE_PATH = dir(APP_FILE_PATH + "download/file/");

    private static String appFilePath() {
        Context context = Utils.getApp();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    private static String appCachePath() {
        Context context = Utils.getApp();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    private static String dir(String path) {
        new File(path).mkdirs();
        return path;
    }
}
