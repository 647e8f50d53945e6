package com.evmevex.ustudy.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder (or one file) into the zip file given at construction.
 */
public class ZipCompressorByAnt {
    private final File zipFile;

    public ZipCompressorByAnt(String pathName) {
        zipFile = new File(pathName);
    }

    /**
     * Puts what is in srcPathName into the zip, folders keeping their names inside it.
     */
    public void compress(String srcPathName) {
        File src = new File(srcPathName);
        if (!src.exists()) {
            throw new RuntimeException(srcPathName + "不存在！");
        }
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                if (src.isDirectory()) {
                    File[] children = src.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            add(out, child, "");
                        }
                    }
                } else {
                    add(out, src, "");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void add(ZipOutputStream out, File file, String base) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, base + file.getName() + "/");
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(base + file.getName()));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
