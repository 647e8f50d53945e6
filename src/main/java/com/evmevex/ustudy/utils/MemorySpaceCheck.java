/*
 * Reports free and total space on external storage and on /data through StatFs. The path-based
 * helpers give bytes, while getTotalSize and getAvailableSize give megabytes by dividing by 1000
 * twice. Methods that read external storage first check that its state is MEDIA_MOUNTED, and
 * return 0 or -1 when it is not. The two hasEnoughMemory overloads build on these: one compares a
 * file's length with free space on the partition its path points to, and the other checks that at
 * least a tenth of external storage stays free.
 */
package com.evmevex.ustudy.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 内存空间检查工具类
 */
public class MemorySpaceCheck {

    /**
     * 状态查询为SD可用
     */
    private static String state = Environment.MEDIA_MOUNTED;
    /**
     * 按系统提供的查询状态以获取SD卡的状态
     */
    private static String sdcard = Environment.getExternalStorageState();

    /**
     * 获取存储卡可用的大小
     */
    private static long getAvailableSize(String filePath) {
        StatFs stat = new StatFs(filePath);
        // restat reloads the statistics for the path before the block counts are read.
        stat.restat(filePath);
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        // The block counts are held as long, so the product is computed in long. For example,
        // 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 bytes, which is beyond
        // int range.
        return blockSize * availableBlocks;
    }

    /**
     * 获取存储卡的总的大小
     */
    private static long getTotalSize(String filePath) {
        StatFs stat = new StatFs(filePath);
        stat.restat(filePath);
        long totalBlocks = stat.getBlockCount();
        long blockSize = stat.getBlockSize();
        return blockSize * totalBlocks;
    }

    /**
     * 获取存储卡可用的大小
     */
    public static long getSDAvailableSize() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getAvailableSize(Environment.getExternalStorageDirectory().toString());
        }
        return 0;
    }

    /**
     * 获取系统分区可用大小
     */
    public static long getSystemAvailableSize() {
        return getAvailableSize("/data");
    }

    /**
     * 某个文件是否有足够的空间
     */
    public static boolean hasEnoughMemory(String filePath) {
        // A missing file has length 0, so the check then only asks whether any space is free at
        // all.
        long fileSize = new File(filePath).length();
        // Only these two literal prefixes go to external storage; any other path, including other
        // spellings of the same mount, is checked against /data.
        if (filePath.startsWith("/sdcard") || filePath.startsWith("/mnt/sdcard")) {
            // Returns true only when free space is strictly greater than the file size; equal
            // sizes count as not enough.
            return !(getSDAvailableSize() <= fileSize);
        }
        return !(getSystemAvailableSize() <= fileSize);

    }

    /**
     * 总的存储空间的保留空间是否足够
     */
    public static boolean hasEnoughMemory() {
        long totalSize = getTotalSize();
        long availableSize = getAvailableSize();

        LogUtil.d("MemorySpaceCheck", "hasEnoughMemory -> " + totalSize + "|" + availableSize);

        // Both values are in MB. For example, a total of 64000 and 6000 available gives 0.1 ×
        // 64000 = 6400 > 6000, so the result is false; with 7000 available it is true.
        return !(SURPLUS_PROPORTION * (int) totalSize > (int) availableSize);
    }

    /**
     * 保留空间比率
     */
    private final static double SURPLUS_PROPORTION = 0.1;

    /**
     * 获取SD卡的完整空间大小
     *
     * @return 返回字节为单位的值
     */
    public static long getSDTotalSize() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getTotalSize(Environment.getExternalStorageDirectory().toString());
        }
        return 0;
    }

    /**
     * 获取系统空间大小
     *
     * @return 返回字节为单位的值
     */
    public static long getSysTotalSize() {
        return getTotalSize("/data");
    }

    /**
     * 获取存储空间总大小
     *
     * @return 返回MB为单位的值
     */
    public static long getTotalSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long totalSize;//block的个数
        if (Environment.getExternalStorageState().equals(state)) {
            totalSize = statFs.getBlockCount();
            // Dividing by 1000 twice turns 128,000,000,000 bytes into 128000 MB.
            return (totalSize * blockSize / 1000) / 1000;//MB
        }
        // -1 signals that the storage state was not mounted, so callers must not treat it as a size.
        return -1;
    }

    /**
     * 获取存储空间可利用大小
     *
     * @return 返回MB为单位的值
     */
    public static long getAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlock;//可用的block的个数
        if (Environment.getExternalStorageState().equals(state)) {
            availableBlock = statFs.getAvailableBlocks();
            return (blockSize * availableBlock / 1000) / 1000;//MB
        }
        return -1;
    }

    /**
     * 获取存储空间可利用大小
     *
     * @return 返回字节为单位的值
     */
    public static long getSDCardAvailableSize() {
        //分别获取存储空间的容量
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlock;//可用的block的个数
        // Unlike getSDAvailableSize, an unmounted state gives -1 here rather than 0.
        if (Environment.getExternalStorageState().equals(state)) {
            availableBlock = statFs.getAvailableBlocks();
            return blockSize * availableBlock;
        }
        return -1;
    }
}
