package com.lenovo.xuipermissionmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.HostServices;
import android.app.ZuiSecurityServiceStandIn;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The host's part for the permission manager's tests: the vendor services, installed apps, and the
 * platform behaviours that Robolectric models otherwise (each shadow below says which).
 */
public final class PermissionTestHost {
    private static ZuiSecurityServiceStandIn sSecurity;

    private PermissionTestHost() {
    }

    /**
     * A new app process on the vendor OS: the app's process-wide singletons start empty (Robolectric
     * keeps static fields from test to test, while each test has a new Application) and the vendor
     * services are registered afresh.
     */
    public static void startProcess(Application app) {
        String[][] singletons = {
                {"com.lenovo.xuipermissionmanager.ZuiOpsServiceHelper", "mInstance"},
                {"com.lenovo.xuipermissionmanager.ZuiOpsWrapper", "mInstance"},
                {"com.lenovo.xuipermissionmanager.ZuiNetRuleManager", "mInstance"},
                {"com.lenovo.xuipermissionmanager.BlackFunctionController", "sInstance"},
                {"com.lenovo.xuipermissionmanager.SensitiveBehaviorController", "mInstance"},
                {"com.lenovo.xuipermissionmanager.RunningProcessStateMonitor", "mInstance"},
                {"com.lenovo.xuipermissionmanager.PermissionUtils", "mInstance"},
                {"com.lenovo.xuipermissionmanager.AppInfoData", "mInstance"},
                {"com.lenovo.BlackBlockUserDataUploadManager", "mInstance"},
                {"com.android.permissioncontroller.permission.model.PackageUtil", "mInstance"},
                {"com.zenderen.utils.services.ZuiSecurityServer", "mInstance"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        HostServices.register(app, ShadowServiceManager::addBinderService);
        sSecurity = (ZuiSecurityServiceStandIn) android.app.IZuiSecurityService.Stub.asInterface(
                android.os.ServiceManager.getService("zuisecurity"));
    }

    public static ZuiSecurityServiceStandIn security() {
        return sSecurity;
    }

    /** Installs a user app that holds the given permissions. */
    public static void installApp(Application app, String pkg, int uid, String... granted) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.targetSdkVersion = 33;
        pi.applicationInfo.nonLocalizedLabel = pkg;
        pi.requestedPermissions = granted;
        pi.requestedPermissionsFlags = new int[granted.length];
        Arrays.fill(pi.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** Per-user package lists, which Robolectric leaves unanswered: the system user has the apps. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class UserPackages extends ShadowApplicationPackageManager {
        @Implementation
        protected List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
            return userId == UserHandle.USER_SYSTEM ? getInstalledPackages(flags) : new ArrayList<>();
        }
    }

    /** Watching a directory that does not exist watches nothing and throws nothing, as on a device. */
    @Implements(FileObserver.class)
    public static class QuietFileObserver extends ShadowFileObserver {
        @Implementation
        @Override
        protected synchronized void startWatching() throws IOException {
            try {
                super.startWatching();
            } catch (NoSuchFileException e) {
                // nothing to watch
            }
        }
    }

    /** A new telephony callback gets the current state later, from the service, not inside the call. */
    @Implements(TelephonyManager.class)
    public static class AsyncTelephony extends ShadowTelephonyManager {
        @Implementation
        @Override
        public void registerTelephonyCallback(Executor executor, Object callback) {
            new Handler(Looper.getMainLooper()).post(() -> super.registerTelephonyCallback(executor, callback));
        }
    }

    /** The system's app-op history, which Robolectric does not keep: what a test records in HISTORY. */
    @Implements(AppOpsManager.class)
    public static class OpHistory extends ShadowAppOpsManager {
        public static AppOpsManager.HistoricalOps HISTORY = new AppOpsManager.HistoricalOps(0, Long.MAX_VALUE);

        @Implementation
        protected void getHistoricalOps(AppOpsManager.HistoricalOpsRequest request, Executor executor,
                Consumer<AppOpsManager.HistoricalOps> callback) {
            executor.execute(() -> callback.accept(HISTORY));
        }
    }
}
