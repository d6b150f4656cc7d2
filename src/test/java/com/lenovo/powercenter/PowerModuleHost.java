package com.lenovo.powercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.powercenter.BackgroundApp.BackgroundApp;
import com.lenovo.powercenter.batterysavemode.ZuiBatterySaveModeManager;
import com.lenovo.powercenter.deviceidle.ZuiNightDozeSettingsObserver;
import com.lenovo.powercenter.thermallimit.ThermalLimitConfig;
import com.lenovo.powercenter.thermallimit.ZuiThermalLimitController;
import com.lenovo.safecenter.SafeCenterApplication;
import com.lenovo.safecenter.services.MainService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts module 7 as the app does: the service process's start-up call PowerCenterInterface.init
 * asks MainService (START_SERVICE, service_id 7), and the host runs that request as the OS would.
 */
public final class PowerModuleHost {
    private PowerModuleHost() {
    }

    /** Returns the services that the module asked for in turn. */
    public static List<Intent> start(Application app) {
        // the module's singletons outlive a Robolectric test; a new process starts without them
        ReflectionHelpers.setStaticField(BackgroundApp.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ZuiNightDozeSettingsObserver.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ZuiBatterySaveModeManager.class, "sZuiBatterySaveModeManager", null);
        ReflectionHelpers.setStaticField(ZuiThermalLimitController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ThermalLimitConfig.class, "sInstance", null);
        PowerCenterInterface.init(app, SafeCenterApplication.judgeServiceProcess());
        Intent request = shadowOf(app).getNextStartedService();
        while (request.getIntExtra("service_id", -1) != 7) {
            request = shadowOf(app).getNextStartedService();
        }
        if (!MainService.class.getName().equals(request.getComponent().getClassName())) {
            throw new AssertionError("module 7 asked of " + request.getComponent());
        }
        Robolectric.buildService(MainService.class, request).create().startCommand(0, 1);
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(next);
        }
        return started;
    }
}
