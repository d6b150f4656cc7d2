// Host-side wiring, no vendor class: registers the in-memory stand-ins of the vendor OS's system
// services under the names the app looks up with ServiceManager.getService, as the OS would.
package android.app;

import android.content.Context;
import android.os.IInterface;
import android.os.ServiceManager;

public final class HostServices {

    /** Enters one service with the host's service manager. */
    public interface Registrar {
        void add(String name, Class<? extends IInterface> type, IInterface service);
    }

    private HostServices() {
    }

    /** Registers the stand-ins through ServiceManager.addService. */
    public static void register(Context context) {
        register(context, (name, type, service) -> ServiceManager.addService(name, service.asBinder()));
    }

    /**
     * Registers the stand-ins through the given registrar; under Robolectric, whose ServiceManager
     * ignores addService, pass ShadowServiceManager::addBinderService. Does nothing once they are up.
     */
    public static void register(Context context, Registrar registrar) {
        if (ServiceManager.getService("zuisecurity") != null) {
            return; // already up: the host starts its services once
        }
        registrar.add("zuisecurity", IZuiSecurityService.class, new ZuiSecurityServiceStandIn(
                context, context.getDir("thermal", Context.MODE_PRIVATE).getPath()));
        registrar.add("zuimode", IZuiModeService.class, new ZuiModeServiceStandIn());
    }
}
