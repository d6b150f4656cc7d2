/*
 * Copies one of the app's database files into a log folder on external storage, creating that
 * folder and the target file when missing. Every I/O failure is printed and swallowed, so callers
 * get no sign that the copy did not happen.
 */
package com.lenovo.policycenter.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbTool {
    /**
     * The source comes from getDatabasePath(name), and the target is the canonical external
     * storage path plus /powerguard/log/ plus the same name.
     */
    public static void copyDBToSDcrad(Context ctx, String name) {
        String path = ctx.getDatabasePath(name).getPath();
        try {
            String target = Environment.getExternalStorageDirectory().getCanonicalPath() +
                    "/powerguard/log" + File.separator + name;

            File file = new File(Environment.getExternalStorageDirectory().getCanonicalPath() +
                    "/powerguard/log");

            if (!file.exists())  //判断文件夹是否存在，如果不存在就创建文件夹
            {
                file.mkdirs();//创建文件夹
            }

            copyFile(path, target);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing target is created empty before the source is checked, so a missing source leaves
     * an empty file; an existing target is truncated and overwritten by the FileOutputStream.
     */
    public static void copyFile(String path, String target) {
        try {
            int byteread = 0;
            File file = new File(path);
            File filec = new File(target);
            if (!filec.exists()) {
                filec.setWritable(true);
                filec.setReadable(true);
                filec.setExecutable(true);
                filec.createNewFile();
            }
            if (file.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(path); //读入原文件
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(target);
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    try {
                        if (fs != null) {
                            fs.close();
                        }
                    } finally {
                        inStream.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
