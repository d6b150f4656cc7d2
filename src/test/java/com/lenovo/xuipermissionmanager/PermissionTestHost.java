/*
 * Shared set-up for the permission manager's tests. startProcess clears the static singleton of
 * each listed class by reflection. It then registers the vendor binders with ShadowServiceManager
 * and keeps the "zuisecurity" service for security(). installApp puts a user app into the shadow
 * PackageManager with each listed permission marked granted. startProcess must run before
 * security() returns anything but null.
 */
package com.lenovo.xuipermissionmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.HostServices;
import android.app.ZuiSecurityServiceStandIn;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The permission manager's tests' set-up: a fresh app process with the vendor services, and
 * installed apps.
 */
public final class PermissionTestHost {
    /**
     * Set by each startProcess call; security() returns it.
     */
    private static ZuiSecurityServiceStandIn sSecurity;

    private PermissionTestHost() {
    }

    /**
     * A new app process on the vendor OS: the app's process-wide singletons start empty (Robolectric
     * keeps static fields from test to test, while each test has a new Application) and the vendor
     * services are registered afresh.
     */
    public static void startProcess(Application app) {
        // Pairs of class name and static field name; a field left out would carry state from one
        // test to the next.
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
                {"com.lenovo.privacyboard.model.PrivacyBoardDataModel", "mInstance"},
                {"com.android.permissioncontroller.permission.model.PackageUtil", "mInstance"},
                {"com.zenderen.utils.services.ZuiSecurityServer", "mInstance"}};
        try {
            // A missing class or field stops the test with AssertionError, so renaming any of
            // these singletons needs this list changed too.
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // HostServices adds each vendor binder through ShadowServiceManager.addBinderService, so
        // ServiceManager.getService can find it by name.
        HostServices.register(app, ShadowServiceManager::addBinderService);
        // asInterface returns the local object registered just above, which lets the cast to
        // ZuiSecurityServiceStandIn succeed.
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
        // A fixed target SDK of 33 for every installed app.
        pi.applicationInfo.targetSdkVersion = 33;
        // Label set to the package name, which is why lists show, for example, "com.example.cam"
        // as the app's name.
        pi.applicationInfo.nonLocalizedLabel = pkg;
        pi.requestedPermissions = granted;
        // Every requested permission is flagged REQUESTED_PERMISSION_GRANTED; with no permissions
        // the arrays are empty.
        pi.requestedPermissionsFlags = new int[granted.length];
        Arrays.fill(pi.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(pi);
    }
}
