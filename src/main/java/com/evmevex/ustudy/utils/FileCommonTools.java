package com.evmevex.ustudy.utils;

import android.content.Context;

import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.record.model.UnitItemBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Files of "my recordings". A kept recording lies at
 * RECORD_SDCARD_FILE_PATH + userId/language/book/unit_title/page/yyyyMM/ and is named
 * time_duration_qType_content.mp3 (time in ms, duration "mm-ss").
 */
public class FileCommonTools {

    /**
     * Names of the folders in path, sorted; null when path is no folder.
     */
    public static ArrayList<String> getFolderNameByPath(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory()) {
                names.add(file.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Names of everything in path, the newest name first; null when path is no folder.
     */
    public static ArrayList<String> getFileNameByPath(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        Collections.sort(names, Collections.<String>reverseOrder());
        return names;
    }

    /**
     * The files in path, the last changed first.
     */
    public static File[] fileOrderByDate(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        return files;
    }

    /**
     * The recordings of one month folder, the newest first; null when path is no folder.
     */
    public static ArrayList<UnitItemBean> getUnitFolderNameByPath(Context context, String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<UnitItemBean> items = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.endsWith(".mp3")) {
                continue;
            }
            String[] parts = name.substring(0, name.length() - ".mp3".length()).split("_", 4);
            if (parts.length < 4) {
                continue;
            }
            UnitItemBean item = new UnitItemBean();
            item.setFilePath(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - ".mp3".length()));
            item.setTime_stamp(parts[0]);
            item.setDuration(parts[1]);
            item.setType(getTypeName(parts[2]));
            item.setContent(parts[3]);
            items.add(item);
        }
        Collections.sort(items, new Comparator<UnitItemBean>() {
            @Override
            public int compare(UnitItemBean a, UnitItemBean b) {
                return b.getTime_stamp().compareTo(a.getTime_stamp());
            }
        });
        return items;
    }

    /**
     * What the user did, by qType (RecordUtil): 6 朗读课文, 7 背诵课文, 8 跟读生字, 9 认读生字,
     * 10 认读词语.
     */
    private static String getTypeName(String qType) {
        switch (qType) {
            case "6":
                return "朗读";
            case "7":
                return "背诵";
            case "8":
                return "跟读";
            case "9":
            case "10":
                return "认读";
            default:
                return qType;
        }
    }

    /**
     * Keeps the practice recordings of one exercise in "my recordings". Recording i is the
     * practice cache file "read_" + texts[i]; durations[i] is its length ("mm-ss"). tag is the
     * language ("chinese"), textName the unit folder ("unit_title"), pageNum the kind of content
     * (4 课文, 5 生字).
     */
    public static void copyRecordFileToSDCard(String tag, String bookName, String textName, String pageNum,
                                              int qType, ArrayList<String> texts, ArrayList<String> durations)
            throws IOException {
        int userId = UserInfo.getUserInfo(com.blankj.utilcode.util.Utils.getApp(), "id", 0);
        long now = System.currentTimeMillis();
        String month = new SimpleDateFormat("yyyyMM").format(new Date(now));
        File dir = new File(Constants.RECORD_SDCARD_FILE_PATH + userId + File.separator + tag + File.separator
                + bookName + File.separator + textName + File.separator + pageNum + File.separator + month);
        dir.mkdirs();
        for (int i = 0; i < texts.size(); i++) {
            File src = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH + "read_" + texts.get(i));
            if (!src.exists()) {
                continue;
            }
            String duration = i < durations.size() ? durations.get(i) : "00-00";
            String name = (now + i) + "_" + duration + "_" + qType + "_" + texts.get(i) + ".mp3";
            copy(src, new File(dir, name));
        }
    }

    /**
     * Copies a file; a failure is only printed.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            copy(new File(oldPath), new File(newPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the folder with all in it (or the file).
     */
    public static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
