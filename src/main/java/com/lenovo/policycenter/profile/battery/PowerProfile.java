package com.lenovo.policycenter.profile.battery;

import java.lang.reflect.Method;

/**
 * Reflection wrapper around a hidden platform power profile object. Each getter returns 0 when the
 * call yields nothing.
 */
public class PowerProfile {

    private Object mObj = null;
    /**
     * Power consumption when CPU is in power collapse mode.
     */
    public static final String POWER_CPU_IDLE = "cpu.idle";
    /**
     * Power consumption when CPU is awake (when screen off).
     */
    public static final String POWER_CPU_AWAKE = "cpu.awake";
    /**
     * Power consumption when CPU is running at a particular CPU speed, the index
     * of this is defined by a device's kernel configuration and can vary
     * between devices.
     */
    public static final String POWER_CPU_SPEED = "cpu.speed";

    public static final String POWER_CPU_ACTIVE = "cpu.active";

    /**
     * Power consumption when Wifi driver is on.
     */
    public static final String POWER_WIFI_ON = "wifi.on";

    /**
     * Power consumption when Wifi driver is transmitting/receiving
     */
    public static final String POWER_WIFI_ACTIVE = "wifi.active";

    /**
     * Power consumption when Wifi driver is scanning for networks.
     */
    public static final String POWER_WIFI_SCAN = "wifi.scan";

    /**
     * Power consumption when Bluetooth driver is on.
     */
    public static final String POWER_BLUETOOTH_ON = "bluetooth.on";
    /**
     * Power consumption when GPS is on.
     */
    public static final String POWER_GPS_ON = "gps.on";

    /**
     * Power consumption when cellular radio is on.
     */
    public static final String POWER_RADIO_ON = "radio.on";

    /**
     * Power consumption when cellular radio is transmitting/receiving.
     */
    public static final String POWER_RADIO_ACTIVE = "radio.active";

    public static final String POWER_RADIO_SCANNING = "radio.scanning";

    /**
     * Power consumption for screen at minimum brightness.
     */
    public static final String POWER_SCREEN_ON = "screen.on";

    public static final String POWER_SCREEN_FULL = "screen.full";

    public static final String POWER_CAMERA = "camera.avg";

    public static final String POWER_FLASHLIGHT = "camera.flashlight";

    public static final String POWER_VIDEO = "dsp.video";

    public static final String POWER_AUDIO = "dsp.audio";

    public PowerProfile(Object obj) {
        this.mObj = obj;
    }

    public double getBatteryCapacity() {
        Object result = invokeMethod(mObj, "getBatteryCapacity", null);
        if (result == null) {
            return 0;
        }
        return ((Double) result).doubleValue();
    }

    /**
     * Returns the profile's average value for the given key, for example POWER_CPU_AWAKE. Callers
     * multiply it by hours to get mAh.
     */
    public double getAveragePower(String type) {
        Object[] obj = {type};
        Object result = invokeMethod(mObj, "getAveragePower", obj);
        if (result == null) {
            return 0;
        }
        return ((Double) result).doubleValue();
    }

    /**
     * Uses the internal name "getAveragePower2" to reach the (String, int) overload, so both
     * overloads can share the dispatch table.
     */
    public double getAveragePower(String type, int level) {
        Object[] obj = {type, level};
        Object result = invokeMethod(mObj, "getAveragePower2", obj);
        if (result == null) {
            return 0;
        }
        return ((Double) result).doubleValue();
    }

    public int getNumSpeedSteps() {
        Object result = invokeMethod(mObj, "getNumSpeedSteps", null);
        if (result == null) {
            return 0;
        }
        return ((Integer) result).intValue();
    }

    public void dumpMethod(Object obj) {

        Method[] m = obj.getClass().getMethods();
        for (Method method : m) {
        }
    }

    public Object invokeMethod(Object owner, String strName, Object... args) {
        return new PowerProfileConvert(owner, strName, args).getNewObject();
    }

    public class PowerProfileConvert extends ConvertObject {
        public PowerProfileConvert(Object owner, String strName, Object[] args) {
            super(owner, strName, args);
        }

        @Override
        public Object getNewObject() {
            return ConvertPowerProfile(this.owner, this.strName, this.args);
        }

        /**
         * All API levels from 15 up use the same table. Below 15 nothing is invoked and 0 results.
         */
        private Object ConvertPowerProfile(Object owner, String strName, Object[] args) {
            Object ret = null;

            if (super.getAndroidVersion() >= 23) {
                ret = convertNameforM(strName, args);
            } else if (super.getAndroidVersion() >= 21) {
                ret = convertNameforL(strName, args);
            } else if (super.getAndroidVersion() >= 15) {
                ret = convertNameforK(strName, args);
            }
            return ret;
        }

        private Object convertNameforM(String strName, Object[] args) {
            Object result = null;
            result = convertNameforK(strName, args);
            return result;
        }

        private Object convertNameforL(String strName, Object[] args) {
            Object result = null;
            result = convertNameforK(strName, args);
            return result;
        }

        private Object convertNameforK(String strName, Object[] args) {
            Object result = null;
            switch (strName) {
                case "getNumSpeedSteps":
                    // Arguments are always dropped here, since the target takes none.
                    result = doInvokeMethod(this.owner, strName, null);
                    break;
                case "getBatteryCapacity":
                    result = doInvokeMethod(this.owner, strName, args);
                    break;
                case "getAveragePower":
                    result = doInvokeMethod(this.owner, strName, args, String.class);
                    break;
                case "getAveragePower2":
                    result = doInvokeMethod(this.owner, "getAveragePower", args, String.class, int.class);
                    break;
            }
            return result;
        }
    }
}
