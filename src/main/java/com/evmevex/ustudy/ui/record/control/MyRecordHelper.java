/*
 * Works with the per-user recording folders under RECORD_SDCARD_FILE_PATH, whose paths start with
 * the logged-in user id (0 when none is stored). It lists grade and unit folders as bean lists,
 * checks a day folder path, and deletes files or folders. It also copies each recording's .mp3
 * into the cache folder under a name built from its duration, content and type. Most file work
 * goes through FileCommonTools; the class keeps no state beyond a lazily created singleton.
 */
package com.evmevex.ustudy.ui.record.control;

import android.content.Context;

import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.record.model.GradeBean;
import com.evmevex.ustudy.ui.record.model.UnitBean;
import com.evmevex.ustudy.ui.record.model.UnitItemBean;
import com.evmevex.ustudy.utils.FileCommonTools;
import com.evmevex.ustudy.utils.LogUtil;
import com.evmevex.ustudy.utils.TimeTools;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MyRecordHelper {

    private static final String TAG = MyRecordHelper.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getSingleton never publishes a partly built
     * instance.
     */
    private volatile static MyRecordHelper singleton = null;

    private MyRecordHelper() {

    }

    /**
     * Checks once without the lock and again inside it, so two racing threads cannot both create
     * an instance.
     */
    public static MyRecordHelper getSingleton() {
        if (singleton == null) {
            synchronized (MyRecordHelper.class) {
                if (singleton == null) {
                    singleton = new MyRecordHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * Lists grade folders under RECORD_SDCARD_FILE_PATH + user id + path, each with its subfolder
     * names. The user id defaults to 0. Returns null when no grade has subfolders; a grade with
     * none is left out.
     */
    public static ArrayList<GradeBean> getGradeFolderNameByPath(String path) {
        YyxxApplication context = YyxxApplication.getInstance();
        int userId = UserInfo.getUserInfo(context, "id", 0);
        ArrayList<String> str = null;
        ArrayList<String> content;
        ArrayList<GradeBean> gradeList = new ArrayList<>();
        str = FileCommonTools.getFolderNameByPath(Constants.RECORD_SDCARD_FILE_PATH + userId +File.separator+ path);
        if (str != null && str.size() > 0) {
            for (int i = 0, len = str.size(); i < len; i++) {
                GradeBean gradeBean = new GradeBean();
                gradeBean.setGrade(str.get(i));
                content = FileCommonTools.getFolderNameByPath(Constants.RECORD_SDCARD_FILE_PATH +userId+File.separator+ path + File.separator + str.get(i));
                if (content != null && content.size() > 0) {
                    gradeBean.setUbal(content);
                    gradeList.add(gradeBean);
                } else {
                    continue;
                }
            }
        }
        if (gradeList.size() > 0) {
            return gradeList;
        }
        return null;
    }

    public void delDir(File file) {
        if (file.exists())
            FileCommonTools.deleteDir(file);
    }

    /**
     * Builds one UnitBean per file name under path, with its year-month parsed from the name and
     * its items read from the matching subfolder. If any one folder yields null items, the whole
     * result is null; an empty or missing listing gives an empty list, so callers must handle
     * both.
     */
    public ArrayList<UnitBean> getUnitItemsList(Context context, String path) {
        LogUtil.d(TAG, "getUnitItemsList -> path -> " + path);
        FileCommonTools.fileOrderByDate(path);
        ArrayList<UnitBean> unitBeanList = new ArrayList<>();
        ArrayList<String> unitTitleList = FileCommonTools.getFileNameByPath(path);
        if (unitTitleList != null && unitTitleList.size() > 0) {
            for (int i = 0, len = unitTitleList.size(); i < len; i++) {
                UnitBean unitBean = new UnitBean();
                LogUtil.d(TAG, "getUnitItemsList -> YM -> " + TimeTools.strToDate3(unitTitleList.get(i)));
                unitBean.setYm(TimeTools.strToDate3(unitTitleList.get(i)));
                ArrayList<UnitItemBean> unitItemBeen = FileCommonTools.getUnitFolderNameByPath(context,path + File.separator + unitTitleList.get(i));
                if (unitItemBeen != null) {
                    unitBean.setItemList(unitItemBeen);
                    unitBeanList.add(unitBean);
                } else {
                    return null;
                }
            }
        }
        return unitBeanList;
    }

    /**
     * Returns base + user id + /campus/subject/month/day only when that folder already exists,
     * else null, and never creates it. The day is appended as a plain number, so day 5 gives
     * folder "5", not "05".
     */
    public String getFilePath(String campus, String subject, String month, int day) {
        int userId = UserInfo.getUserInfo(YyxxApplication.getInstance(), "id", 0);
        String FILE_PATH = Constants.RECORD_SDCARD_FILE_PATH + userId + File.separator + campus + File.separator + subject + File.separator + month + File.separator + day;
        File file = new File(FILE_PATH);
        if (file.exists()) {
            return FILE_PATH;
        }
        return null;
    }

    public void delFile(String path) {
        FileCommonTools.deleteFile(path);
    }

    /**
     * Returns each item's path plus ".mp3", and copies each file into the cache folder as
     * duration_content_type.mp3. A path is added before its copy is tried, and copy errors are
     * swallowed, so the list can name files that were not copied. Null or empty input gives null.
     */
    public ArrayList<String> getNeedCompressorFileName(ArrayList<UnitItemBean> filePath) {

        if (filePath == null || filePath.size() == 0) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        if (filePath != null) {
            for (int i = 0, len = filePath.size(); i < len; i++) {
                LogUtil.d(TAG, "getNeedCompressorFileName" + filePath.get(i).getFilePath());
                String getFileResult = filePath.get(i).getFilePath() + ".mp3";
                LogUtil.d(TAG, "getNeedCompressorFileName" + getFileResult);
                result.add(getFileResult);
                FileInputStream fin = null;
                FileOutputStream fout = null;
                try {
                    File fl = new File(Constants.RECORD_SDCARD_CACHE_FILE_PATH);
                    if (!fl.exists()) {
                        // mkdir creates only the last folder level, so the cache folder's parent
                        // must already exist.
                        fl.mkdir();
                    }

                    fin = new FileInputStream(new File(getFileResult));
                    fout = new FileOutputStream(Constants.RECORD_SDCARD_CACHE_FILE_PATH + "/" + filePath.get(i).getDuration() +
                            "_" + filePath.get(i).getContent() + "_" + filePath.get(i).getType() + ".mp3");
                    byte[] buffer = new byte[1024 * 5];
                    int readCount = 0;
                    while ((readCount = fin.read(buffer)) != -1) {
                        fout.write(buffer, 0, readCount);
                    }
                    fout.flush();
                    fout.close();

                    fin.close();
                } catch (Exception e) {
                } finally {
                    // Closing again here covers the paths where an exception skipped the explicit
                    // closes; a second close on these streams has no effect.
                    closeQuietly(fout);
                    closeQuietly(fin);
                }

            }
        }
        return result;

    }

    /**
     * Closes when not null and discards any exception, so cleanup cannot replace the original
     * outcome.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
