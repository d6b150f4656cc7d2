/*
 * Wraps a framework battery statistics object and exposes a fixed set of its time and discharge
 * queries. Each public query passes its method name and arguments to invokeMethod, which builds a
 * BatteryStatsConvert; getNewObject then picks a per-version switch that invokes the named method
 * reflectively with fixed parameter types. A null result, which an unrouted name or an unsupported
 * Android version also gives, comes back as 0. From ICS_MR1 up to Lollipop the which argument is
 * first shifted to the older numbering.
 */
package com.lenovo.policycenter.profile.battery;

import android.os.Build;

public class BatteryStats {
    /**
     * The "which" arguments below are passed to the framework methods, renumbered below API 21
     * where the framework numbering differs.
     */
    public static final int STATS_SINCE_CHARGED = 0;
    /**
     * Passed unchanged on Lollipop and later; convertWhichForK raises this and
     * STATS_SINCE_UNPLUGGED by one on older releases.
     */
    public static final int STATS_CURRENT = 1;
    public static final int STATS_SINCE_UNPLUGGED = 2;
    /**
     * Framework object every query is invoked on; the constructor stores it without checks.
     */
    private Object mObj = null;

    public BatteryStats(Object object) {
        this.mObj = object;
    }

    /**
     * Returns 0 both when the framework returns 0 and when the call yields null, so callers cannot
     * tell the two apart.
     */
    public long computeUptime(long rawRealtimeUs, int which) {
        Object res = invokeMethod(mObj, "computeUptime", rawRealtimeUs, which);
        return res == null ? 0 : (Long) res;
    }

    public long computeRealtime(long rawRealtimeUs, int which) {
        Object res = invokeMethod(mObj, "computeRealtime", rawRealtimeUs, which);
        return res == null ? 0 : (Long) res;
    }

    public long computeBatteryRealtime(long rawRealtimeUs, int which) {
        Object res = invokeMethod(mObj, "computeBatteryRealtime", rawRealtimeUs, which);
        return res == null ? 0 : (Long) res;
    }

    /**
     * Only the M and Lollipop switches route this name and computeBatteryScreenOffRealtime, so on
     * older releases both return 0.
     */
    public long computeBatteryScreenOffUptime(long rawRealtimeUs, int which) {
        Object res = invokeMethod(mObj, "computeBatteryScreenOffUptime", rawRealtimeUs, which);
        return res == null ? 0 : (Long) res;
    }

    public long computeBatteryScreenOffRealtime(long rawRealtimeUs, int which) {
        Object res = invokeMethod(mObj, "computeBatteryScreenOffRealtime", rawRealtimeUs, which);
        return res == null ? 0 : (Long) res;
    }

    public int getDischargeAmountScreenOn() {
        // The varargs array is passed as null, and every switch looks this name up as a
        // no-parameter method.
        Object res = invokeMethod(mObj, "getDischargeAmountScreenOn", (Object[]) null);
        return res == null ? 0 : (Integer) res;
    }

    public int getDischargeAmountScreenOff() {
        Object res = invokeMethod(mObj, "getDischargeAmountScreenOff", (Object[]) null);
        return res == null ? 0 : (Integer) res;
    }

    public long getScreenOnTime(long rawRealtime, int which) {
        Object res = invokeMethod(mObj, "getScreenOnTime", rawRealtime, which);
        return res == null ? 0 : (Long) res;
    }

    /**
     * Routed only in the M switch, so below M this and getDeviceIdlingTime return 0.
     */
    public long getDeviceIdleModeEnabledTime(long rawRealtime, int which) {
        Object res = invokeMethod(mObj, "getDeviceIdleModeEnabledTime", rawRealtime, which);
        return res == null ? 0 : (Long) res;
    }

    public long getDeviceIdlingTime(long rawRealtime, int which) {
        Object res = invokeMethod(mObj, "getDeviceIdlingTime", rawRealtime, which);
        return res == null ? 0 : (Long) res;
    }

    /**
     * Its single long argument leaves convertWhichForK with nothing to rewrite; the older-release
     * switch does not route it, so there it returns 0.
     */
    public long computeBatteryTimeRemaining(long curTime) {
        Object res = invokeMethod(mObj, "computeBatteryTimeRemaining", curTime);
        return res == null ? 0 : (Long) res;
    }

    /**
     * Non-static inner class, so it reads the outer STATS_ constants directly; a fresh instance is
     * made for each query.
     */
    public class BatteryStatsConvert extends ConvertObject {
        public BatteryStatsConvert(Object owner, String name, Object[] args) {
            super(owner, name, args);
        }

        @Override
        public Object getNewObject() {
            // Invokes the framework method anew on every call; nothing is cached.
            return ConvertBatteryStats(owner, strName, args);

        }

        /**
         * Returns null below ICS_MR1, since no branch runs.
         */
        private Object ConvertBatteryStats(Object owner, String name, Object[] args) {
            Object obj = null;
            int version = super.getAndroidVersion();
            if (version >= Build.VERSION_CODES.M) {
                obj = convertNameforM(name, args);
            } else if (version >= Build.VERSION_CODES.LOLLIPOP) {
                obj = convertNameforL(name, args);
            } else if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                obj = convertNameforK(name, convertWhichForK(args));
            }
            return obj;
        }

        /**
         * Only a two-element argument list whose second element is an Integer is rewritten:
         * STATS_CURRENT 1 becomes 2 and STATS_SINCE_UNPLUGGED 2 becomes 3, while
         * STATS_SINCE_CHARGED 0 and any other value pass through. A new array is built, so the
         * caller's array stays as it was.
         */
        private Object[] convertWhichForK(Object[] args) {
            if (args == null || args.length != 2 || !(args[1] instanceof Integer)) {
                return args;
            }
            int which = (Integer) args[1];
            if (which == STATS_CURRENT || which == STATS_SINCE_UNPLUGGED) {
                return new Object[]{args[0], which + 1};
            }
            return args;
        }

        /**
         * Each case names exact primitive parameter types so the reflective lookup matches long
         * and int rather than boxed Long and Integer; names not listed fall to default and yield
         * null.
         */
        private Object convertNameforM(String name, Object[] args) {
            Object obj = null;
            switch (name) {

                case "computeUptime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeRealtime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryRealtime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryScreenOffUptime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryScreenOffRealtime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "getDischargeAmountScreenOn": {
                    // No-argument methods are looked up with null argument and type arrays,
                    // whatever args the caller passed.
                    obj = doInvokeMethod(owner, name, (Object[]) null, (Class[]) null);
                    break;
                }
                case "getDischargeAmountScreenOff": {
                    obj = doInvokeMethod(owner, name, (Object[]) null, (Class[]) null);
                    break;
                }
                case "getScreenOnTime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "getDeviceIdleModeEnabledTime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "getDeviceIdlingTime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryTimeRemaining": {
                    obj = doInvokeMethod(owner, name, args, long.class);
                    break;
                }
                // No public wrapper in this class calls this name, so it is reachable only by
                // calling invokeMethod with it directly.
                case "getUidStats": {
                    obj = doInvokeMethod(owner, name, (Object[]) null, (Class[]) null);
                    break;
                }

                default: {
                    break;
                }
            }
            return obj;
        }

        /**
         * Same routing as the M switch except the two device idle queries, which yield null here.
         */
        private Object convertNameforL(String name, Object[] args) {
            Object obj = null;
            switch (name) {
                case "computeUptime": {

                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeRealtime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryRealtime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryScreenOffUptime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryScreenOffRealtime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "getDischargeAmountScreenOn": {    //same of android M
                    obj = doInvokeMethod(owner, name, (Object[]) null, (Class[]) null);
                    break;
                }
                case "getDischargeAmountScreenOff": {
                    obj = doInvokeMethod(owner, name, (Object[]) null, (Class[]) null);
                    break;
                }
                case "getScreenOnTime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryTimeRemaining": {
                    obj = doInvokeMethod(owner, name, args, long.class);
                    break;
                }
                case "getUidStats": {
                    obj = doInvokeMethod(owner, name, (Object[]) null, (Class[]) null);
                    break;
                }
                default: {
                    break;
                }
            }
            return obj;

        }

        /**
         * Routes only six names; screen-off, idle, remaining-time and uid queries all yield null.
         * The which value reaching here has already been renumbered by convertWhichForK.
         */
        private Object convertNameforK(String name, Object[] args) {
            Object obj = null;
            switch (name) {
                case "computeUptime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeRealtime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "computeBatteryRealtime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                case "getDischargeAmountScreenOn": {    //same of android M
                    obj = doInvokeMethod(owner, name, (Object[]) null, (Class[]) null);
                    break;
                }
                case "getDischargeAmountScreenOff": {
                    obj = doInvokeMethod(owner, name, (Object[]) null, (Class[]) null);
                    break;
                }
                case "getScreenOnTime": {
                    obj = doInvokeMethod(owner, name, args, long.class, int.class);
                    break;
                }
                default: {
                    break;
                }
            }
            return obj;
        }
    }

    /**
     * Public entry for any method name, including ones with no wrapper; the arguments are
     * forwarded as given and the raw result, possibly null, is returned uncast.
     */
    public Object invokeMethod(Object owner, String name, Object... args) {
        BatteryStatsConvert convertObject = new BatteryStatsConvert(owner, name, args);
        return convertObject.getNewObject();
    }
}
