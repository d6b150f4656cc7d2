/*
 * Wraps a hidden platform battery-statistics helper, created by reflection, behind typed methods,
 * and post-processes its per-consumer usage list. Each public call packs its arguments and passes
 * them through invokeMethod to the inner converter. The converter picks a name table by the value
 * of getAndroidVersion, invokes the real method reflectively and wraps any returned platform
 * object in the local BatteryStats, PowerProfile or BatterySipper type. A name missing from the
 * chosen table, or a version below 19, gives null, which the numeric getters turn into 0.
 * wakelockToString writes the text format that getUsageListMergeWakelock reads, so wakelock time
 * recorded from one list can be subtracted from a later one.
 */
package com.lenovo.policycenter.profile.battery;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.ArrayMap;

import com.lenovo.policycenter.utils.StringUtils;
import com.lenovo.policycenter.utils.ThrowReport;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class BatteryStatsHelper {

    /**
     * Single shared instance, built on the first getInstance call and reused for every later call.
     */
    private static BatteryStatsHelper instance = null;

    /**
     * Minimum drain value an item needs to be kept by getUsageListMergeWakelock; items below 5.0
     * are dropped.
     */
    public static final float BATTERY_STAT_THRESHHOLD = 5.0f;

    /**
     * The platform helper object that every reflective call targets; it stays null when the
     * constructor's reflection fails.
     */
    private Object mObj = null;

    /**
     * Loads the platform class by name and calls its (Context, boolean) constructor with true. Any
     * reflective failure goes to ThrowReport and leaves mObj null instead of throwing.
     */
    private BatteryStatsHelper(Context context) {

        try {
            Class<?> cls = Class.forName("com.android.internal.os.BatteryStatsHelper");
            Constructor<?> request = cls.getConstructor(new Class[]{Context.class, boolean.class});
            mObj = request.newInstance(new Object[]{context, true});
        } catch (ClassNotFoundException e) {
            ThrowReport.report(e);
        } catch (InstantiationException e) {
            ThrowReport.report(e);
        } catch (IllegalAccessException e) {
            ThrowReport.report(e);
        } catch (NoSuchMethodException e) {
            ThrowReport.report(e);
        } catch (IllegalArgumentException e) {
            ThrowReport.report(e);
        } catch (InvocationTargetException e) {
            ThrowReport.report(e);
        }

    }

    /**
     * Synchronized so two threads cannot both build a helper; the Context from the first call is
     * the one kept, and contexts passed later are ignored.
     */
    public static synchronized BatteryStatsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryStatsHelper(context);
        }
        return instance;
    }

    /**
     * Returns null when the reflective call fails, yields nothing, or returns something other than
     * a wrapped BatteryStats.
     */
    public BatteryStats getStats() {
        Object result = invokeMethod(mObj, "getStats", null);
        if (result instanceof BatteryStats) {
            return (BatteryStats) result;
        } else {
            return null;
        }
    }

    /**
     * The converter finds this method with getDeclaredMethod, so it can reach a non-public method.
     * A null result becomes 0, and that includes versions 19 and 20, whose name table lacks this
     * name.
     */
    public double getMobilePowerPerPacket() {
        Object result = invokeMethod(mObj, "getMobilePowerPerPacket", null);
        if (result == null) {
            return 0;
        }
        return ((Double) result).doubleValue();
    }

    public double getWifiPowerPerPacket() {
        Object result = invokeMethod(mObj, "getWifiPowerPerPacket", null);
        if (result == null) {
            return 0;
        }
        return ((Double) result).doubleValue();
    }

    public PowerProfile getPowerProfile() {
        Object result = invokeMethod(mObj, "getPowerProfile", null);
        if (result instanceof PowerProfile) {
            return (PowerProfile) result;
        } else {
            return null;
        }
    }

    /**
     * Passes the Bundle as the single argument of the platform create(Bundle).
     */
    public void create(Bundle icicle) {
        Object[] obj = {icicle};
        invokeMethod(mObj, "create", obj);
    }

    /**
     * Routed to the platform refreshStats(int, List) overload. Only versions 21 and up map this
     * name, so on older versions the call does nothing.
     */
    public void refreshStats2(int statsType, List<UserHandle> asUsers) {
        Object[] obj = {statsType, asUsers};
        invokeMethod(mObj, "refreshStats2", obj);
    }

    /**
     * Maps to the platform refreshStats(int, int) overload on every supported version.
     */
    public void refreshStats(int dischargeStatsMinCount,
                             int chargeStatsMinCount) {
        Object[] obj = {dischargeStatsMinCount, chargeStatsMinCount};
        invokeMethod(mObj, "refreshStats", obj);
    }

    /**
     * Each platform entry is wrapped in a new BatterySipper; the method returns null when the call
     * fails.
     */
    public List<BatterySipper> getUsageList() {
        Object result = invokeMethod(mObj, "getUsageList", null);
        if (result == null) {
            return null;
        }
        return (List<BatterySipper>) result;
    }

    /**
     * Adjusts the current usage list by amounts recorded earlier and keeps only items at or above
     * BATTERY_STAT_THRESHHOLD. skipList holds uid-value pairs, each ended by '>', in the form
     * wakelockToString writes. A piece that '-' does not split into exactly two parts is skipped.
     * Items whose uid has no pair are not adjusted, but they still face the threshold.
     */
    public List<BatterySipper> getUsageListMergeWakelock(String skipList,
                                                         float unaccountedAmount, float overaccountedAmount,
                                                         float userAmount) {

        ArrayMap<Integer, Long> skipSippers = new ArrayMap<Integer, Long>();
        // Example: "10023-5000>10045-200>" splits into two pairs, mapping uid 10023 to 5000 and
        // uid 10045 to 200; String.split drops the trailing empty piece.
        if (!StringUtils.isBlank(skipList)) {
            String[] sipperArray = skipList.split(">");
            for (int i = 0; sipperArray != null && i < sipperArray.length; i++) {
                String[] sipper = sipperArray[i].split("-");
                if (sipper == null || sipper.length != 2) {
                    continue;
                }
                skipSippers.put(Integer.valueOf(sipper[0]),
                        Long.valueOf(sipper[1]));
            }
        }

        List<BatterySipper> list = getUsageList();
        List<BatterySipper> result = new ArrayList<BatterySipper>();
        for (int i = 0; i < list.size(); i++) {
            BatterySipper item = list.get(i);
            // Only the first pair with a matching uid is applied, because of the break after it.
            for (int j = 0; j < skipSippers.size(); j++) {

                if (item.getUid() == skipSippers.keyAt(j)) {
                    // For app items, the recorded time is taken off wakeLockTime2, clamped at 0,
                    // and its power is recomputed as hours times the CPU-awake average power.
                    // Example: 7200000 minus 3600000 leaves 3600000; divided by 1000 and then by
                    // 3600 that is 1 hour, so with an average of 50 the new wakelock power is 50.
                    if (item.drainType == BatterySipper.DrainType.APP) {
                        item.wakeLockTime2 = item.wakeLockTime2
                                - skipSippers.valueAt(j).longValue();
                        if (item.wakeLockTime2 < 0)
                            item.wakeLockTime2 = 0;
                        item.wakeLockPowerMah2 = (item.wakeLockTime2 / 1000.0 / 3600.0)
                                * this.getPowerProfile().getAveragePower(
                                PowerProfile.POWER_CPU_AWAKE);
                        // The power for wakeLockTime is taken out of value and the recomputed
                        // wakeLockPowerMah2 is added, so value carries the adjusted wakelock share
                        // in place of the old one.
                        double wakelock = (item.wakeLockTime / 1000.0 / 3600.0)
                                * this.getPowerProfile().getAveragePower(
                                PowerProfile.POWER_CPU_AWAKE);
                        item.value -= wakelock;
                        item.value += item.wakeLockPowerMah2;
                    } else if (item.drainType == BatterySipper.DrainType.OVERCOUNTED) {
                        item.value -= overaccountedAmount;
                        if (item.value < 0) {
                            item.value = 0;
                        }
                    } else if (item.drainType == BatterySipper.DrainType.UNACCOUNTED) {
                        item.value -= unaccountedAmount;
                        if (item.value < 0) {
                            item.value = 0;
                        }
                    } else if (item.drainType == BatterySipper.DrainType.USER) {
                        item.value -= userAmount;
                        if (item.value < 0) {
                            item.value = 0;
                        }
                    }
                    break;
                }
            }
            // Every item, adjusted or not, must reach the threshold to be kept. The adjustments
            // above are written onto the items returned by getUsageList.
            if (item.value >= BATTERY_STAT_THRESHHOLD) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns the value of the first UNACCOUNTED item, or 0 when there is none. Together with
     * overaccount and user, it yields amounts that can be passed to getUsageListMergeWakelock.
     */
    public static double unaccount(List<BatterySipper> list) {
        for (int i = 0; i < list.size(); i++) {
            BatterySipper item = list.get(i);
            if (item.drainType == BatterySipper.DrainType.UNACCOUNTED) {
                return item.value;
            }
        }
        return 0;
    }

    public static double overaccount(List<BatterySipper> list) {
        for (int i = 0; i < list.size(); i++) {
            BatterySipper item = list.get(i);
            if (item.drainType == BatterySipper.DrainType.OVERCOUNTED) {
                return item.value;
            }
        }
        return 0;
    }

    public static double user(List<BatterySipper> list) {
        for (int i = 0; i < list.size(); i++) {
            BatterySipper item = list.get(i);
            if (item.drainType == BatterySipper.DrainType.USER) {
                return item.value;
            }
        }
        return 0;
    }

    /**
     * Writes "uid-wakeLockTime>" for each app item with a positive wakelock time, the format
     * getUsageListMergeWakelock parses. Example: uids 10023 and 10045 with times 5000 and 200 give
     * "10023-5000>10045-200>".
     */
    public static String wakelockToString(List<BatterySipper> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            BatterySipper item = list.get(i);
            if (item.wakeLockTime > 0
                    && item.drainType == BatterySipper.DrainType.APP) {
                sb.append(item.getUid());
                sb.append("-");
                sb.append(item.wakeLockTime);
                sb.append(">");
            }
        }
        return sb.toString();
    }

    /**
     * Mapped only for versions 21 and up; older versions get null.
     */
    public List<BatterySipper> getMobilemsppList() {
        Object result = invokeMethod(mObj, "getMobilemsppList", null);
        if (result == null) {
            return null;
        }
        return (List<BatterySipper>) result;
    }

    /**
     * storeState is mapped only for versions 21 and up, so on older versions it does nothing.
     */
    public void storeState() {
        invokeMethod(mObj, "storeState", null);
    }

    public void clearStats() {
        invokeMethod(mObj, "clearStats", null);
    }

    /**
     * Builds a one-shot converter for this single call; callers pass null args for methods that
     * take no arguments.
     */
    public Object invokeMethod(Object owner, String strName, Object... args) {
        return new BatteryStatsHelperConvert(owner, strName, args).getNewObject();
    }

    /**
     * An inner class, so the sippers it converts can be handed the enclosing helper.
     */
    public class BatteryStatsHelperConvert extends ConvertObject {
        public BatteryStatsHelperConvert(Object owner, String strName,
                                         Object[] args) {
            super(owner, strName, args);
        }

        @Override
        public Object getNewObject() {
            return ConvertBatteryStatsHelper(this.owner, this.strName, this.args);
        }

        /**
         * Versions 23 and up share the table for 21; anything below 19 gets null.
         */
        private Object ConvertBatteryStatsHelper(Object owner, String strName, Object[] args) {
            Object result = null;
            if (super.getAndroidVersion() >= 23) {
                result = convertNameforM(strName, args);
            } else if (super.getAndroidVersion() >= 21) {
                result = convertNameforL(strName, args);
            } else if (super.getAndroidVersion() >= 19) {
                result = convertNameforK(strName, args);
            }
            return result;
        }

        private Object convertNameforM(String strName, Object[] args) {
            return this.convertNameforL(strName, args);
        }

        /**
         * Each name that takes arguments is bound to explicit parameter types, because getMethod
         * needs an exact match, for example int.class for the boxed Integer arguments. Names given
         * no types are looked up as no-argument methods.
         */
        private Object convertNameforL(String strName, Object[] args) {
            Object result = null;
            switch (strName) {
                case "getStats":
                    result = convertToMyBatteryStats(doInvokeMethod(this.owner, strName, args));
                    break;
                case "getMobilePowerPerPacket":
                    // Looked up as a declared, possibly non-public, no-argument method, with null
                    // arguments.
                    result = doInvokeMethodPrivate(this.owner, strName, null);
                    break;
                case "create":
                    doInvokeMethod(this.owner, strName, args, Bundle.class);
                    break;
                case "refreshStats2":
                    doInvokeMethod(this.owner, "refreshStats", args, int.class, List.class);
                    break;
                case "getUsageList":
                    result = convertToMyBatterySipperList(doInvokeMethod(this.owner, strName, args));
                    break;
                case "getMobilemsppList":
                    result = convertToMyBatterySipperList(doInvokeMethod(this.owner, strName, args));
                    break;
                case "storeState":
                    doInvokeMethod(this.owner, strName, args);
                    break;
                case "clearStats":
                    doInvokeMethod(this.owner, strName, args);
                    break;
                case "refreshStats":
                    doInvokeMethod(this.owner, strName, args, int.class, int.class);
                    break;
                case "getPowerProfile":
                    result = convertToMyPowerProfile(doInvokeMethod(this.owner, strName, args));
                    break;
                case "getWifiPowerPerPacket":
                    result = doInvokeMethodPrivate(this.owner, strName, null);
                    break;

                default:
                    break;
            }
            return result;
        }

        /**
         * A smaller table: names missing here, such as getMobilePowerPerPacket or storeState, give
         * null on these versions.
         */
        private Object convertNameforK(String strName, Object[] args) {
            Object result = null;
            switch (strName) {
                case "getStats":
                    result = convertToMyBatteryStats(doInvokeMethod(this.owner, strName, args));
                    break;
                case "create":
                    doInvokeMethod(this.owner, strName, args, Bundle.class);
                    break;
                case "getUsageList":
                    result = convertToMyBatterySipperList(doInvokeMethod(this.owner, strName, args));
                    break;
                case "clearStats":
                    doInvokeMethod(this.owner, strName, args);
                    break;
                case "refreshStats":
                    doInvokeMethod(this.owner, strName, args, int.class, int.class);
                    break;
                case "getPowerProfile":
                    result = convertToMyPowerProfile(doInvokeMethod(this.owner, strName, args));
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * Null stays null, and an empty list gives an empty list.
         */
        private List<BatterySipper> convertToMyBatterySipperList(Object obj) {
            if (obj == null) {
                return null;
            }
            List list = (List) obj;
            List<BatterySipper> result = new ArrayList<BatterySipper>();
            for (int i = 0; i < list.size(); i++) {
                result.add(new BatterySipper(list.get(i), BatteryStatsHelper.this));
            }
            return result;
        }

        private Object convertToMyPowerProfile(Object obj) {
            if (obj == null) {
                return null;
            }
            return new PowerProfile(obj);
        }

        private Object convertToMyBatteryStats(Object obj) {
            if (obj == null) {
                return null;
            }
            return new BatteryStats(obj);
        }


    }
}
