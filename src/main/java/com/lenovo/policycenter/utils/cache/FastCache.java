/*
 * Keeps three process-wide static caches. One maps a package name to kill and GCM flags, and two
 * map a pid to a sensor or notification flag stamped with the time it was set. Every method is
 * synchronized on the class. The add methods update an existing entry in place, so an item
 * returned earlier by a getter reflects later writes. Getters return null for unknown keys.
 */
package com.lenovo.policycenter.utils.cache;

import android.util.ArrayMap;

public class FastCache {
    private static ArrayMap<String, CachePkgItem> cacheItems = new ArrayMap<String, CachePkgItem>();
    private static ArrayMap<Integer, CacheSensorItem> senorItems = new ArrayMap<Integer, CacheSensorItem>(
            2);
    private static ArrayMap<Integer, CacheNotifItem> notifItems = new ArrayMap<Integer, CacheNotifItem>(
            2);

    /**
     * Both flags are overwritten on every call, and no timestamp is kept for packages.
     */
    public synchronized static void addPkgCache(String pkg, boolean isKill, boolean isGcm) {
        CachePkgItem item = cacheItems.get(pkg);
        if (item == null) {
            item = new CachePkgItem();
            cacheItems.put(pkg, item);
        }
        item.isKill = isKill;
        item.isGcm = isGcm;
    }

    /**
     * Clears only the package cache; this class has no removal path for the two pid maps.
     */
    public synchronized static void clearCache() {
        cacheItems.clear();
    }

    public synchronized static void addSensorCache(int pid, boolean sensor) {
        CacheSensorItem item = senorItems.get(pid);
        if (item == null) {
            item = new CacheSensorItem();
            senorItems.put(pid, item);
        }
        item.sensor = sensor;
        item.time = System.currentTimeMillis();

    }
    

    public synchronized static void addNotifCache(int pid, boolean notif) {
        CacheNotifItem item = notifItems.get(pid);
        if (item == null) {
            item = new CacheNotifItem();
            notifItems.put(pid, item);
        }
        item.notif = notif;
        item.time = System.currentTimeMillis();
    }

    public final synchronized static CacheSensorItem getSensorItem(int pid) {
        return senorItems.get(pid);
    }
    
    public final synchronized static CacheNotifItem getNotifItem(int pid) {
        return notifItems.get(pid);
    }

    public final synchronized static CachePkgItem getKillAppName(String scrPkg) {
        return cacheItems.get(scrPkg);
    }

    /**
     * Writes one line per package, e.g. "com.a ---gcm--- true ---kill--- false>>>"; the >>> marks
     * entries whose kill flag is false.
     */
    public synchronized static String dump() {
        StringBuffer sb = new StringBuffer();
        CachePkgItem item = null;
        for (int i = 0; i < cacheItems.size(); i++) {
            item = cacheItems.valueAt(i);
            sb.append(cacheItems.keyAt(i)).append(" ---gcm--- ").append(item.isGcm)
                    .append(" ---kill--- ").append(item.isKill);
            if (!item.isKill) {
                sb.append(">>>");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

}
