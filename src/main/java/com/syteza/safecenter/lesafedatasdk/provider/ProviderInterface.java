/*
 * Manages the bundled SQLite file behind one content authority and defines the operations each
 * data provider must supply: create/read/update/delete, a URI match test, the raw resource id, the
 * target path and a version check. checkAndInitDBFile copies the bundled resource only when no
 * file exists; otherwise it calls the version check. restoreDBFile always replaces the file from
 * the resource. updateDatabaseFile copies a candidate file to a side path, opens it to check that
 * it is a database, then copies it over the live path. Every copy goes through copyDatabaseFile,
 * which closes both streams it is given.
 */
package com.syteza.safecenter.lesafedatasdk.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ProviderInterface {

    /**
     * URI and mAuthority hold the same authority string. CONTENT_URI is parsed from URI once, at
     * class load, so changing these public non-final fields later does not change it.
     */
    public static String   URI = "content://" + "com.syteza.safecenter.lesafedata";
    public static String   mAuthority = "com.syteza.safecenter.lesafedata";
    public static Uri      CONTENT_URI = Uri.parse(URI);

    private static final String TAG = "ZendeRen_ProviderInterface";

    /**
     * This is the Context passed at construction. The file helpers use it to open the app's raw
     * resource.
     */
    protected Context      mContext;

    public ProviderInterface(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    public static String getAuthority() {
        return mAuthority;
    }

    public abstract boolean onCreate();

    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract String getType(Uri uri);

    public abstract Uri insert(Uri uri, ContentValues values);

    public abstract int delete(Uri uri, String selection, String[] selectionArgs);

    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    /**
     * UpdateProvider gives each call to the first registered provider whose test returns true, so
     * this test decides routing.
     */
    public abstract boolean MatchURI(Uri uri);

    // 检查已安装的数据库文件是否支持目前版本的读写需求
    public abstract void checkInstalledDBFileVersion();

    // 从resource中提取数据库文件
    public abstract int getDatabaseResourceId();

    // Database file
    public abstract String getDatabaseFile();

    // 更新数据库（添加新数据）
    // 先拷贝到临时文件校验，临时文件用后删除
    public boolean updateDatabaseFile(String sDBFileNew) {

        String sDBFileTmp = null;

        try {
            // The test copy sits beside the live file with ".test" added, so "x.db" is checked as
            // "x.db.test" in the same directory.
            sDBFileTmp = getDatabaseFile() + ".test";
            try (FileInputStream is = new FileInputStream(sDBFileNew);
                    FileOutputStream os = new FileOutputStream(sDBFileTmp)) {
                copyDatabaseFile(is, os);
            }

            /* 读取升级后的数据库文件是否正常 */
            SQLiteDatabase sqlDatabase = SQLiteDatabase.openDatabase(sDBFileTmp, null, SQLiteDatabase.OPEN_READONLY);
            if (sqlDatabase == null) {
                if (sDBFileTmp != null) {
                    File file = new File(sDBFileTmp);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                return false;
            }

            // The handle was needed only for the check, so it is closed before the live file is
            // written.
            sqlDatabase.close();

            /* 更新数据库文件 */
            try (FileInputStream is = new FileInputStream(sDBFileNew);
                    FileOutputStream os = new FileOutputStream(getDatabaseFile())) {
                // If this copy fails, the method returns false, and the finally block still
                // removes the test copy.
                if (!copyDatabaseFile(is, os)) {
                    return false;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (sDBFileTmp != null) {
                File file = new File(sDBFileTmp);
                if (file.exists()) {
                    file.delete();
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (sDBFileTmp != null) {
                File file = new File(sDBFileTmp);
                if (file.exists()) {
                    file.delete();
                }
            }
            return false;
        } finally {
            // The finally block runs on every path, including a successful return, so the test
            // copy never remains. The deletes in the catch blocks only remove it sooner.
            if (sDBFileTmp != null) {
                File file = null;
                try {
                    file = new File(sDBFileTmp);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    // 从内置资源中更新数据库文件
    // 需要删除已有的数据文件
    public void restoreDBFile() {
        // The existing file is deleted whatever its state, so a working database is replaced here
        // too.
        File fileDatabase = new File(getDatabaseFile());
        if (fileDatabase.exists()) {
            fileDatabase.delete();
        }

        // FileOutputStream does not create missing parent directories, so they are created first.
        if (!fileDatabase.getParentFile().exists()) {
            fileDatabase.getParentFile().mkdirs();
        }

        try {
            // These streams are not closed here because copyDatabaseFile closes both in its
            // finally block.
            FileOutputStream out = new FileOutputStream(getDatabaseFile());
            InputStream in = getContext().getResources().openRawResource(getDatabaseResourceId());
            copyDatabaseFile(in, out);
            LogUtil.w(TAG, "Restore database file from resource success!");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 检查安装数据库文件是否存在，如果不存在从resource拷贝
    public void checkAndInitDBFile() {
        // Only whether the file exists is checked here. An existing file, even an empty one, is
        // kept and passed to checkInstalledDBFileVersion.
        File fileDatabase = new File(getDatabaseFile());
        if (fileDatabase.exists()) {
            // 已存在时只检查版本
            checkInstalledDBFileVersion();
            return;
        }

        if (!fileDatabase.getParentFile().exists()) {
            fileDatabase.getParentFile().mkdirs();
        }

        // 拷贝原始资源文件
        try {
            FileOutputStream out = new FileOutputStream(getDatabaseFile());
            InputStream in = getContext().getResources().openRawResource(getDatabaseResourceId());
            copyDatabaseFile(in, out);
            LogUtil.w(TAG, "Init database file from resource success!");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns no more bytes, e.g. a 10,000-byte input is
     * read as 4096, 4096 and 1808. Returns true only when the loop and flush finish. An
     * IOException is logged and gives false. Both streams are closed in every case, so callers
     * cannot reuse them afterwards.
     */
    public static boolean copyDatabaseFile(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            out.flush();

            LogUtil.d(TAG, "copyDatabaseFile: ok, source = " + in.toString() + " dest = " + out.toString());
            return true;
        } catch (Resources.NotFoundException e) {
            LogUtil.w(TAG, e.getMessage());
        } catch (FileNotFoundException e) {
            LogUtil.w(TAG, e.getMessage());
        } catch (IOException e) {
            LogUtil.w(TAG, e.getMessage());
        } finally {
            // The output is closed before the input. If either close fails, it is only logged and
            // does not change the return value.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.w(TAG, e.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.w(TAG, e.getMessage());
                }
            }
        }
        return false;
    }
}
