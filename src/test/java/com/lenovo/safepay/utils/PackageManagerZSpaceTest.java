package com.lenovo.safepay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.RemoteException;

import com.android.settings.securityspace.ISecuritySpaceListener;
import com.android.settings.securityspace.ISecuritySpaceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Secure-space install/uninstall requests go to the Settings service and its answers come back. */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerZSpaceTest {
    /** Host: the vendor Settings' secure-space service, which the OS provides. */
    static class SettingsSecuritySpace extends ISecuritySpaceManager.Stub {
        final List<String> installed = new ArrayList<>();

        @Override
        public void installInSecuritySpace(String path, boolean remove, ISecuritySpaceListener l) throws RemoteException {
            boolean ok = path.endsWith(".apk") && !installed.contains(path);
            if (ok) installed.add(path);
            l.onResult(path, ok, ok ? 0 : PackageManagerZSpace.TYPE_PACKAGE_EXISTED);
        }

        @Override
        public void uninstall(String pkg, ISecuritySpaceListener l) throws RemoteException {
            l.onResult(pkg, installed.remove(pkg), 0);
        }
    }

    @After
    public void tearDown() {
        PackageManagerZSpace.release();
    }

    @Test
    public void installAndUninstallAnswerThroughTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsSecuritySpace service = new SettingsSecuritySpace();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.settings",
                "com.android.settings.feature.multiplespace.SecuritySpaceService"), service);
        PackageManagerZSpace zspace = PackageManagerZSpace.getPackageManagerSpec(app);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> results = new ArrayList<>();
        PackageManagerZSpace.PackageChangeListener listener = (pkg, ok, reason) -> results.add(pkg + ":" + ok + ":" + reason);
        assertTrue(zspace.installPackageInSercurity("/data/app/bank.apk", false, listener));
        zspace.installPackageInSercurity("/data/app/bank.apk", false, listener);
        zspace.uninstallPackageInSercurity("/data/app/bank.apk", listener);
        assertEquals("/data/app/bank.apk:true:0", results.get(0));
        assertEquals("/data/app/bank.apk:false:" + PackageManagerZSpace.TYPE_PACKAGE_EXISTED, results.get(1));
        assertEquals("/data/app/bank.apk:true:0", results.get(2));
        assertFalse(service.installed.contains("/data/app/bank.apk"));
    }
}
