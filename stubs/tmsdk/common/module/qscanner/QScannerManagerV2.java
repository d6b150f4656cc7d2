/*
 * Each scan method gathers items, which may be a PackageInfo, an unknown package name or a File,
 * and scan describes, digests and matches them in order, with one progress call per item.
 * initScanner must run first, and the signature list is reread from its configured file on every
 * scan.
 */
package tmsdk.common.module.qscanner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import tmsdk.common.TMSDKContext;

/**
 * Stand-in for the virus-engine SDK's scanner. Scans synchronously what it is given: each installed package's APK
 * or each APK file is digested (MD5) and looked up in the signature list the update manager installed. Every scanned
 * item gives one result, 257 when no signature matches. The listener's onScanFinished runs before the scan returns.
 */
public class QScannerManagerV2 {
    public static final int ERR_NOT_INITIALISED = -1;
    public static final int ERR_SIGNATURES = -2;

    private volatile boolean mCanceled;
    private boolean mInitialised;

    public int initScanner() {
        TMSDKContext.getApplicationContext();
        mInitialised = true;
        return 0;
    }

    public void cancelScan() {
        mCanceled = true;
    }

    public void freeScanner() {
        mCanceled = true;
        mInitialised = false;
    }

    public String getVirusBaseVersion() {
        try {
            return String.valueOf(SignatureList.read(TMSDKContext.getConfigFile(TMSDKContext.KEY_SIGNATURE_DB)).version);
        } catch (IOException e) {
            return "0";
        }
    }

    /** Scans installed packages: the named ones that the device knows (any user's), or all when {@code packages} is null. */
    public int scanInstalledPackages(int scanType, List<String> packages, QScanListener listener, int flags, long timeout) {
        PackageManager pm = TMSDKContext.getApplicationContext().getPackageManager();
        List<Object> items = new ArrayList<>();
        if (packages == null) {
            items.addAll(pm.getInstalledPackages(PackageManager.GET_SIGNATURES));
        } else {
            for (String name : packages) {
                try {
                    items.add(pm.getPackageInfo(name, PackageManager.GET_SIGNATURES | PackageManager.MATCH_UNINSTALLED_PACKAGES));
                } catch (PackageManager.NameNotFoundException e) {
                    // A name the device does not know still adds an item, described by its name
                    // alone with no path to digest.
                    items.add(name);
                }
            }
        }
        return scan(scanType, items, listener);
    }

    /** Scans APK files: the given paths, or every *.apk under external storage when {@code paths} is null. */
    public int scanUninstallApks(int scanType, List<String> paths, QScanListener listener, long timeout) {
        List<Object> items = new ArrayList<>();
        if (paths == null) {
            collectApks(Environment.getExternalStorageDirectory(), items, 0);
        } else {
            for (String path : paths) {
                items.add(new File(path));
            }
        }
        return scan(scanType, items, listener);
    }

    private int scan(int scanType, List<Object> items, QScanListener listener) {
        if (!mInitialised) {
            listener.onScanError(ERR_NOT_INITIALISED);
            return ERR_NOT_INITIALISED;
        }
        SignatureList signatures;
        try {
            signatures = SignatureList.read(TMSDKContext.getConfigFile(TMSDKContext.KEY_SIGNATURE_DB));
        } catch (IOException e) {
            listener.onScanError(ERR_SIGNATURES);
            return ERR_SIGNATURES;
        }
        mCanceled = false;
        listener.onScanStarted(scanType);
        List<QScanResultEntity> results = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (mCanceled) {
                listener.onScanCanceled(scanType);
                return 0;
            }
            QScanResultEntity entity = describe(items.get(i));
            String[] match = signatures.find(entity.path == null ? null : md5(new File(entity.path)));
            if (match == null) {
                entity.scanResult = 257;
            } else {
                // On a matched signature line, column 1 is the result code, column 2 the virus
                // name and column 3 its description.
                entity.scanResult = Integer.parseInt(match[1].trim());
                entity.virusName = match[2];
                entity.virusDiscription = match[3];
            }
            results.add(entity);
            // Progress reports the file path for APK items and the package name for installed
            // packages.
            listener.onScanProgress(scanType, i + 1, items.size(), entity.softName,
                    entity.path != null && items.get(i) instanceof File ? entity.path : entity.packageName);
        }
        listener.onScanFinished(scanType, results);
        return 0;
    }

    private QScanResultEntity describe(Object item) {
        QScanResultEntity entity = new QScanResultEntity();
        PackageManager pm = TMSDKContext.getApplicationContext().getPackageManager();
        PackageInfo info;
        if (item instanceof File) {
            File file = (File) item;
            entity.path = file.getPath();
            entity.softName = file.getName();
            info = file.isFile() ? pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES) : null;
            if (info == null && file.isFile()) { // signatures unreadable: the manifest still names the package
                info = pm.getPackageArchiveInfo(file.getPath(), 0);
            }
        } else if (item instanceof PackageInfo) {
            info = (PackageInfo) item;
            if (info.applicationInfo != null) {
                entity.path = info.applicationInfo.sourceDir;
                entity.softName = String.valueOf(info.applicationInfo.loadLabel(pm));
            }
        } else {
            entity.packageName = (String) item;
            return entity;
        }
        if (entity.path != null) {
            entity.size = new File(entity.path).length();
        }
        if (info != null) {
            entity.packageName = info.packageName;
            entity.version = info.versionName;
            entity.versionCode = info.versionCode;
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                entity.certMd5 = hex(digest(signatures[0].toByteArray()));
            }
        }
        return entity;
    }

    private static void collectApks(File dir, List<Object> out, int depth) {
        // Recursion lists folders at depths 0 to 8, which is nine levels counting the start. A
        // folder for which listFiles gives null, such as an unreadable one, is skipped.
        File[] files = dir == null || depth > 8 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectApks(f, out, depth + 1);
            } else if (f.getName().toLowerCase().endsWith(".apk")) {
                out.add(f);
            }
        }
    }

    private static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
