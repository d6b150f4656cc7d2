package com.lenovo.safecenter.antivirus;

import android.content.Context;

import com.lenovo.safecenter.antivirus.external.AntiVirusInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import tmsdk.common.creator.ManagerCreatorC;
import tmsdk.common.module.update.CheckResult;
import tmsdk.common.module.update.ICheckListener;
import tmsdk.common.module.update.IUpdateListener;
import tmsdk.common.module.update.UpdateInfo;
import tmsdk.common.module.update.UpdateManager;

/** Test helper: real files and a signature list holding the digests of the infected ones. */
public final class VirusSignatures {
    private VirusSignatures() {
    }

    /**
     * Forgets the singletons bound to a test's application: the databases (findings, op records),
     * the auto-scan with its listener and the secure space's binding. Call it after a test only: the
     * Application's start-up already opens the databases for the next one, and a second helper on
     * the same file makes reads and writes fail while the other holds the lock.
     */
    public static void reset() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.lenovo.safecenter.antivirus.db.AntiVirusDBManager.class, "dbHelper", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.lenovo.safecenter.antivirus.autoscan.AutoOverallScan.class, "mInstance", null);
        com.lenovo.safepay.utils.PackageManagerZSpace.release();
        try {
            org.robolectric.util.ReflectionHelpers.setStaticField(
                    Class.forName("com.zenderen.utils.OpRecorder.OpRecordDBHelper"), "sDBHelper", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (background scans take their time), at most 20 s. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Installs a package whose APK is the given file. */
    public static void installPackage(Context context, String packageName, File apk) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Installs the APK into the secure space (user 999) as the app does, through the vendor Settings' service. */
    public static void installInSecureSpace(Context context, File apk) {
        com.lenovo.safepay.utils.PackageManagerZSpace zspace = com.lenovo.safepay.utils.PackageManagerZSpace
                .getPackageManagerSpec(context);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the service is bound
        if (!zspace.installPackageInSercurity(apk.getPath(), false, null)) {
            throw new IllegalStateException("secure space not bound");
        }
    }

    /** Uninstalls the package as a user does: the phone's package installer removes it and broadcasts the removal. */
    public static void uninstall(Context context, String packageName) {
        context.getPackageManager().getPackageInstaller().uninstall(packageName, android.app.PendingIntent.getBroadcast(
                context, 0, new android.content.Intent("uninstalled"), android.app.PendingIntent.FLAG_IMMUTABLE).getIntentSender());
    }

    /** Whether the package is installed for the phone's user. */
    public static boolean installed(Context context, String packageName) {
        return context.getPackageManager().getInstalledPackages(0).stream().anyMatch(p -> packageName.equals(p.packageName));
    }

    /** Starts the virus engine now, not later on the Application's start-up thread (the host's setup is complete). */
    public static void startEngine(Context context) {
        AntiVirusInterface.initTMSApplication(context, false);
    }

    public static File file(File dir, String name, String content) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /**
     * An APK of the given package, version 1.2 (code 3), asking for the given permissions: its manifest linked by
     * aapt2 against the framework, as the build links the app's, and signed by jarsigner with the key of
     * {@link #signer}.
     */
    public static File apk(File dir, String name, String packageName, String... permissions) throws Exception {
        StringBuilder uses = new StringBuilder();
        for (String permission : permissions) {
            uses.append("<uses-permission android:name=\"").append(permission).append("\"/>");
        }
        File manifest = file(dir, name + ".xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"3\" android:versionName=\"1.2\">" + uses + "</manifest>");
        File apk = new File(dir, name);
        run("aapt2", "link", "-I", "/usr/share/android-framework-res/framework-res.apk", "--target-sdk-version", "29",
                "--manifest", manifest.getPath(), "-o", apk.getPath());
        signer(dir);
        run("jarsigner", "-keystore", new File(dir, "signer.p12").getPath(), "-storepass", "secret", apk.getPath(), "test");
        return apk;
    }

    /** The DER certificate of the key that signs the APKs made in dir (made by keytool once per dir). */
    public static byte[] signer(File dir) throws Exception {
        File keystore = new File(dir, "signer.p12");
        File cert = new File(dir, "signer.der");
        if (!keystore.exists()) {
            run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "secret", "-alias", "test",
                    "-keyalg", "RSA", "-dname", "CN=Example", "-validity", "10000");
            run("keytool", "-exportcert", "-keystore", keystore.getPath(), "-storepass", "secret", "-alias", "test",
                    "-file", cert.getPath());
        }
        return Files.readAllBytes(cert.toPath());
    }

    private static void run(String... command) throws Exception {
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed");
        }
    }

    /** The update file a signature update installs from, listing the given infected files. */
    public static File writeUpdate(Context context, long version, File... infected) throws Exception {
        StringBuilder sb = new StringBuilder("version=" + version + "\n");
        for (File f : infected) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
            sb.append(String.format("%032x", new BigInteger(1, md5))).append("\t259\tTrojan.")
                    .append(f.getName()).append("\t[Risk] sends SMS without asking\n");
        }
        return file(new File(context.getFilesDir(), "tmsdk/update"), "virus_signatures.txt", sb.toString());
    }

    /** Writes the update file and installs it through the engine's update manager. */
    public static void install(Context context, File... infected) throws Exception {
        startEngine(context);
        writeUpdate(context, System.nanoTime(), infected);
        UpdateManager manager = ManagerCreatorC.getManager(UpdateManager.class);
        CheckResult[] found = new CheckResult[1];
        manager.check(0, new ICheckListener() {
            public void onCheckEvent(int event) { }
            public void onCheckStarted() { }
            public void onCheckCanceled() { }
            public void onCheckFinished(CheckResult result) {
                found[0] = result;
            }
        }, -1);
        manager.update(found[0].mUpdateInfoList, new IUpdateListener() {
            public void onUpdateStarted() { }
            public void onUpdateFinished() { }
            public void onUpdateCanceled() { }
            public void onUpdateEvent(UpdateInfo info, int code) {
                throw new IllegalStateException("update failed " + code);
            }
            public void onProgressChanged(UpdateInfo info, int percent) { }
        });
    }
}
