/*
 * Takes one snapshot of /proc/mounts when the class loads and answers lookups from two static
 * maps: mount point to device, and device to its mount points. The table is never re-read, so
 * mounts made later are not seen.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MountPoint {
    /**
     * A mount point listed twice keeps the device from its last line.
     */
    private static HashMap<String, String> MOUNT_POINT_CACH = new HashMap<String, String>(10);
    /**
     * Mount points for each device are kept in file order.
     */
    private static HashMap<String, List<String>> DEVICE_CACH = new HashMap<String, List<String>>(10);
    static {
        BufferedReader bufferedReader = null;
        // Each line is split on single spaces: the first field is the device and the second is the
        // mount point. For example, "tmpfs /dev tmpfs rw 0 0" maps "/dev" to "tmpfs". If an
        // IOException occurs, it is ignored and the maps keep only the lines read so far.
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File("/proc/mounts"))));
            String device = null;
            while ((device = bufferedReader.readLine()) != null) {
            	MOUNT_POINT_CACH.put(device.split(" ")[1],
                        device.split(" ")[0]);
                List<String> mps = DEVICE_CACH.get(device.split(" ")[0]);
                if (mps == null) {
                    mps = new ArrayList<String>(1);
                }
                mps.add(device.split(" ")[1]);
                DEVICE_CACH.put(device.split(" ")[0], mps);
            }
        }
        catch (IOException e) {
        }
        finally {
            FileUtils.closeIOCloseable(bufferedReader);
        }
    }

    private MountPoint() {
    }

    /**
     * Needs an exact string match, so "/mnt/sdcard/" does not match "/mnt/sdcard". Returns null
     * for null or unknown input.
     */
    public static String getDeviceName(String mountPoint) {
        if (mountPoint == null) {
            return null;
        }
        return MOUNT_POINT_CACH.containsKey(mountPoint) ? MOUNT_POINT_CACH.get(mountPoint) : null;
    }

    public static boolean hasMultiMountPoint(String device) {
        List<String> mountPoints = getMountPoints(device);
        if (mountPoints != null && mountPoints.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for an unknown device. Otherwise it returns the cached list itself.
     */
    public static List<String> getMountPoints(String device) {
        return DEVICE_CACH.get(device);
    }

    public static boolean isMountPoint(String dir) {
        return getDeviceName(dir) != null;
    }
}
