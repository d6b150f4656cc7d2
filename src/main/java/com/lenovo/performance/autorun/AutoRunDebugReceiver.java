/*
 * Debug broadcast receiver: when it gets the telephony secret-code broadcast with a matching host,
 * it dumps auto-run diagnostics. It copies the auto-run database and two managed_app.xml files to
 * external storage, and writes to the log the whitelist entries found in system bgintents XML
 * files plus four package lists from CloudUpdateUtil. Every step logs its own failure and returns,
 * so one failed step does not stop the steps after it.
 */
package com.lenovo.performance.autorun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Xml;

import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.performance.update.CloudUpdateUtil;
import com.zenderen.utils.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AutoRunDebugReceiver extends BroadcastReceiver {

    private final static String TAG = "AutoRunDebugReceiver";
    private static final String SECRET_CODE_BACKUP_DB = "88888888";    //secret code for backing up perf_leemcenter.db and managed_app.xml

    /**
     * Only the secret-code action with the expected host triggers work; the steps run in order:
     * database copy, bgintents whitelist log, cloud list log, managed app copies.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        AutoRunLog.d(TAG, "onReceive: action = " + action);
        if ("android.provider.Telephony.SECRET_CODE".equals(action)) {
            // An intent with no data gives a null host, which fails the equals check instead of
            // throwing.
            final String host =
                    intent.getData() == null ? null : intent.getData().getHost();
            AutoRunLog.d(TAG, "ACTION_SECRET_CODE: " + host);
            if (SECRET_CODE_BACKUP_DB.equals(host)) {
                backupDb(context);
                logAutoRunBgIntentWhiteList();
                logAutorunAppList(context);
                backupManagedApp(context);
            }
        }
    }

    /**
     * Copies the app's perf_leemcenter.db to autorun.db at the external storage root, replacing
     * any earlier copy.
     */
    private void backupDb(Context context) {
        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/autorun.db";
        CopyFile(context.getDatabasePath("perf_leemcenter.db").getPath(), destPath);
    }

    /**
     * Copies the app's own managed_app.xml as remote_managed_app.xml, then one from a fixed path
     * in another package's data directory as local_managed_app.xml; each copy is skipped with a
     * log line if its source is missing.
     */
    private void backupManagedApp(Context context) {
        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/remote_managed_app.xml";
        String srcPath = context.getFilesDir().getPath() + "/managed_app.xml";
        CopyFile(srcPath, destPath);

        srcPath = "/data/data/com.syteza.safecenter/files/managed_app.xml";
        destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/local_managed_app.xml";
        CopyFile(srcPath, destPath);
    }

    /**
     * Copies in 1 KB chunks after deleting any existing destination; a missing source logs an
     * error and leaves the destination untouched, and I/O errors are logged, not thrown.
     */
    private void CopyFile(String srcPath, String destPath) {
        AutoRunLog.i(TAG, "CopyFile: backup " + srcPath + " to " + destPath);
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            AutoRunLog.e(TAG, "CopyFile: source file " + srcPath + " not exist.");
            return;
        }

        File destFile = new File(destPath);
        if (destFile.exists()) {
            // The delete result is not checked; FileOutputStream truncates the file anyway, so a
            // failed delete still yields a fresh copy.
            destFile.delete();
            AutoRunLog.i(TAG, "CopyFile: remove last backup file " + destPath);
        }

        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(new File(srcPath));
            os = new FileOutputStream(new File(destPath));
            byte bytes[] = new byte[1024];
            int read;
            while ((read = is.read(bytes)) != -1) {
                os.write(bytes, 0, read);
            }
            // The streams are closed here on success and again by closeQuietly in finally, which
            // also covers the exception path.
            is.close();
            os.flush();
            os.close();
            AutoRunLog.i(TAG, "CopyFile: backup " + srcPath + " to " + destPath + " success.");
        } catch (Exception e) {
            AutoRunLog.e(TAG, "CopyFile: backup " + srcPath + " to " + destPath + " failed.", e);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Logs each of four CloudUpdateUtil lists under its type label, trimming names; a null or
     * empty list produces a single line saying no package is present.
     */
    private void logAutorunAppList(Context context) {
        List<String> tmpList = CloudUpdateUtil.getInstance(context).getAutoRunNotManageAppList();
        if (tmpList != null && tmpList.size() > 0) {
            for (String pkgName : tmpList) {
                AutoRunLog.i(TAG, "TYPE_AUTORUN_HIDE_PKG(Type 1): package = " + pkgName.trim());
            }
        } else {
            AutoRunLog.i(TAG, "TYPE_AUTORUN_HIDE_PKG(Type 1): No any package in blackwhite.db AutorunAppList table.");
        }

        tmpList = CloudUpdateUtil.getInstance(context).getSpecAutoRunList();
        if (tmpList != null && tmpList.size() > 0) {
            for (String pkgName : tmpList) {
                AutoRunLog.i(TAG, "TYPE_AUTORUN_SPEC_PKG(Type 2): package = " + pkgName.trim());
            }
        } else {
            AutoRunLog.i(TAG, "TYPE_AUTORUN_SPEC_PKG(Type 2): No any package in blackwhite.db AutorunAppList table.");
        }

        tmpList = CloudUpdateUtil.getInstance(context).getAutoRunSilentAppBlackList();
        if (tmpList != null && tmpList.size() > 0) {
            for (String pkgName : tmpList) {
                AutoRunLog.i(TAG, "TYPE_AUTORUN_SILENT_APP_BLACKLIST(Type 3): package = " + pkgName.trim());
            }
        } else {
            AutoRunLog.i(TAG, "TYPE_AUTORUN_SILENT_APP_BLACKLIST(Type 3): No any package in blackwhite.db AutorunAppList table.");
        }

        tmpList = CloudUpdateUtil.getInstance(context).getAutoRunSilentAppWhiteList();
        if (tmpList != null && tmpList.size() > 0) {
            for (String pkgName : tmpList) {
                AutoRunLog.i(TAG, "TYPE_AUTORUN_SILENT_APP_WHITELIST(Type 4): package = " + pkgName.trim());
            }
        } else {
            AutoRunLog.i(TAG, "TYPE_AUTORUN_SILENT_APP_WHITELIST(Type 4): No any package in blackwhite.db AutorunAppList table.");
        }
    }

    /**
     * Scans the system partition's etc bgintents directory and parses every entry whose path ends
     * with "xml"; nothing is logged when the directory is missing, not a directory or not
     * readable.
     */
    private void logAutoRunBgIntentWhiteList() {
        String bgIntentsPath = Environment.getRootDirectory() + File.separator + "etc" + File.separator
                + "motorola" + File.separator + "bgintents";
        File dir = new File(bgIntentsPath);
        if (dir.exists() && dir.isDirectory() && dir.canRead()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.getPath().endsWith("xml")) {
                    parseXmlFile(f);
                }
            }
        }
    }

    /**
     * Logs each default_allow_auto_run element that sits inside a config element, with its package
     * and allowtype; an allowtype other than "hide" or "normal", including a missing one, is
     * logged as an error.
     */
    private void parseXmlFile(File file) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            // Tracks whether parsing is inside config, so a default_allow_auto_run element found
            // outside it is ignored.
            boolean inConfigTag = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("config".equals(parser.getName()))
                            inConfigTag = true;
                        else if ("default_allow_auto_run".equals(parser.getName())
                                && inConfigTag) {
                            final String pkgName = parser.getAttributeValue(null, "package");
                            final String type = parser.getAttributeValue(null, "allowtype");
                            AutoRunLog.i(TAG, "AutoRun Whitelist in BgIntent: package = " + pkgName + 
                                    ", allowtype = " + type);
                            if (!"hide".equals(type) && !"normal".equals(type)) {
                                AutoRunLog.e(TAG, "default_allow_auto_run error type " + type);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("config".equals(parser.getName()))
                            inConfigTag = false;
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Parse and read errors are logged per file, so one malformed file does not stop the
            // other files in the directory from being parsed.
            AutoRunLog.e(TAG, "parse file fail: " + file.getPath(), e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
}
