// Stand-in for the vendor HIDL HAL vendor.lenovo.hardware.performance.V1_0.IPerformance (a device
// interface no registry serves). getService() answers with a HAL that reads the host's thermal
// zones (/sys/class/thermal/thermal_zone*/{type,temp}); a sensor the host lacks is an error.
package vendor.lenovo.hardware.performance.V1_0;

import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public interface IPerformance {

    /** Temperature in degrees Celsius of sensor type 1 (front), 2 (back) or 3 (cpu). */
    int getThemalTemp(int type) throws RemoteException;

    static IPerformance getService() throws RemoteException {
        return ThermalZones.INSTANCE;
    }

    final class ThermalZones implements IPerformance {
        static final ThermalZones INSTANCE = new ThermalZones(new File("/sys/class/thermal"));
        private static final String[] SENSOR_NAMES = {null, "front", "back", "cpu"};

        private final File mRoot;

        ThermalZones(File root) {
            mRoot = root;
        }

        @Override
        public int getThemalTemp(int type) throws RemoteException {
            if (type <= 0 || type >= SENSOR_NAMES.length) {
                throw new RemoteException("unknown sensor type " + type);
            }
            File[] zones = mRoot.listFiles((dir, name) -> name.startsWith("thermal_zone"));
            if (zones != null) {
                for (File zone : zones) {
                    try {
                        String name = read(new File(zone, "type"));
                        if (name.toLowerCase().contains(SENSOR_NAMES[type])) {
                            return Integer.parseInt(read(new File(zone, "temp"))) / 1000;
                        }
                    } catch (IOException | NumberFormatException e) {
                        // an unreadable zone is skipped
                    }
                }
            }
            throw new RemoteException("no " + SENSOR_NAMES[type] + " sensor");
        }

        private static String read(File file) throws IOException {
            return new String(Files.readAllBytes(file.toPath())).trim();
        }
    }
}
