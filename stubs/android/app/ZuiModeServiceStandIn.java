// Stand-in for the vendor OS's "zuimode" system service (android.app.IZuiModeService), which the
// host does not have: it keeps the managed (game) app list that the app pushes, in memory.
package android.app;

import java.util.ArrayList;
import java.util.List;

public class ZuiModeServiceStandIn extends IZuiModeService.Stub {
    private final List<String> mManagedApps = new ArrayList<>();

    @Override
    public synchronized void updateManagedAppList(List<String> packages) {
        mManagedApps.clear();
        if (packages != null) mManagedApps.addAll(packages);
    }

    /** The list last pushed by updateManagedAppList. */
    public synchronized List<String> getManagedAppList() {
        return new ArrayList<>(mManagedApps);
    }
}
