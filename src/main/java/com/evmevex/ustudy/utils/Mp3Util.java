/*
 * Works on MP3 files as raw byte ranges. It strips ID3v2 headers and ID3v1 trailers, lists MPEG
 * frame lengths, cuts a time range by frame and joins files. separationData feeds mergeMp3, which
 * joins the stripped audio of two files. initMP3Frame builds the frame-length list that cutMp3
 * sums to find byte offsets. The two mergeFiles methods concatenate whole files into a new file
 * named by one of the getFile overloads, both of which write the shared static finalFile. Several
 * methods delete their source or temporary files once the result is written.
 */
package com.evmevex.ustudy.utils;

import android.os.Environment;

import com.evmevex.ustudy.global.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Mp3Util {
    /**
     * Both getFile overloads write this field and the no-argument one clears it first, so
     * concurrent calls can see each other's file.
     */
    static File finalFile;

    /**
     * The mount check only logs, and the path is built either way. The name uses the current time
     * to the second, with a temp prefix when b is true, inside a Recorder folder that is created
     * if absent.
     */
    private static File getFile(boolean b) {
        finalFile = null;
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            LogUtil.e("Mp3Util", "检测到你的手机没有插入SD卡，请插入SD后再试！");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy - MM - dd - HH - mm - ss", Locale.getDefault());
        String fileName = simpleDateFormat.format(new Date()) + ".mp3";
        if (b) {//如果试听，前面加上标示
            fileName = "temp" + fileName;
        }
        try {
            File directory = new File(Environment.getExternalStorageDirectory().getCanonicalFile()
                    + "/Recorder");
            if (!directory.exists())
                directory.mkdirs();
            finalFile = new File(directory, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalFile;
    }

    /**
     * Writes path plus "01" holding the file without a leading ID3v2 tag, then path plus "001"
     * holding that without a trailing 128-byte ID3v1 tag. It then deletes the 01 file and returns
     * the 001 path; an empty file returns null and writes nothing.
     */
    public static String separationData(String path) throws IOException {
        File f = new File(path);
        if (f.length() == 0) {
            return null;
        }
        File f1 = new File(path + "01");
        File f2 = new File(path + "001");
        RandomAccessFile r1 = new RandomAccessFile(f, "rw");
        FileOutputStream os = new FileOutputStream(f1);

        byte[] b2 = new byte[3];
        r1.read(b2);
        if (new String(b2).equals("ID3")) {//利用ID3的长度来截取音频有效数据
            r1.seek(6);
            byte[] len = new byte[4];
            r1.read(len);
            // The ID3v2 size is four bytes at offset 6, each giving 7 bits, and the 10-byte header
            // is added to it. For example, bytes 0,0,2,1 give (2<<7)+1+10 = 267, so copying starts
            // at byte 267.
            int ln = (((len[0] & 0x7F) << 21) + ((len[1] & 0x7F) << 14) + ((len[2] & 0x7F) << 7) + (len[3] & 0x7F)) + 10;
            r1.seek(ln);
            int length = 0;
            byte[] c = new byte[4096];
            while ((length = r1.read(c)) != -1) {
                os.write(c, 0, length);
            }
            os.close();
            r1.close();
        } else {//无ID3，直接拷贝整个音频
            if (r1.length() != 0) {
                r1.seek(0);
                int length = 0;
                byte[] c = new byte[4096];
                while ((length = r1.read(c)) != -1) {
                    os.write(c, 0, length);
                }
            }
            os.close();
            r1.close();
        }

        RandomAccessFile fe = new RandomAccessFile(f1, "rw");
        byte[] str = new byte[3];
        // An ID3v1 tag fills the last 128 bytes and begins with TAG. A file shorter than 128 bytes
        // never has str filled, so it cannot match and is copied whole.
        if (fe.length() >= 128) {
            fe.seek(fe.length() - 128);
            fe.read(str);
        }
        if (!new String(str).equals("TAG")) {//若音频无TAG，直接整段拷贝
            FileOutputStream os2 = new FileOutputStream(f2);
            fe.seek(0);
            byte[] d = new byte[4096];
            int b;
            while ((b = fe.read(d)) != -1) {
                os2.write(d, 0, b);
            }
            fe.close();
            os2.close();
        } else {//若音频有TAG,则利用TAG标签定位数据长度截取数据
            FileOutputStream os2 = new FileOutputStream(f2);
            fe.seek(0);
            // Reads everything except the last 128 bytes into one array, so memory use grows with
            // the file size.
            int len = (int) (fe.length() - 128);
            byte[] d = new byte[len];
            fe.read(d);
            os2.write(d);
            fe.close();
            os2.close();
        }
        if (f1.exists()) {
            f1.delete();
        }
        return f2.getAbsolutePath();
    }

    /**
     * 根据字节流获取帧数据
     */
    public static List<Integer> initMP3Frame(String path) {
        // Starts at offset 0, reads 4 header bytes at each frame start and moves on by the
        // computed frame length. Returns null if the file cannot be opened or if any position
        // decodes to a zero bitrate or sample rate.
        File file = new File(path);
        RandomAccessFile f1 = null;
        List<Integer> frameList = new ArrayList<>();
        int cur = 0;
        try {
            f1 = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        while (cur < file.length()) {
            byte[] head = new byte[4];
            try {
                f1.seek(cur);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                f1.read(head);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Byte 2 of the header holds the bitrate index in its top four bits, the sample-rate
            // index in the next two bits and the padding flag just below them.
            int br = getBitRate(head[2] >> 4 & 0xf) * 1000;//得到比特率
            int sr = getsampleRate(head[2] >> 2 & 0x3);//得到采样率
            int pr = head[2] >> 1 & 0x1;//是否有padding位
            if (br == 0 || sr == 0) {
                closeQuietly(f1);
                return null;
            }
            // This is the MPEG-1 Layer III frame size. For example, 128 kbps at 44100 Hz gives 144
            // × 128000 / 44100 = 417 with integer division, or 418 with padding.
            int len = 144 * br / sr + pr;//计算出帧长
            frameList.add(len);
            cur += len;
        }
        closeQuietly(f1);
        return frameList;
    }

    private static void closeQuietly(RandomAccessFile r) {
        if (r != null) {
            try {
                r.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 裁剪MP3
     *
     * @param path      要裁剪的MP3文件路径
     * @param fileName  裁剪后要保存的文件名（不包括在.mp3格式）
     * @param frameList 得到文件的帧数据
     * @param startSec  裁剪开始的秒数
     * @param endSec    裁剪结束的秒数
     * @return 裁剪后保存的文件路径
     * @throws IOException
     */
    public static String cutMp3(String path, String fileName, List<Integer> frameList,
                                   double startSec, double endSec) throws IOException {
        File f1 = new File(path);
        StringBuilder sb = new StringBuilder();
        String root = Constants.ROOT_FILE_PATH;
        sb.append(root).append("cuting/");
        File dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        RandomAccessFile f = null;
        double secondsPerFrame = 0.026;
        // Frame indexes assume a fixed 0.026 s per frame. For example, startSec 1.0 gives frame 38
        // and endSec 2.0 gives frame 76, so the byte range runs from the sum of the first 38
        // lengths to the sum of the first 76.
        int num = (int) (startSec / secondsPerFrame);
        int num1 = (int) (endSec / secondsPerFrame);
        // Rejects a reversed range or an end past the list, returning null before any file is
        // opened.
        if (num > num1 || num < 0 || num1 < 0 || num1 > frameList.size()) {
            return null;
        }
        long start = 0, end = 0;
        for (int j = 0; j < num; j++) {
            start += frameList.get(j);
        }
        for (int k = 0; k < num1; k++) {
            end += frameList.get(k);
        }
        f = new RandomAccessFile(f1, "rw");
        f.seek(start);
        File f2 = new File(sb.toString() + fileName + "(HH切割).mp3");
        FileOutputStream fo = new FileOutputStream(f2);
        // The whole cut is read into one array of end − start bytes.
        byte[] d = new byte[(int) (end - start)];
        f.read(d);
        fo.write(d);
        f.close();
        fo.close();
        // The source MP3 is deleted once the cut has been written.
        File sourceFile = new File(path);
        if (sourceFile.exists()) {
            sourceFile.delete();
        }
        return f2.getAbsolutePath();
    }

    private static int getBitRate(int b) {
        int a[] = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192,
                224, 256, 320, 0};
        return a[b];
    }

    private static int getsampleRate(int b) {
        int a[] = {44100, 48000, 32000, 0};
        return a[b];
    }

    /**
     * 合并MP3文件
     *
     * @param fileName  合并后要保存的文件名（不包括在.mp3格式）
     * @throws IOException
     */
    public static String mergeMp3(String path, String path1, String fileName) throws IOException {
        // separationData writes a 001 temp file next to each input; each temp file is deleted
        // after it has been copied into the output.
        String fp1 = separationData(path);
        String fp2 = separationData(path1);
        StringBuilder sb = new StringBuilder();
        String root = Constants.ROOT_FILE_PATH;
        sb.append(root).append("merger/");
        File dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File outpath = new File(sb.toString() + fileName + "(HH合并).mp3");
        FileInputStream fi;
        FileOutputStream fo;
        // When the first input is empty its stripped path is null, and the output starts with the
        // second file instead.
        if (!StringUtil.isEmpty(fp1)) {
            File f1 = new File(fp1);
            fi = new FileInputStream(f1);
            fo = new FileOutputStream(outpath);
            byte[] b = new byte[4096];
            int n;
            while ((n = fi.read(b)) != -1) {
                fo.write(b, 0, n);
            }
            fi.close();
            fo.close();
            if (f1.exists()) {
                f1.delete();
            }
        }
        if (StringUtil.isEmpty(fp2)) {
            // The result is null only when both inputs were empty.
            return StringUtil.isEmpty(fp1) ? null : outpath.getAbsolutePath();
        }
        File f2 = new File(fp2);
        fi = new FileInputStream(f2);
        // Append mode when the first file was written, so the second file's bytes follow the first's.
        fo = new FileOutputStream(outpath, !StringUtil.isEmpty(fp1));
        byte[] b = new byte[4096];
        int n;
        while ((n = fi.read(b)) != -1) {
            fo.write(b, 0, n);
        }
        fi.close();
        fo.close();
        if (f2.exists()) {
            f2.delete();
        }
        return outpath.getAbsolutePath();
    }

    public static void mergeFilesFileChannel(List<File> files) {
        // Writes to a new timestamped file in the Recorder folder. Errors are printed and
        // swallowed, and nothing is reported back to the caller.
        File outFile = getFile(false);
        FileOutputStream fos1 = null;
        try {
            fos1 = new FileOutputStream(outFile);
            FileChannel fc1 = fos1.getChannel();
            FileChannel fc = null;
            for (File file : files) {
                FileInputStream in = new FileInputStream(file);
                // 得到 FileChannel
                fc = in.getChannel();
                // 将该通道的字节数据传输到此通道
                fc.transferTo(0, fc.size(), fc1);
                fc.close();
            }
            fos1.close();
            fc1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void mergeFilesRandomAccessFile(String type, String mission_name, String dirName, int fileNums, List<File> files) {
        try {
            if (type.contains("_")) {
                // Keeps only the text between the first and second underscore, so "x_abc_d"
                // becomes "abc".
                type = type.split("_")[1];
            }
            File outFile = getFile(type, mission_name, dirName,fileNums);
            FileOutputStream fos = new FileOutputStream(outFile);
            RandomAccessFile r1 = null;
            //从第二个文件起跳过开头的6个字节
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                r1 = new RandomAccessFile(file, "r");
                if (i != 0) {
                    r1.seek(6);
                }
                byte[] b2 = new byte[8192];
                int len = 0;
                while ((len = r1.read(b2)) != -1) {
                    fos.write(b2, 0, len);
                }
                r1.close();
            }
            r1.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File getFile(String type, String mission_name, String dirName,int fileNums) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            LogUtil.e("Mp3Util", "检测到你的手机没有插入SD卡，请插入SD后再试！");
        }
        String role = "";
        switch (fileNums) {
            case 3:
                role = "读课文";
                // With three files the last two characters of type are dropped, so "abcde" becomes
                // "abc". Any count other than 3 or 6 leaves role empty.
                type = type.substring(0, type.length() - 2);
                break;
            case 6:
                role = "读课文";
                break;
        }
        try {
            // The name is <millis>_<mission_name>_<type>_<role>.mp3 inside dirName. The millisecond
            // prefix keeps repeated merges apart.
            String sb = dirName + File.separator + System.currentTimeMillis() + "_"
                    + mission_name + "_" + type + "_" + role + ".mp3";
            finalFile = new File(sb);
            LogUtil.d("Mp3Util", "getFile -> finalFile -> " + finalFile.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalFile;
    }
}
