/*
 * Stores app settings and per-user state in Android SharedPreferences, with one named preference
 * file per concern. Each concern has a setter that writes with commit, which saves to disk before
 * returning, and a getter that returns a default when the key is missing. Two cleanup entry points
 * each act only when their condition holds. cleanV200SpIfNeeded empties the app's shared_prefs
 * directory and the SD-card cache, then records a flag. cleanBookResByVersionIfNeeded clears
 * walkman status, download flags and the SD cache when a new resource version is passed in.
 * Several files are keyed by caller data such as city id, card number or file name, so the setter
 * and the getter must receive the same key string.
 */
package com.evmevex.ustudy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.books.ChangeBooksInfo;
import com.evmevex.ustudy.model.chinese.CnDictationDelay;
import com.evmevex.ustudy.model.chinese.CnDictationOrder;

import java.io.File;

public class SharedPreferencesTools {

    /**
     * The wipe runs only while the flag reads false. The flag is written after the directory has
     * been emptied, so it lands in the freshly cleared directory and later calls skip the wipe.
     */
    public static void cleanV200SpIfNeeded(Context context) {
        if (!hasCleanedAllSpV200(context)) {
            // The path is built from the application package name. deleteFilesByDirectory removes
            // only the direct children of this directory.
            File spFile = new File("/data/data/" + context.getApplicationContext().getPackageName() + "/shared_prefs");
            deleteFilesByDirectory(spFile);
            // delSdCache works on its own thread, so this method and the flag write finish before
            // the SD-card cache is actually gone.
            delSdCache();
            setHasCleanedAllSpV200(context, true);
        }
    }

    /**
     * 清除版本附属资源文件，比如教材资源或者资源文件
     *
     * @param version 版本号
     */
    public static void cleanBookResByVersionIfNeeded(Context context, String version) {
        // TextUtils.isEmpty covers both null and "", so an empty version never triggers cleanup.
        // Example: stored "" on first run and version "2" clears everything and stores "2"; a
        // second call with "2" does nothing.
        if (!TextUtils.isEmpty(version) && !version.equals(getBookResVersion(context))) {
            clearTextbooksWalkmanStatus(context);
            clearDownloaded(context);
            delSdCache();
            // The new version is stored last, so if an earlier step throws, the version still
            // differs and the cleanup runs again on the next call.
            setBookResVersion(context, version);
        }
    }


    /**
     * 是否已清除了SP
     *
     * @param hasCleaned
     */
    private static void setHasCleanedAllSpV200(Context context, boolean hasCleaned) {
        if (context != null) {
            // The flag lives in its own preference file, separate from every other file written
            // here. Only this setter and hasCleanedAllSpV200 use it.
            SharedPreferences prefs = context.getSharedPreferences("CLEAN_ALL_SP_600", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("hasCleaned", hasCleaned);
            editor.commit();
        }
    }

    private static boolean hasCleanedAllSpV200(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CLEAN_ALL_SP_600", Context.MODE_PRIVATE);
        // The default is false, so a fresh install, or one whose flag file was deleted, performs
        // the wipe once.
        return prefs.getBoolean("hasCleaned", false);
    }

    /**
     * 设置教材资源版本
     *
     * @param version
     */
    private static void setBookResVersion(Context context, String version) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("BOOK_RES_VERSION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bookResVersion", version);
            editor.commit();
        }
    }

    private static String getBookResVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("BOOK_RES_VERSION", Context.MODE_PRIVATE);
        // The default "" never equals a non-empty version, so the first non-empty version always
        // triggers the cleanup in cleanBookResByVersionIfNeeded.
        return prefs.getString("bookResVersion", "");
    }

    /**
     * 删除文件夹下所有文件
     *
     * @param directory
     */
    private static void deleteFilesByDirectory(File directory) {
        // A null, missing or non-directory argument makes this a no-op.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                // File.delete removes files and empty folders only. A subfolder that still has
                // content stays in place, and a failed delete is silently ignored.
                item.delete();
            }
        }
    }

    private static void delSdCache() {
        // The thread is started and never joined, so callers get no signal of completion or
        // failure. CommonTools.deleteSDCardFolder does the actual removal of
        // Constants.ROOT_FILE_PATH.
        new Thread() {
            public void run() {
                File file = new File(Constants.ROOT_FILE_PATH);
                CommonTools.deleteSDCardFolder(file);
            }
        }.start();
    }

    /**
     * 设置是否是第一次登录
     *
     * @param firstLog
     */
    public static void setIsFirstTimeLogin(Context context, boolean firstLog) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstTime", firstLog);
            editor.commit();
        }
    }

    public static boolean getIsFirstTimeLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // The default is true, so an install with no record counts as a first login until
        // setIsFirstTimeLogin stores false.
        return prefs.getBoolean("isFirstTime", true);
    }

    /**
     * 保存关于我界面数据
     */
    public static void setAboutMeData(Context context, String name, String data) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("USTUDY_ABOUTME_DATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The caller's name becomes the key, so every about-me value shares this one file and
            // clearAboutMeData removes all of them at once.
            editor.putString(name, data);
            editor.commit();
        }
    }

    public static String getAboutMeData(Context context, String name) {
        // The result is "" both for a null context and for a missing key, so callers cannot tell
        // these two cases apart.
        String data = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("USTUDY_ABOUTME_DATA", Context.MODE_PRIVATE);
            data = prefs.getString(name, "");
        }

        return data;
    }

    /**
     * 清空关于我界面所有数据
     *
     * @param context
     */
    public static void clearAboutMeData(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("USTUDY_ABOUTME_DATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    public static void setCityPath(Context context, String cityId, String cityPath) {
        // There is no null check on context here, unlike the about-me methods; a null context
        // throws.
        SharedPreferences sp = context.getSharedPreferences("CITY_PATH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(cityId, cityPath);
        editor.commit();
    }

    public static String getCityPath(Context context, String cityId) {
        SharedPreferences sp = context.getSharedPreferences("CITY_PATH", Context.MODE_PRIVATE);
        // The result is "" when no path was stored for that city id.
        return sp.getString(cityId, "");
    }

    public static void setLoginPath(Context context, String cityId, String loginPath) {
        // This is a separate file from CITY_PATH, so the same cityId can map to different values
        // in the two files.
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_PATH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cityId, loginPath);
        editor.commit();
    }

    public static String getLoginPath(Context context, String cityId) {
        SharedPreferences prefs = context.getSharedPreferences("LOGIN_PATH", Context.MODE_PRIVATE);
        return prefs.getString(cityId, "");
    }

    /**
     * 清空baseUrl
     *
     * @param context
     */
    public void clearBaseUrl(Context context) {
        // This is an instance method, unlike the rest of the class, so a caller needs an object to
        // call it. It removes every key in the BASE_URL file.
        SharedPreferences prefs = context.getSharedPreferences("BASE_URL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public static void setDownloadInfo(Context context, String fileName, boolean downloaded) {
        // The file name itself is the key. isDownloaded reads the same file using its own argument
        // as the key, so both calls must pass the same string.
        SharedPreferences prefs = context.getSharedPreferences("downloadInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(fileName, downloaded);
        editor.commit();
    }

    public static boolean isDownloaded(Context context, String downloadPath) {
        boolean downloaded = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("downloadInfo", Context.MODE_PRIVATE);
            // The result is false for a null context and for an unknown path.
            downloaded = prefs.getBoolean(downloadPath, false);
        }
        return downloaded;
    }

    private static void clearDownloaded(Context context) {
        // This clears every download flag at once. Because cleanBookResByVersionIfNeeded calls it,
        // after a version change every file reads as not downloaded.
        SharedPreferences prefs = context.getSharedPreferences("downloadInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 设置设置项是否开启
     *
     * @param attr
     * @param opened
     */
    public static void setSettingsAttr(Context context, String attr, boolean opened) {
        SharedPreferences sp = context.getSharedPreferences("appSettingsInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(attr, opened);
        editor.commit();
    }

    public static boolean getSettingsAttr(Context context, String attr) {
        // Settings default to on: the result is true when context is null or the attribute was
        // never stored.
        boolean opened = true;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("appSettingsInfo", Context.MODE_PRIVATE);
            opened = prefs.getBoolean(attr, true);
        }
        return opened;
    }

    /**
     * This reads the same appSettingsInfo file as getSettingsAttr but defaults to false. An
     * attribute that was never set therefore reads true through one getter and false through the
     * other.
     */
    public static boolean getLinkLetterAttr(Context context, String attr) {
        boolean opened = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("appSettingsInfo", Context.MODE_PRIVATE);
            opened = prefs.getBoolean(attr, false);
        }
        return opened;
    }

    /**
     * 设置教材内列表和序列播放状态
     *
     * @param textbooksWalkmanStatus
     */
    public static void setTextbooksWalkmanStatus(Context context, String textbooksWalkmanStatus, String status) {
        // The caller-supplied key maps to a status string. The whole file is cleared on a resource
        // version change.
        SharedPreferences prefs = context.getSharedPreferences("TEXTBOOKS_WALKMAN_STATUS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(textbooksWalkmanStatus, status);
        editor.commit();
    }

    public static void clearTextbooksWalkmanStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TEXTBOOKS_WALKMAN_STATUS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public static String getTextbooksWalkmanStatus(Context context, String textbooksWalkmanStatus) {
        SharedPreferences prefs = context.getSharedPreferences("TEXTBOOKS_WALKMAN_STATUS", Context.MODE_PRIVATE);
        return prefs.getString(textbooksWalkmanStatus, "");
    }

    /**
     * 设置当前选中的城市
     *
     * @param city
     */
    public static void setSelectCity(Context context, String city) {
        SharedPreferences prefs = context.getSharedPreferences("SELECT_CITY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("city", city);
        editor.commit();
    }

    public static String getSelectCity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SELECT_CITY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        return prefs.getString("city", "");
    }

    /**
     * 设置中文听写时间间隔
     */
    public static void setDictationDelay(Context context, CnDictationDelay delay) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_DELAY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The three fields are stored under separate keys. Their getters default to index 1, delay
        // 3 and text "3s", so the defaults describe one consistent choice only as long as they are
        // kept in step.
        editor.putInt("index", delay.index);
        editor.putInt("delay", delay.delay);
        editor.putString("text", delay.text);
        editor.commit();
    }

    public static int getCnDictationDelayIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_DELAY", Context.MODE_PRIVATE);
        // Returns 1 when nothing has been saved, matching the default delay of 3 and text "3s".
        return prefs.getInt("index", 1);
    }

    public static int getCnDictationDelay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_DELAY", Context.MODE_PRIVATE);
        // Returns 3 when unset; the value is whatever number CnDictationDelay.delay held when
        // saved.
        return prefs.getInt("delay", 3);
    }

    public static String getCnDictationDelayText(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_DELAY", Context.MODE_PRIVATE);
        return prefs.getString("text", "3s");
    }

    /**
     * 设置中文听写顺序
     */
    public static void setDictationOrder(Context context, CnDictationOrder cnDictationOrder) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_ORDER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Index and text are stored separately. Their getters default to index 0 and a fixed text
        // label.
        editor.putInt("index", cnDictationOrder.index);
        editor.putString("text", cnDictationOrder.text);
        editor.commit();
    }

    public static int getCnDictationOrderIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_ORDER", Context.MODE_PRIVATE);
        return prefs.getInt("index", 0);
    }

    public static String getCnDictationOrder(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_ORDER", Context.MODE_PRIVATE);
        // The default label pairs with the default index 0 from getCnDictationOrderIndex.
        return prefs.getString("text", "顺序听写");
    }

    /**
     * 设置标记
     *
     * @param tag
     */
    public static void setRememberTag(Context context, String tag) {
        SharedPreferences prefs = context.getSharedPreferences("REMEMBER_TAG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tag", tag);
        editor.commit();
    }

    public static String getRememberTag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("REMEMBER_TAG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The default is the string "0", not an empty string, so callers comparing against "" will
        // never match an unset tag.
        return prefs.getString("tag", "0");
    }

    /**
     * 设置客服登录标记
     *
     * @param isLogin true 已经登录了 false 未登录
     */
    public static void setKFLoginBoolean(Context context, boolean isLogin) {
        SharedPreferences prefs = context.getSharedPreferences("KF_LOGIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }

    public static Boolean getKFLoginBoolean(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("KF_LOGIN", Context.MODE_PRIVATE);
        // The primitive is autoboxed into Boolean, so the result is never null.
        return prefs.getBoolean("isLogin", false);
    }


    /**
     * 设置用户的书籍列表
     */
    public static void setBookList(Context context, String cardNumber, ChangeBooksInfo changeBooksInfo) {
        Gson gson = new Gson();
        // Gson serializes the whole object to JSON, which is stored as a string under the card
        // number.
        String json = gson.toJson(changeBooksInfo, ChangeBooksInfo.class);
        SharedPreferences prefs = context.getSharedPreferences("BOOK_LIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cardNumber, json);
        editor.commit();
    }

    /**
     * 获取用户的书籍列表
     */
    public static ChangeBooksInfo getBookList(Context context, String cardNumber) {
        SharedPreferences prefs = context.getSharedPreferences("BOOK_LIST", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key yields "", which Gson turns into null. Callers must therefore handle a
        // null result for a card number with no saved list.
        return gson.fromJson(prefs.getString(cardNumber, ""), ChangeBooksInfo.class);
    }

    /**
     * 设置当前用户的book id
     */
    public static void setCurrBookId(Context context, String cardNumber, int bookId) {
        SharedPreferences prefs = context.getSharedPreferences("CURR_BOOK_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(cardNumber, bookId);
        editor.commit();
    }

    /**
     * 获取当前登陆用户的book id
     */
    public static int getCurrBookId(Context context, String cardNumber) {
        SharedPreferences prefs = context.getSharedPreferences("CURR_BOOK_ID", Context.MODE_PRIVATE);
        // The result is -1 when no book id was saved for this card number.
        return prefs.getInt(cardNumber, -1);
    }

    /**
     * 设置当前用户的书名
     */
    public static void setCurrBookName(Context context, String bookName) {
        SharedPreferences prefs = context.getSharedPreferences("CURR_BOOK_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The value is a book name stored under the key "curr_book_id". This file is separate from
        // CURR_BOOK_ID, so the two never collide.
        editor.putString("curr_book_id", bookName);
        editor.commit();
    }

    public static String getCurrBookName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CURR_BOOK_NAME", Context.MODE_PRIVATE);
        return prefs.getString("curr_book_id", "");
    }

    /**
     * 设置书籍列表后台加载时间戳
     */
    public static void setBookTimeStamp(Context context, long ms) {
        SharedPreferences prefs = context.getSharedPreferences("BOOK_TIME_STAMP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("book_time_stamp", ms);
        editor.commit();
    }

    public static long getBookTimeStamp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("BOOK_TIME_STAMP", Context.MODE_PRIVATE);
        // The default is the current time at the moment of the call. With nothing stored, the
        // stamp looks brand new; for example, now minus the stamp comes out near 0.
        return prefs.getLong("book_time_stamp", System.currentTimeMillis());
    }

    /**
     * 设置当前用户是否为语文用户
     */
    public static void setIsCnUser(Context context, boolean isCnUser) {
        SharedPreferences prefs = context.getSharedPreferences("IS_CN_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_cn_user", isCnUser);
        editor.commit();
    }

    public static boolean getIsCnUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IS_CN_USER", Context.MODE_PRIVATE);
        // The default is false until setIsCnUser stores true.
        return prefs.getBoolean("is_cn_user", false);
    }

    public static void setSemester(Context context, int semester) {
        SharedPreferences prefs = context.getSharedPreferences("SEMESTER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("semester", semester);
        editor.commit();
    }

    public static int getSemester(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SEMESTER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The default semester is 0 when nothing has been saved.
        return prefs.getInt("semester", 0);
    }

    public static void setWordSelected(Context context, boolean select) {
        SharedPreferences prefs = context.getSharedPreferences("CN_WORD_SELECTED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isSelected", select);
        editor.commit();
    }

    public static Boolean getWordSelected(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CN_WORD_SELECTED", Context.MODE_PRIVATE);
        // Returns a boxed false when unset, never null.
        return prefs.getBoolean("isSelected", false);
    }

    public static void setDictationChecked(Context context, boolean checked) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_CHECKED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isChecked", checked);
        editor.commit();
    }

    public static Boolean getDictationChecked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CN_DICTATION_CHECKED", Context.MODE_PRIVATE);
        // Returns a boxed false when unset, never null.
        return prefs.getBoolean("isChecked", false);
    }

    public static void setEnSectionRead(Context context, boolean read) {
        SharedPreferences prefs = context.getSharedPreferences("EN_SECTION_READ", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRead", read);
        editor.commit();
    }

    public static Boolean getEnSectionRead(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("EN_SECTION_READ", Context.MODE_PRIVATE);
        // Returns a boxed false when unset, never null.
        return prefs.getBoolean("isRead", false);
    }

    /**
     * 保存背诵的数据并显示时长
     *
     * @param open
     */
    public static void setSaveRecord(Context context, boolean open) {
        SharedPreferences prefs = context.getSharedPreferences("SAVE_RECORD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SaveRecord", open);
        editor.commit();
    }

    public static Boolean getSaveRecord(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SAVE_RECORD", Context.MODE_PRIVATE);
        // The default is true, unlike most flags here, so this option reads as on until it is
        // explicitly stored as false.
        return prefs.getBoolean("SaveRecord", true);
    }


    public static void setShowDialogTip(Context context, boolean show) {
        SharedPreferences prefs = context.getSharedPreferences("SHOW_TIP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_tip", show);
        editor.commit();
    }

    public static Boolean getShowDialogTip(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHOW_TIP", Context.MODE_PRIVATE);
        // The default is false, so the tip reads as off until setShowDialogTip stores true.
        return prefs.getBoolean("show_tip", false);
    }

    /**
     * 设置英语错词本 学生首次进拼写帮助
     */
    public static void setEnWrongWordSpellHelp(Context context, boolean show) {
        // The spell-help and recite-help flags share the EN_WRONG_WORD_HELP file under different
        // keys, so setting one does not change the other.
        SharedPreferences prefs = context.getSharedPreferences("EN_WRONG_WORD_HELP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showEnSpellHelp", show);
        editor.commit();
    }

    /**
     * 获取英语错词本 学生首次进拼写帮助
     */
    public static Boolean getEnWrongWordSpellHelp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("EN_WRONG_WORD_HELP", Context.MODE_PRIVATE);
        // Returns false when the key was never written.
        return prefs.getBoolean("showEnSpellHelp", false);
    }

    /**
     * 设置英语错词本 学生首次进背诵帮助
     */
    public static void setEnWrongWordReciteHelp(Context context, boolean show) {
        SharedPreferences prefs = context.getSharedPreferences("EN_WRONG_WORD_HELP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showEnWordReciteHelp", show);
        editor.commit();
    }

    /**
     * 获取英语错词本 学生首次进背诵帮助
     */
    public static Boolean getEnWrongWordReciteHelp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("EN_WRONG_WORD_HELP", Context.MODE_PRIVATE);
        // Returns false when the key was never written, independently of the spell-help key.
        return prefs.getBoolean("showEnWordReciteHelp", false);
    }
}
