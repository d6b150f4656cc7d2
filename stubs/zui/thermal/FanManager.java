// Stand-in for the vendor framework's zui.thermal.FanManager (not served by any registry), the
// cooling-fan system service: it keeps the fan gear last set for each scene.
package zui.thermal;

import android.util.SparseIntArray;

public class FanManager {
    private final SparseIntArray mGears = new SparseIntArray();

    public synchronized void setGear(int scene, int gear) {
        mGears.put(scene, gear);
    }
}
