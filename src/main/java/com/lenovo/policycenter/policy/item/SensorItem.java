/*
 * Decides whether the current app's uid is using the accelerometer or the step detector, exposed
 * as useAccSensor and cached as the kill value sensor. The expression calls dumpSensor(result,
 * minutes, mode). A recent positive FastCache entry for the uid short-circuits to active.
 * Otherwise, while updateOnce is false, mode 0 dumps the uids using the sensors named in
 * SENSOR_NAME, and delayUpdate matches the record's uid against them. init must run first so that
 * SENSOR_NAME holds names.
 */
package com.lenovo.policycenter.policy.item;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lenovo.policycenter.utils.cache.CacheSensorItem;
import com.lenovo.policycenter.utils.cache.FastCache;
import com.lenovo.policycenter.utils.dump.DumpSensorService;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public final class SensorItem extends DumpItem {

    /**
     * Static, so every instance shares it. Each init call appends the default sensor names again.
     */
    private static ArrayList<String> SENSOR_NAME = new ArrayList<>();

    // 是否正在占用传感器
    private ArrayList<Integer> useSensorUid = null;
    private boolean activeSensor = false;

    private Function dumpSensor = new Function("dumpSensor", 3) {
        @Override
        public double apply(double... args) {
            CacheSensorItem sensorItem = FastCache.getSensorItem(record.getUid());
            if (sensorItem != null && sensorItem.sensor) {
                long now = System.currentTimeMillis();
                // Minutes since the cache entry's time, truncated. For example, an entry from
                // 90000 ms ago gives 90 s, then 1 minute, which counts as active when args[1] is
                // 2.
                long activeTime = (now - sensorItem.time) / 1000 / 60;
                if (activeTime < args[1]) {
                    activeSensor = true;
                    updateSensor();
                    return args[0];
                } else {
                    // An expired entry is cleared so that the dump path decides again.
                    sensorItem.sensor = false;
                }
            }

            if (!updateOnce) {
                if (args[2] == 0) {
                    useSensorUid = DumpSensorService.dump(context, SENSOR_NAME);
                } else if (useSensorUid != null && useSensorUid.isEmpty()) {
                }
                updateOnce = true;
            }
            delayUpdate();
            return args[0];
        }
    };

    public SensorItem(PackageManager packageManager, Context context) {
        super(packageManager, context);
    }

    @Override
    public void prepare(boolean isUpdateImmediately) {
        super.prepare(isUpdateImmediately);
        if (!isUpdateImmediately) {
            // A full round drops the uid list, so until a new dump runs, delayUpdate reports the
            // sensor as active.
            useSensorUid = null;
        }
    }

    @Override
    public Function getFunction() {
        return dumpSensor;
    }

    @Override
    public void init() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            SENSOR_NAME.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getName());
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null) {
            SENSOR_NAME.add(sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR).getName());
        }
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("useAccSensor");
    }

    @Override
    public void delayUpdate() {
        activeSensor = false;
        if (useSensorUid == null) {
            activeSensor = true;
        }
        for (int i = 0; useSensorUid != null && i < useSensorUid.size(); i++) {

            if (useSensorUid.get(i) == record.getUid()) {
                activeSensor = true;
                // Only a positive match is cached. Later calls within args[1] minutes of the
                // entry's time return active without consulting the list.
                FastCache.addSensorCache(record.getUid(), activeSensor);
                break;
            }
        }
        updateSensor();
    }

    private void updateSensor() {
        updateVariables("useAccSensor", activeSensor ? 1 : 0);
        record.cacheKillValue("sensor", String.valueOf(activeSensor));
    }
}
