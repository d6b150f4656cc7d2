package com.lenovo.safecenter.host;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IDeviceIdleController;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The phone's device-idle service ("deviceidle"), which Robolectric lacks: its power-save (doze)
 * whitelist of user apps. An installed package can be added (an unknown one is skipped, as the
 * OS does), removed, and the list read; the host phone has no system entries. Its dump answers
 * the shell commands (dumpsys deviceidle ...) enable, disable, enabled (1/0), step (the deep state
 * moves to the next, from IDLE to IDLE_MAINTENANCE and back), force-idle (deep state IDLE) and
 * get deep (the state's name); PowerManager.isDeviceIdleMode() is true in IDLE.
 */
public class HostDeviceIdleController extends IDeviceIdleController.Default {
    private static final List<String> DEEP = Arrays.asList(
            "ACTIVE", "INACTIVE", "IDLE_PENDING", "SENSING", "LOCATING", "IDLE", "IDLE_MAINTENANCE");
    private static final int IDLE = DEEP.indexOf("IDLE");
    private static final HostDeviceIdleController SERVICE = new HostDeviceIdleController();
    private final Set<String> whitelist = new ConcurrentSkipListSet<>();
    private boolean enabled;
    private int deep;
    private final Binder binder = new Binder() {
        @Override
        protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
            command(pw, String.join(" ", args));
        }
    };

    /** Enters the service with the service manager, as at boot: whitelist empty, doze enabled, ACTIVE. */
    public static void register() {
        SERVICE.whitelist.clear();
        SERVICE.enabled = true;
        SERVICE.deep = 0;
        ShadowServiceManager.addBinderService("deviceidle", IDeviceIdleController.class, SERVICE);
        // the service manager hands out the service's own binder, whose dump runs the commands
        SERVICE.binder.attachInterface(SERVICE, IDeviceIdleController.class.getName());
        ReflectionHelpers.setField(((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowServiceManager.class,
                "binderServices")).get("deviceidle"), "cachedBinder", SERVICE.binder);
    }

    private synchronized void command(PrintWriter pw, String cmd) {
        if ("enable".equals(cmd) || "disable".equals(cmd)) {
            enabled = "enable".equals(cmd);
            moveTo(enabled ? deep : 0);
        } else if ("enabled".equals(cmd)) {
            pw.println(enabled ? 1 : 0);
        } else if ("step".equals(cmd) && enabled) {
            moveTo(deep == IDLE + 1 ? IDLE : deep + 1);
            pw.println("Stepped to deep: " + DEEP.get(deep));
        } else if ("force-idle".equals(cmd) && enabled) {
            moveTo(IDLE);
            pw.println("Now forced in to deep idle mode");
        } else if ("get deep".equals(cmd)) {
            pw.println(DEEP.get(deep));
        }
    }

    private void moveTo(int state) {
        deep = state;
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        if (power.isDeviceIdleMode() != (state == IDLE)) {
            Shadows.shadowOf(power).setIsDeviceIdleMode(state == IDLE);
        }
    }

    @Override
    public void addPowerSaveWhitelistApp(String name) {
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(name, 0);
            whitelist.add(name);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: not added
        }
    }

    @Override
    public void removePowerSaveWhitelistApp(String name) {
        whitelist.remove(name);
    }

    @Override
    public String[] getFullPowerWhitelist() {
        return whitelist.toArray(new String[0]);
    }
}
