package com.lenovo.safecenter.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The phone's vendor framework configuration, which Robolectric's framework resources lack: the
 * framework declares the bool android:bool/config_zuithermallimit_enabled, true (the phone has
 * thermal limiting). It declares no fan service, so the fan part stays off. Every other resource
 * answers as Robolectric's do.
 */
@Implements(Resources.class)
public class HostVendorConfig extends ShadowResources {
    private static final int THERMAL_LIMIT_ENABLED = 0x01ff0001;

    @RealObject
    private Resources real;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        if ("config_zuithermallimit_enabled".equals(name) && "bool".equals(defType) && "android".equals(defPackage)) {
            return THERMAL_LIMIT_ENABLED;
        }
        return reflector(ResourcesDirect.class, real).getIdentifier(name, defType, defPackage);
    }

    @Implementation
    protected boolean getBoolean(int id) {
        return id == THERMAL_LIMIT_ENABLED || reflector(ResourcesDirect.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);

        @Direct
        boolean getBoolean(int id);
    }
}
