/*
 * Copies a prebuilt database into the app's private databases directory and moves copies of it
 * between locations. initdata streams a raw resource into databases/SpaceClean.db, or into
 * databases/ledroid.zip when bzip is true. zipUncompressCpDb then unpacks a zip archive into
 * databases/SpaceClean.db. zipUncompressCpDbToSdcard unpacks into files/SpaceClean.db and returns
 * that path, which initdataFromSdCard can later copy into the databases directory.
 * cpAllJuckDataBase copies the scanresult_writer database files to reader-named copies. Every path
 * is built from the app's dataDir with or without its trailing slash, and I/O failures are logged
 * rather than thrown.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.os.Environment;

import com.lenovo.safecenter.cleanmanager.ResUtil;
import com.zenderen.utils.io.IOUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class InitDataBase {
    private static final String TAG = "devuser-database";
    /**
     * Relative to the app's dataDir, so it resolves to <dataDir>/databases/SpaceClean.db.
     */
    private static final String DBFullPath = "databases/SpaceClean.db";
    /**
     * Archive name; it is looked up both directly under dataDir and inside the databases
     * subdirectory, depending on the method.
     */
    private static final String DBZipPath = "ledroid.zip";
    private static final String OUTDBFullPath = "/sdcard/SpaceClean.db";
    private static final String DBPath = "databases";

    /**
     * Builds the target as <dataDir>/databases/outName and delegates, so the source and the copy
     * share one directory; for example, dataDir "/data/data/p" and outName "a.db" give
     * "/data/data/p/databases/a.db".
     */
    public static void cpDBData (Context pc, String dbName, String outName) {
        String apkRoot = pc.getApplicationInfo().dataDir;
        String outputname = "";

        if (apkRoot.endsWith("/")) {
            outputname = apkRoot + DBPath + "/" + outName;
        } else {
            outputname = apkRoot + "/" + DBPath + "/" + outName;
        }

        cpDBDataOut(pc, dbName, outputname);
    }

    /**
     * dbName is resolved inside the databases directory, but outputName must already be a full
     * path. The source is opened before the old target is deleted, so a missing source throws
     * FileNotFoundException and leaves any existing target untouched.
     */
    public static void cpDBDataOut (Context pc, String dbName, String outputName) {
        FileInputStream fis = null;
        FileOutputStream outStream = null;
        try {
            String apkRoot = pc.getApplicationInfo().dataDir;
            String inname = "";

            if (apkRoot.endsWith("/")) {
                inname = apkRoot + DBPath + "/" + dbName;
            } else {
                inname = apkRoot + "/" + DBPath + "/" + dbName;
            }

            LogUtil.i(TAG, "---DATABASE PATH = " + dbName + " zip file = " + inname);
            fis = new FileInputStream(inname);
            File outFile = new File(outputName);

            // Removes the old copy first; the stream below is also opened with append false, so no
            // old bytes survive either way.
            if (outFile.exists()) {
                outFile.delete();
            }

            outStream = new FileOutputStream (outputName, false);
            LogUtil.i("filewatcher", "start cp db --------" + System.currentTimeMillis());
            // Copies in 8 KB chunks and totals the bytes read only for the log line.
            byte[] buffer = new byte[8192];
            int fileLen = 0;
            int readlen;
            while ((readlen = fis.read(buffer)) != -1) {
                outStream.write(buffer, 0, readlen);
                fileLen += readlen;
            }
            outStream.flush();
            outStream.close();
            fis.close();
            LogUtil.i("filewatcher", "end cp db --------" + System.currentTimeMillis() + "  fileLen= " + fileLen);
        } catch (FileNotFoundException e) {
            LogUtil.e("cleanmanager_", "cpDBDataOut:" + e.getMessage());
        } catch (IOException e) {
            LogUtil.e("cleanmanager_", "cpDBDataOut:" + e.getMessage());
        } finally {
            // Closes the streams again here so they are also released when an exception skips the
            // closes in the try block.
            IOUtils.closeQuietly(outStream);
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Looks up the raw resource named "data" by name and writes its bytes unchanged, so with bzip
     * true the archive is stored as ledroid.zip for zipUncompressCpDb to unpack later.
     */
    public static void initdata(Context ctx, boolean bzip) {
        FileOutputStream outStream = null;
        InputStream inStream = null;
        try {

            int id = ResUtil.getResourceId(ctx, "raw", "data");
            inStream = ctx.getResources().openRawResource(id);
            String outname = "";
            String dirRoot = "";
            String zipFilePath = "";
            String apkRoot = ctx.getApplicationInfo().dataDir;

            if (apkRoot.endsWith("/")) {
                outname = apkRoot + DBFullPath;
                zipFilePath = apkRoot + DBPath + "/" + DBZipPath;
                dirRoot = apkRoot + DBPath;
            } else {
                outname = apkRoot + "/" + DBFullPath;
                zipFilePath = apkRoot + "/" + DBPath + "/" + DBZipPath;
                dirRoot = apkRoot + "/" + DBPath;
            }

            LogUtil.i(TAG, "---DATABASE PATH = " + DBPath + " zip file = " + zipFilePath);
            File outDir = new File(dirRoot);

            // The databases directory is created first because FileOutputStream cannot create
            // missing parent directories and would fail with FileNotFoundException.
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            LogUtil.i(TAG, "---DATABASE  FULL PATH = " + outname);

            if (bzip) {
                outStream = new FileOutputStream (zipFilePath, false);
            } else {
                outStream = new FileOutputStream (outname, false);
            }

            if (inStream != null) {
                byte[] buffer = new byte[8192];
                int readlen;
                while ((readlen = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, readlen);
                }
                outStream.close();
                inStream.close();
            }
        } catch (FileNotFoundException e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } catch (IOException e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } finally {
            IOUtils.closeQuietly(outStream);
            IOUtils.closeQuietly(inStream);
        }
    }

    /**
     * Does nothing unless files/SpaceClean.db exists and is non-empty. Otherwise it copies that
     * file to the same targets initdata uses, picked by bzip the same way.
     */
    public static void initdataFromSdCard(Context ctx, boolean bzip) {
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            // The unpacked copy lives in the app's private files, which no other app can write.
            String sdFileRoot = ctx.getFilesDir().getPath() + "/SpaceClean.db";
            File file = new File(sdFileRoot);
            // The length check keeps a zero-byte file from replacing the current database with an
            // empty one.
            if (file.exists() && file.length()>0) {
            	inStream = new FileInputStream(file);
                String outname = "";
                String dirRoot = "";
                String zipFilePath = "";
                String apkRoot = ctx.getApplicationInfo().dataDir;

                if (apkRoot.endsWith("/")) {
                    outname = apkRoot + DBFullPath;
                    zipFilePath = apkRoot + DBPath + "/" + DBZipPath;
                    dirRoot = apkRoot + DBPath;
                } else {
                    outname = apkRoot + "/" + DBFullPath;
                    zipFilePath = apkRoot + "/" + DBPath + "/" + DBZipPath;
                    dirRoot = apkRoot + "/" + DBPath;
                }

                LogUtil.i(TAG, "---DATABASE PATH = " + DBPath + " zip file = " + zipFilePath);
                File outDir = new File(dirRoot);

                if (!outDir.exists()) {
                    outDir.mkdirs();
                }

                LogUtil.i(TAG, "---DATABASE  FULL PATH = " + outname);

                if (bzip) {
                    outStream = new FileOutputStream(zipFilePath, false);
                } else {
                    outStream = new FileOutputStream(outname, false);
                }

                byte[] buffer = new byte[8192];
                int readlen;
                while ((readlen = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, readlen);
                }
                outStream.close();
                inStream.close();
            }
        } catch (FileNotFoundException e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } catch (IOException e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } finally {
            IOUtils.closeQuietly(outStream);
            IOUtils.closeQuietly(inStream);
        }
    }


    /**
     * Reads the archive from downFile when it is given. Otherwise it uses ledroid.zip directly
     * under dataDir if that file exists, and falls back to databases/ledroid.zip, the file
     * initdata writes when bzip is true.
     */
    public static void zipUncompressCpDb (Context ctx, String downFile) {
        FileInputStream fis = null;
        ZipInputStream zinput = null;
        FileOutputStream outStream = null;
        try {
            String outname = "";
            String dirRoot = "";
            String zipFilePath = "";
            String apkRoot = ctx.getApplicationInfo().dataDir;

            if (apkRoot.endsWith("/")) {
                dirRoot = apkRoot + DBPath;
                outname = apkRoot + DBFullPath;
                zipFilePath = apkRoot + DBZipPath;
            } else {
                dirRoot = apkRoot + "/" + DBPath;
                outname = apkRoot + "/" + DBFullPath;
                zipFilePath = apkRoot + "/" + DBZipPath;
            }

            File outDir = new File (dirRoot);
            LogUtil.i("devuser", "output file  = " + outname + "downfile = " + downFile);

            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            if (downFile != null) {
                fis = new FileInputStream(downFile);
            } else if (new File(zipFilePath).exists()) {
                fis = new FileInputStream(zipFilePath);
            } else {
                fis = new FileInputStream(dirRoot + "/" + DBZipPath);
            }

            zinput = new ZipInputStream(fis);

            // Every entry is written to the same output path, and each new FileOutputStream
            // truncates it, so the file ends up holding the bytes of the last entry.
            while (zinput.getNextEntry() != null) {
                outStream = new FileOutputStream(outname);
                byte[] buffer = new byte[8192];
                int readlen = 0;

                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // stops per entry and not per archive.
                while ((readlen = zinput.read(buffer)) >= 0) {
                    outStream.write(buffer, 0, readlen);
                }

                zinput.closeEntry();
                outStream.close();
            }

            zinput.close();
            fis.close();
            LogUtil.i("devuser", "unzip successful! output file  = " + outname);
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", "initDataBase zipUncompressCpDb e=" + e.getMessage());
        } finally {
            IOUtils.closeQuietly(outStream);
            IOUtils.closeQuietly(zinput);
            IOUtils.closeQuietly(fis);
        }
    }
    /**
     * Returns the path of files/SpaceClean.db after unpacking. It returns null when external
     * storage is not in the MEDIA_MOUNTED state or when any exception occurs. The archive comes
     * from downFile or from ledroid.zip directly under dataDir, with no fallback to the databases
     * directory.
     */
    public static String zipUncompressCpDbToSdcard (Context ctx, String downFile) {
        ZipInputStream zinput = null;
        FileOutputStream outStream = null;
        try { 
        	String state=Environment.getExternalStorageState();	
        	if(state.equals(Environment.MEDIA_MOUNTED)){
	            String outname = "";
	            String zipFilePath = "";
	            FileInputStream fis = null;	
	            outname = ctx.getFilesDir().getPath() + "/SpaceClean.db";
                String apkRoot = ctx.getApplicationInfo().dataDir;
                if (apkRoot.endsWith("/")) {
                    zipFilePath = apkRoot + DBZipPath;
                } else {
                    zipFilePath = apkRoot + "/" + DBZipPath;
                }  
	            if (downFile != null) {
	                fis = new FileInputStream(downFile);
	            } else {
	                fis = new FileInputStream(zipFilePath);
	            }
	            zinput = new ZipInputStream(fis);
	
	            while (zinput.getNextEntry() != null) {
	                outStream = new FileOutputStream(outname);
	                byte[] buffer = new byte[8192];
	                int readlen = 0;
	
	                while ((readlen = zinput.read(buffer)) >= 0) {
	                    outStream.write(buffer, 0, readlen);
	                }
	
	                zinput.closeEntry();
	                outStream.close();
	            }
	
	            zinput.close();
	            fis.close();
	            LogUtil.i("devuser", "unzip successful! output file  = " + outname);
	            return outname;
        	}else return null;
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", "initDataBase zipUncompressCpDb e=" + e.getMessage());
        } finally {
            IOUtils.closeQuietly(outStream);
            IOUtils.closeQuietly(zinput);
        }
        return null;
    }


    /**
     * Copies the shared-memory and write-ahead-log side files before the main file, each to a
     * scanresult_reader counterpart in the databases directory. Copying the -wal file keeps
     * committed changes that have not yet been checkpointed into the main file.
     */
    public static void cpAllJuckDataBase (Context pc) {
        cpDBData(pc, "scanresult_writer.db-shm", "scanresult_reader.db-shm");
        cpDBData(pc, "scanresult_writer.db-wal", "scanresult_reader.db-wal");
        cpDBData(pc, "scanresult_writer.db", "scanresult_reader.db");
        LogUtil.d(Logtag.WATCHER_TAG, "---cp db finish!");
    }

}
