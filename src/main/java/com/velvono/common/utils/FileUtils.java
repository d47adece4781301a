/*
 * Copies a folder tree file by file, counting copied files in an instance field that copyFolder
 * resets and copy increments, so the count covers one instance's latest copyFolder call. The first
 * exception stops the whole copy and leaves the files already written in place; a missing src is
 * not a directory, so opening it as a file fails.
 */
package com.velvono.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private int mCount = 0;

    /**
     * Copies everything under src into dst (made when missing), sub folders included; returns
     * "成功N个文件", or "失败" and the error.
     */
    public String copyFolder(String src, String dst) {
        mCount = 0;
        try {
            copy(new File(src), new File(dst));
        } catch (Exception e) {
            MLOG.e(TAG, "copyFolder " + e.toString());
            return "失败" + e.toString();
        }
        return "成功" + mCount + "个文件";
    }

    private void copy(File src, File dst) throws Exception {
        if (src.isDirectory()) {
            dst.mkdirs();
            File[] files = src.listFiles();
            // listFiles gives null when the folder cannot be listed, and such a folder is made but
            // left empty instead of failing.
            if (files != null) {
                for (File f : files) {
                    copy(f, new File(dst, f.getName()));
                }
            }
        } else {
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8 * 1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                mCount++;
            } finally {
                in.close();
                out.close();
            }
        }
    }
}
